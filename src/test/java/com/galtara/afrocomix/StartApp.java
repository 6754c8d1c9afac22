/*
 * Drives one launch under Robolectric with native graphics, so drawn views give real pixels. The
 * launcher intent is resolved to its component. Each following screen is reached with
 * AppHarness.followTo and captured by show, which numbers the files 1 to 3 in launch order.
 */
package com.galtara.afrocomix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command's run (see README): launches the app through its launcher intent, follows it
 * from the splash screen to the main screen, prints each activity as it opens and writes a PNG of
 * each screen to target/screens/. Expects the JVM's HTTP to be routed to the content server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without the proxy property, requests would not reach the content server, so the run
        // stops here with a message saying how to start it.
        assertNotNull("run it through ./start, which routes HTTP to the content server",
                System.getProperty("http.proxyPort"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving through the package manager checks that the manifest marks a launcher
        // activity; if none matches, resolveActivity returns null and this chain throws.
        launcher.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.getComponentName());

        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show(screen, 1);
        screen = AppHarness.followTo(screen, OnboardingActivity.class);
        show(screen, 2);
        // Onboarding's start button leads on to the main screen.
        screen.findViewById(R.id.startBt).performClick();
        MainActivity main = AppHarness.followTo(screen, MainActivity.class);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Waits up to 20 seconds for more than three entries, so the capture shows a filled list.
        AppHarness.idleUntil(() -> list.getAdapter().getItemCount() > 3, 20000);
        // One more second of main-looper time lets posted work run before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(main, 3);
    }

    private static void show(Activity activity, int number) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("Opened " + name);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, 3-MainActivity.png for the third screen.
        File file = new File(dir, number + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen written to " + file.getPath());
    }
}
