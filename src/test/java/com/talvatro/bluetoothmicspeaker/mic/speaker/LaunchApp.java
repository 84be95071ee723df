/*
 * Resolves the package's MAIN/LAUNCHER activity, starts it under Robolectric on a fixed 360x640dp
 * xhdpi screen with native graphics, and draws its window into a bitmap that it saves as a PNG.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.airbnb.lottie.LottieTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the activity of the manifest's MAIN/LAUNCHER filter as the launcher does and
 * writes a picture of its screen to target/screen.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Runs Lottie's loading tasks on the calling thread, so their results are in place during
        // setup instead of arriving later from another thread.
        LottieTask.EXECUTOR = Runnable::run;
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no activity of the package has the launcher filter,
        // and the next line would then throw.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, launcher.activityInfo.name);
        // The class is loaded from the resolved name, so the test starts whichever activity the
        // manifest marks rather than a fixed class.
        Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the decor view is already measured and laid out and has a nonzero size for the bitmap.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.activityInfo.name + ": " + png);
    }
}
