/*
 * Keeps loading dialogs and their pending tasks in three static maps, keyed by the Activity's
 * simple class name joined to a caller tag, and also offers factory helpers for the other dialogs.
 * showLoadingTask either shows a LoadingDialog at once or posts a delayed show. It may also post a
 * timeout, which by default dismisses the dialog and shows a toast. dismissDialog removes both
 * pending tasks and the dialog stored under the same key. To close a dialog, callers must pass
 * dismissDialog the same Activity class and tag they used to show it.
 */
package com.elralio.smarthome.support.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.HashMap;

/**
 * Dialog管理器，用于维护
 */
public class DialogManager {
    /**
     * Dialogs shown through this class, keyed like the task maps; only dismissDialog removes an
     * entry.
     */
    public static final HashMap<String, Dialog> dialogs = new HashMap<>();
    /**
     * Delayed show runnables. An entry stays here after its runnable has run, until dismissDialog
     * removes it, and while it is present no new delayed show is posted for that key.
     */
    public static final HashMap<String, Runnable> showTasks = new HashMap<>();
    /**
     * The timeout runnable currently posted for each key.
     */
    public static final HashMap<String, Runnable> timeoutTasks = new HashMap<>();
    /**
     * Bound to the main looper, so delayed shows and timeouts run on the UI thread whichever
     * thread posted them.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 取消指定 Tag 的 Dialog
     */
    public static void dismissDialog(Activity activity, String tag) {
        // For example, tag "login" from MainActivity gives "MainActivitylogin". Two instances of
        // the same Activity class therefore share entries.
        String key = activity.getClass().getSimpleName() + tag;

        // 取消 Dialog 显示
        Runnable showTask = showTasks.get(key);
        if (showTask != null) {
            showTasks.remove(key);
            handler.removeCallbacks(showTask);
        }

        // 取消超时任务
        Runnable timeoutTask = timeoutTasks.get(key);
        if (timeoutTask != null) {
            timeoutTasks.remove(key);
            handler.removeCallbacks(timeoutTask);
        }

        // 关闭 Dialog
        Dialog dialog = dialogs.get(key);
        if (dialog != null) {
            // The dismiss is skipped for a finishing or destroyed Activity, but the entry is
            // removed either way, so the next show creates a fresh dialog.
            if (dialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
            dialogs.remove(key);
        }
    }

    /**
     * 通用普通Dialog 需要再设置参数
     */
    public static CommonDialog newCommonDialog(Activity activity) {
        return new CommonDialog(activity);
    }

    /**
     * 编辑框Dialog，需要再调用show显示
     */
    public static EditDialog showEditDialog(Activity activity, String title, String inputText, String hint, EditDialog.OnEditConfirmListener editConfirmListener) {
        // Returns the dialog without showing it. The setters skip a null text, a null hint and an
        // empty title.
        EditDialog dialog = new EditDialog(activity);
        dialog.setTitle(title).setInputText(inputText).setInputHint(hint).setListener(editConfirmListener);
        return dialog;
    }

    /**
     * 网络请求标准Loading，默认600ms进度圈，无超时
     */
    public static void showLoading(Activity activity, String tag) {
        // A zero timeout means showLoadingTask posts none, so only dismissDialog closes this
        // spinner.
        showLoadingDelayed(activity, tag, 600);
    }

    /**
     * 网络请求标准Loading，可设置进度圈延时，无超时
     */
    public static void showLoadingDelayed(Activity activity, String tag, long showDelayMills) {
        showLoadingTask(activity, tag, showDelayMills, 0, null);
    }

    /**
     * 网络请求标准Loading，可设置进度圈延时，设置超时时间、超时事件
     */
    public static void showLoadingTask(final Activity activity, final String tag, long showDelayMills,
                                       long timeoutDelayMills, Runnable timeoutRunnable) {
        String key = activity.getClass().getSimpleName() + tag;

        // 显示请求进度
        if (showDelayMills == 0) {
            // A zero delay shows the dialog immediately, reusing the one already stored for this
            // key if there is one.
            Dialog loading = dialogs.get(key);
            if (loading == null) {
                loading = new LoadingDialog(activity);
            }
            loading.show();
            dialogs.put(key, loading);
        } else if (!showTasks.containsKey(key)) {
            // 延时加载
            Runnable showTask = new Runnable() {
                @Override
                public void run() {
                    // The Activity may have finished during the delay, so this check runs when the
                    // task fires rather than when it was posted.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        Dialog loading = dialogs.get(key);
                        if (loading == null) {
                            loading = new LoadingDialog(activity);
                        }
                        loading.show();
                        dialogs.put(key, loading);
                    }
                }
            };
            // Stored before posting so that dismissDialog can cancel it.
            showTasks.put(key, showTask);
            handler.postDelayed(showTask, showDelayMills);
        }

        // 超时工作
        if (timeoutDelayMills != 0) {
            // With no caller runnable, the default timeout dismisses this key's dialog and shows
            // the request-timeout toast.
            if (timeoutRunnable == null) {
                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog(activity, tag);
                        ToastUtil.showToastRes(R.string.request_timeout);
                    }
                };
            }
            // A new timeout replaces the stored one, and an earlier posted runnable is removed from
            // the handler.
            Runnable oldTimeout = timeoutTasks.put(key, timeoutRunnable);
            if (oldTimeout != null) {
                handler.removeCallbacks(oldTimeout);
            }
            // The timeout counts from this call, not from when the spinner appears;
            // showLoadingWithTimeout, for example, fires it after 600 + 12000 = 12600 ms.
            handler.postDelayed(timeoutRunnable, showDelayMills + timeoutDelayMills);
        }
    }

    /**
     * 网络请求标准Loading，需要设置超时后跳转内容
     */
    public static void showLoadingWithTimeout(Activity activity, String tag, Runnable timeoutRunnable) {
        // The spinner appears after 600 ms, and the timeout fires 12 s after that.
        showLoadingTask(activity, tag, 600, 1000 * 12, timeoutRunnable);
    }

    /**
     * 通用确认Dialog，直接显示
     */
    public static CommonDialog showConfirmDialog(Activity activity, String title, String content, String button) {
        return showConfirmDialog(activity, title, content, button, null);
    }

    /**
     * The positive button dismisses the dialog before passing the click on; with a null listener
     * it only dismisses. The returned dialog is already showing.
     */
    public static CommonDialog showConfirmDialog(Activity activity, String title, String content, String button, View.OnClickListener listener) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle(title)
                .setContent(content)
                .setPositiveButton(button, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                })
                .show();
        return dialog;
    }
}
