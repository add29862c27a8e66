/*
 * Launches the app as Android would, asks for both overlays as the game script does, waits until
 * both banners have images, then prints what is on screen and saves a picture of it. It prints
 * root's size, each overlay's id name, size, position in the window and whether its image is
 * loaded, then every line handed to the script bridge. The window's decor view is drawn into
 * target/app.png.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start, not part of the test run: launches the app as Android would, then does the
 * game script's part and shows what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Takes the launcher intent from the package manager, which resolves it from the manifest
        // as a launcher would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class comes from the intent's component; the cast below throws if that
        // activity is not an AppActivity.
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AppActivity app = (AppActivity) Robolectric.buildActivity(start, launch).setup().get();

        AppActivity.showBigImgAd(false);
        AppActivity.showFullScreenCenterAd();
        // Stops once both containers hold a loaded image, or after 100 rounds of 50 ms looper time
        // plus a 20 ms real sleep.
        for (int i = 0; i < 100 && !(loaded(app.root, 0) && loaded(app.root, 1)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        System.out.println("root " + app.root.getWidth() + "x" + app.root.getHeight() + " holds " + app.root.getChildCount() + " overlays:");
        for (int i = 0; i < app.root.getChildCount(); i++) {
            View overlay = ((ViewGroup) app.root.getChildAt(i)).getChildAt(0);
            int[] at = new int[2];
            // at receives the overlay's x and y in window coordinates.
            overlay.getLocationInWindow(at);
            // getResourceEntryName gives the id's name, such as banner_big_img_root, rather than
            // its number.
            System.out.println("  " + app.getResources().getResourceEntryName(overlay.getId()) + " " + overlay.getWidth() + "x"
                    + overlay.getHeight() + " at " + at[0] + "," + at[1] + ", image loaded: " + loaded(app.root, i));
        }
        for (String line : Cocos2dxJavascriptJavaBridge.evaluated) {
            System.out.println("script told: " + line);
        }
        View window = app.getWindow().getDecorView();
        // The bitmap has the decor view's size, so the whole window fits in the picture.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, so the picture lands in that directory's
        // target folder.
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/app.png");
    }

    private static boolean loaded(ViewGroup root, int i) {
        // An index past the child count means that overlay has not been added yet.
        if (root.getChildCount() <= i) {
            return false;
        }
        // findViewById searches the container's whole subtree, so it finds the banner inside the
        // overlay layout.
        ImageView banner = ((ViewGroup) root.getChildAt(i)).findViewById(com.mellador.bannerlib.R.id.banner);
        return banner.getDrawable() != null;
    }
}
