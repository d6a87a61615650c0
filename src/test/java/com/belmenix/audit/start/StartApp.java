package com.belmenix.audit.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.List;

import stub.server.StubServer;

/**
 * The README's start command (not a test): starts the REST server stand-in, then the app as a
 * phone does (Robolectric creates the Application from the manifest, then the launcher activity
 * starts), prints the visible texts of the screen it reaches and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before the launcher activity, so the app's first requests have
        // something to reach.
        StubServer.get();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The launcher activity is looked up in the manifest rather than named, so this follows
        // whichever activity the manifest marks.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // Makes the intent explicit, as the system's launch intent is.
        launcher.setClassName(app, info.activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that hands over to another one and closes (the launcher to the welcome screen):
        // start the next one, as the system does.
        for (Intent next; controller.get().isFinishing()
                && (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            // The closed screen is destroyed before the next one is built, so it finishes its
            // lifecycle.
            controller.destroy();
            controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity activity = controller.get();

        // mViews is the window manager's list of root views, one per window, dialogs included. It
        // is read by reflection.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (View window : windows) {
            printTexts(window);
        }
        // the activity's window first, then its dialogs, each centred as the window manager does
        windows.sort(Comparator.comparingInt(w -> ((WindowManager.LayoutParams) w.getLayoutParams()).type));
        // List.sort is stable, so windows of the same type keep the order they were added in. The
        // first window sets the bitmap size.
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            canvas.save();
            // At w411dp and xxhdpi the base is 1233 px wide, so a 1000 px dialog is drawn from x =
            // 116.5.
            canvas.translate((base.getWidth() - window.getWidth()) / 2f, (base.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
