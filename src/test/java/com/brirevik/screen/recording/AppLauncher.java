/*
 * Produces a single PNG of the app's first screen. The launcher intent is rebuilt with the
 * resolved class name and launcher flags, so the activity the manifest marks is built as a
 * launcher would start it. NATIVE graphics mode makes View.draw put real pixels into the bitmap.
 * Every window root is drawn onto one black, screen-sized canvas before the PNG is written.
 */
package com.brirevik.screen.recording;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: the start command runs it. Does a phone launcher's part: resolves the MAIN/LAUNCHER
 * activity from the manifest, starts it, runs the main looper and saves what the windows show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first match; a package with no launcher activity fails here with an index
        // error.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The unchecked cast lets a class loaded by name go to buildActivity; setup takes it
        // through to resumed and visible.
        Robolectric.buildActivity((Class<Activity>) Class.forName(info.activityInfo.name), intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        // Full-screen windows first, dialogs over them.
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        // Largest area first, so full-screen windows are drawn before the smaller dialogs that lie
        // over them.
        roots.sort((a, b) -> b.getWidth() * b.getHeight() - a.getWidth() * a.getHeight());
        for (View root : roots) {
            // Save and restore undo each translation, so every root is positioned from the origin.
            int save = canvas.save();
            // Centres each root; a 1080x2400 screen and a 900x600 dialog give an offset of (90,
            // 900).
            canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        // Relative to the working directory; FileOutputStream throws if the target folder does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
