package com.elralio.smarthome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.login.LoginActivity;
import com.elralio.smarthome.ui.main.MainActivity;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app (README "Start"): the manifest's launcher activity under Robolectric against the
 * cloud and MQTT stand-in, as far as the app goes; agrees to the privacy dialog, logs the stand-in's
 * test user in and opens each main tab. Each screen is saved as a PNG under target/screenshots/.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * Counts the screenshots, so each file name gets a two-digit sequence prefix.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // The start activity is resolved from the manifest's launcher entry, so the run follows
        // whatever the app declares.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no launcher activity in the manifest", launcher);
        // The class is loaded by name because it comes from the manifest.
        Activity activity = open(Class.forName(launcher.activityInfo.name), launch);

        // first start: the privacy dialog; agree as the user would
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The dialog appears only on first start. With no dialog shown, the call above returns
        // null.
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.btn_dialog_active).performClick();
        }
        // Takes in the activities the app starts by itself, such as a redirect to the login
        // screen.
        activity = follow(activity);

        // Login happens only if the app actually landed on the login screen.
        if (activity instanceof LoginActivity) {
            ((EditText) activity.findViewById(R.id.et_phone)).setText(Standin.PHONE);
            ((EditText) activity.findViewById(R.id.et_password)).setText(Standin.PASSWORD);
            activity.findViewById(R.id.btn_login).performClick();
            activity = follow(activity);
        }

        assertTrue("the app did not reach MainActivity: " + activity, activity instanceof MainActivity);
        ViewGroup bottomBar = activity.findViewById(R.id.bottomBar);
        // Starts at 1 because the first tab is already on screen and was captured when the
        // activity opened. Shots are named from "tab2".
        for (int i = 1; i < bottomBar.getChildCount(); i++) {
            bottomBar.getChildAt(i).performClick();
            CloudRule.settle(500);
            shot(activity, "tab" + (i + 1));
        }
    }

    /** Builds the activity the app started, lets it load, saves its screen. */
    private Activity open(Class<?> type, Intent intent) throws Exception {
        // Unchecked cast, since the class was found by name.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup().get();
        CloudRule.settle(500);
        shot(activity, type.getSimpleName());
        return activity;
    }

    /** Goes on with each activity the app starts by itself, until none follows (10 s). */
    private Activity follow(Activity activity) throws Exception {
        while (true) {
            Activity from = activity;
            try {
                // waitFor throws AssertionError after 10 s. That is the only way this loop ends.
                CloudRule.waitFor(() -> {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    // Checks without consuming, so getNextStartedActivity below still sees the
                    // intent.
                    return shadowOf(from).peekNextStartedActivity() != null;
                });
            } catch (AssertionError e) {
                return activity;
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents with no component, such as system requests, are logged and skipped, and
            // waiting resumes.
            if (next.getComponent() == null) {
                System.out.println("started outside the app: " + next);
                continue;
            }
            activity = open(Class.forName(next.getComponent().getClassName()), next);
        }
    }

    /** Draws the activity's window and its showing dialogs (over a dim) into target/screenshots/NN_name.png. */
    private void shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view needs a size from setup. A width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // a first draw starts the pictures' fade-in; the second shows them after it
        decor.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown list keeps dialogs that were later dismissed, so those are skipped here.
            if (!dialog.isShowing() || dialog.getWindow() == null) {
                continue;
            }
            View view = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            Rect at = new Rect();
            // A gravity of 0 is placed centered. lp.x and lp.y offset the window from that
            // position.
            Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, view.getWidth(), view.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
            // Each dialog adds its own 50% dim, so stacked dialogs darken the screen further.
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate(at.left, at.top);
            view.draw(canvas);
            canvas.restore();
        }
        // For example, the third shot of the second tab is "03_tab2.png".
        File png = new File("target/screenshots", String.format("%02d_%s.png", ++shots, name));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // compress returns false when encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot " + png.getPath());
    }
}
