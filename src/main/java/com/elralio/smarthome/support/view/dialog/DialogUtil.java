/*
 * Tracks one loading dialog per key and shows it either at once or after a delay posted on a
 * main-thread Handler, with an optional timeout. The key is the activity's simple class name plus
 * a caller string. Three static maps hold per-key state: dialogMap holds the dialog, taskMap the
 * pending delayed show, and timeoutTaskMap the pending timeout. showLoadingDialog fills these
 * maps, and dismissDialog, called with the same activity and name, cancels both runnables and
 * closes the dialog. Factories for CommonDialog notice dialogs and EditDialog input dialogs are
 * also provided.
 */
package com.elralio.smarthome.support.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.util.ToastUtil;

import java.util.HashMap;

public class DialogUtil {
    /**
     * 当前的dialog
     */
    public static final HashMap<String, Dialog> dialogMap = new HashMap<>();
    /**
     * 显示dialog的runnable
     */
    public static final HashMap<String, Runnable> taskMap = new HashMap<>();
    /**
     * 显示的超时的runnable
     */
    public static final HashMap<String, Runnable> timeoutTaskMap = new HashMap<>();

    /**
     * Bound to the main looper, so the delayed show and timeout runnables run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final long DELAY_TIME = 600;
    /**
     * In milliseconds; used only by the overload that takes a timeoutTask, because the other
     * overloads pass timeout 0.
     */
    private static final long DEFAULT_TIMEOUT = 12 * 1000;

    public static void showLoadingDialog(final Activity activity, String activityName) {
        showLoadingDialog(activity, activityName, DELAY_TIME);
    }

    public static void showLoadingDialog(final Activity activity, String activityName, long delay) {
        showLoadingDialog(activity, activityName, delay, 0, null);
    }

    public static void showLoadingDialog(final Activity activity, String activityName, Runnable timeoutTask) {
        showLoadingDialog(activity, activityName, DELAY_TIME, DEFAULT_TIMEOUT, timeoutTask);
    }

    /**
     * 显示加载对话框
     *
     * @param activity 当前的activity
     * @param activityName 对话框的key，与activity的类名组合使用
     * @param delay 显示对话框的延迟时间
     * @param timeout 超时时间，指的是对话框显示后的超时时间，如果为0，则不显示超时
     * @param timeoutTask 超时会执行的任务，如果为null，会创建默认的task
     */
    public static void showLoadingDialog(final Activity activity, final String activityName, long delay, long timeout, Runnable timeoutTask) {
        // Example: an activity class MainActivity with the name "login" gives the key
        // "MainActivitylogin", and dismissDialog must receive the same pair.
        final String dialogKey = activity.getClass().getSimpleName() + activityName;
        // With delay 0 the dialog is shown at once, reusing any dialog already stored under the
        // key, and no show task is queued.
        if (delay == 0) {
            Dialog dialog = dialogMap.get(dialogKey);
            if (dialog == null) {
                dialog = new LoadingDialog(activity);
            }
            dialog.show();
            dialogMap.put(dialogKey, dialog);
        } else {
            // The runnable stays in taskMap after it runs, so later delayed calls for the same key
            // post nothing until dismissDialog clears the entry.
            if (!taskMap.containsKey(dialogKey)) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            Dialog dialog = dialogMap.get(dialogKey);
                            if (dialog == null) {
                                dialog = new LoadingDialog(activity);
                            }
                            dialog.show();
                            dialogMap.put(dialogKey, dialog);
                        }
                    }
                };
                taskMap.put(dialogKey, runnable);
                handler.postDelayed(runnable, delay);
            }
        }
        if (timeout != 0) {
            if (timeoutTask == null) {
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog(activity, activityName);
                        ToastUtil.showToastRes(R.string.request_timeout);
                    }
                };
            }
            // A key keeps only one timeout, because a newer call replaces and cancels the previous
            // timeout task.
            Runnable previousTimeoutTask = timeoutTaskMap.put(dialogKey, timeoutTask);
            if (previousTimeoutTask != null) {
                handler.removeCallbacks(previousTimeoutTask);
            }
            // The timeout counts from the planned show time: with the defaults, 600 + 12000 fires
            // 12600 ms after the call, dismissing by key and then showing the request_timeout
            // toast.
            handler.postDelayed(timeoutTask, delay + timeout);
        }
    }

    public static void dismissDialog(Activity activity, String activityName) {
        String dialogKey = activity.getClass().getSimpleName() + activityName;
        // Both pending runnables leave their maps and the handler, so a show or timeout that has
        // not yet fired never runs after this call.
        Runnable runnable = taskMap.get(dialogKey);
        if (runnable != null) {
            taskMap.remove(dialogKey);
            handler.removeCallbacks(runnable);
        }
        runnable = timeoutTaskMap.get(dialogKey);
        if (runnable != null) {
            timeoutTaskMap.remove(dialogKey);
            handler.removeCallbacks(runnable);
        }
        Dialog dialog = dialogMap.get(dialogKey);
        if (dialog != null) {
            // Dismiss happens only while the dialog is showing and the activity is alive, but the
            // entry is removed in every case, so the next show for this key creates a new
            // LoadingDialog.
            if (dialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
            dialogMap.remove(dialogKey);
        }
    }

    public static CommonDialog getCommonDialog(Activity activity) {
        return new CommonDialog(activity);
    }

    public static CommonDialog showNoticeDialog(final Activity activity, String title, String content, String active) {
        return showNoticeDialog(activity, title, content, active, null);
    }

    /**
     * 弹出公共对话框
     * @param activity  当前的activity
     * @param title 标题文字
     * @param content 正文文字
     * @param active 按钮文字
     * @param listener 按钮点击监听
     */
    public static CommonDialog showNoticeDialog(final Activity activity, String title, String content, String active, final View.OnClickListener listener) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle(title)
                .setContent(content)
                .setPositiveButton(active, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the caller's listener runs; a null listener
                        // just closes it.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                })
                .show();
        return dialog;
    }

    /**
     * Unlike showNoticeDialog, this method makes no show call and leaves the returned dialog to
     * the caller.
     */
    public static EditDialog getEditDialog(Activity activity, String title, String content, String hint, EditDialog.OnEditConfirmListener callback) {
        EditDialog dialog = new EditDialog(activity);
        dialog.setTitle(title).setInputText(content).setInputHint(hint).setListener(callback);
        return dialog;
    }
}
