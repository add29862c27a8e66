/*
 * Drives the static AppActivity entry points the way the game script would and checks what ends up
 * on root. Each test calls a show or hide method, then idles the main looper so that posted work,
 * including the MMAdFeed load answer, runs before anything is inspected. The checks cover how many
 * containers root holds, the overlay's id and gravity, the size of the decoded banner image and
 * the script lines logged by Cocos2dxJavascriptJavaBridge. Because AppActivity keeps its activity
 * and overlays in statics, each test builds a fresh activity first.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mellador.bannerlib.R;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppActivityTest {
    private static final String SHOW = "window.unionSdkCallback.onInsertBannerImgShow();";
    private static final String CLOSE = "window.unionSdkCallback.onInsertBannerImgClose();";

    private AppActivity app;

    @Before
    public void start() {
        // evaluated is a static list shared by every test, so clearing it here keeps each test's
        // expected script lines to its own calls.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // setup() runs onCreate, which points AppActivity's static app at this new activity, so
        // the static show and hide calls reach it.
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private void idle() {
        // Runs every task already queued on the main looper, such as the load answer that
        // MMAdFeed.load posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The overlay view tree that an overlay's container holds on root.
    private View overlay() {
        // Exactly one container is expected; a second overlay or a leftover one fails here.
        assertEquals(1, app.root.getChildCount());
        // Each child of root is a container, and the inflated layout is that container's first
        // child.
        return ((ViewGroup) app.root.getChildAt(0)).getChildAt(0);
    }

    // Glide decodes on its own threads: idles the main looper until the banner has its image.
    private ImageView loadedBanner() throws InterruptedException {
        ImageView banner = overlay().findViewById(R.id.banner);
        // Allows up to 200 rounds of 50 ms looper time plus a 10 ms real sleep, so the test waits
        // at most about 2 s of real time before the assert below fails.
        for (int i = 0; i < 200 && banner.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertNotNull(banner.getDrawable());
        assertEquals(View.VISIBLE, banner.getVisibility());
        return banner;
    }

    private void assertImageSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With only the bounds decoded, outWidth and outHeight are filled from the file header and
        // no bitmap is kept.
        options.inJustDecodeBounds = true;
        // The image url is a file path in the cache directory, since MMAdFeed writes each image
        // there, so it can be decoded straight from disk.
        BitmapFactory.decodeFile(path, options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    @Test
    public void startsWithRootAndBothOverlays() {
        // root must be the only view under the window's content frame.
        assertSame(app.root, ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0));
        // Nothing is shown until the script asks for an ad.
        assertEquals(0, app.root.getChildCount());
        assertNotNull(app.nativeFeedAdBigImgActivity);
        assertNotNull(app.nativeFeedAdBigImgFullScreenCenterActivity);
    }

    @Test
    public void bigImgAdShowsBottomCentreOnce() throws Exception {
        // Two show calls before any idling must still give a single overlay.
        AppActivity.showBigImgAd(false);
        AppActivity.showBigImgAd(false);
        idle();
        View overlay = overlay();
        assertEquals(R.id.banner_big_img_root, overlay.getId());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) overlay.getLayoutParams()).gravity);
        loadedBanner();
        // MMAdFeed draws each image at config.imageWidth by config.imageHeight, so 366x190 is the
        // size the big-image request must ask for.
        assertImageSize(app.nativeFeedAdBigImgActivity.getAd().getValue().getImageList().get(0).getUrl(), 366, 190);

        // A further show while the overlay is up keeps the same view and adds no second one.
        AppActivity.showBigImgAd(false);
        idle();
        assertSame(overlay, overlay());
    }

    @Test
    public void bigImgCloseButtonRemovesUnlessAdClickFlag() {
        AppActivity.showBigImgAd(false);
        idle();
        // With adClickFlag false, the close button removes the overlay.
        overlay().findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals(0, app.root.getChildCount());

        // With adClickFlag true, the close button gets no listener at all.
        AppActivity.showBigImgAd(true);
        idle();
        assertFalse(overlay().findViewById(R.id.btn_close).hasOnClickListeners());
    }

    @Test
    public void bigImgAdClickRemoves() {
        AppActivity.showBigImgAd(false);
        idle();
        // performClick returns true only when a listener is set, so this proves iv_bg was
        // registered as a click view.
        assertTrue(overlay().findViewById(R.id.iv_bg).performClick());
        idle();
        assertEquals(0, app.root.getChildCount());
    }

    @Test
    public void bigImgHideRemoves() {
        AppActivity.showBigImgAd(false);
        idle();
        AppActivity.hideBigImgAd();
        idle();
        assertEquals(0, app.root.getChildCount());

        // A hide that comes before the load answer arrives must keep the late answer from adding
        // an overlay.
        AppActivity.showBigImgAd(false);
        AppActivity.hideBigImgAd();
        idle();
        assertEquals(0, app.root.getChildCount());
        // After such an early hide, a new show must still add exactly one overlay.
        AppActivity.showBigImgAd(false);
        idle();
        overlay();
    }

    @Test
    public void noFillOrLoadErrorIsKeptAndShowsNothing() {
        // A set error reaches onFeedAdLoadError unchanged, so -300 is stored as given.
        MMAdFeed.failNextLoad(new MMAdError(-300));
        AppActivity.showBigImgAd(false);
        idle();
        assertEquals(-300, app.nativeFeedAdBigImgActivity.getAdError().getValue().errorCode);
        // A null error makes the next load answer onFeedAdLoaded with an empty list, which the
        // overlay is expected to record as error -100.
        MMAdFeed.failNextLoad(null);
        AppActivity.showBigImgAd(false);
        idle();
        assertEquals(-100, app.nativeFeedAdBigImgActivity.getAdError().getValue().errorCode);

        MMAdFeed.failNextLoad(null);
        AppActivity.showFullScreenCenterAd();
        idle();
        assertEquals(-100, app.nativeFeedAdBigImgFullScreenCenterActivity.getAdError().getValue().errorCode);
        assertEquals(0, app.root.getChildCount());

        // After a failed load, the next show loads again and succeeds.
        AppActivity.showFullScreenCenterAd();
        idle();
        assertEquals(R.id.banner_large_pic_full_screen_center_root, overlay().getId());
        AppActivity.showBigImgAd(false);
        idle();
        // The two overlays are independent, so both containers can be on root together.
        assertEquals(2, app.root.getChildCount());
    }

    @Test
    public void fullScreenCenterAdShowsOnceAndTellsScript() throws Exception {
        AppActivity.showFullScreenCenterAd();
        AppActivity.showFullScreenCenterAd();
        idle();
        View overlay = overlay();
        assertEquals(R.id.banner_large_pic_full_screen_center_root, overlay.getId());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) overlay.getLayoutParams()).gravity);
        loadedBanner();
        assertImageSize(app.nativeFeedAdBigImgFullScreenCenterActivity.getAd().getValue().getImageList().get(0).getUrl(), 240, 240);
        // Two show calls still give only one show line to the script.
        assertEquals(Collections.singletonList(SHOW), Cocos2dxJavascriptJavaBridge.evaluated);

        AppActivity.showFullScreenCenterAd();
        idle();
        assertSame(overlay, overlay());
        // Showing again while the overlay is up sends no second show line.
        assertEquals(Collections.singletonList(SHOW), Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void fullScreenCenterCloseRemovesThenTellsScript() {
        AppActivity.showFullScreenCenterAd();
        idle();
        overlay().findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals(0, app.root.getChildCount());
        // The script is told of the show first and of the close after it.
        assertEquals(Arrays.asList(SHOW, CLOSE), Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void fullScreenCenterClickTellsScriptAndStays() {
        AppActivity.showFullScreenCenterAd();
        idle();
        // A click on mask_bg sends the close line to the script but, unlike the close button,
        // leaves the overlay on root.
        assertTrue(overlay().findViewById(R.id.mask_bg).performClick());
        idle();
        overlay();
        assertEquals(Arrays.asList(SHOW, CLOSE), Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void fullScreenCenterHideRemoves() {
        AppActivity.showFullScreenCenterAd();
        idle();
        AppActivity.hideFullScreenCenterAd();
        idle();
        assertEquals(0, app.root.getChildCount());

        // As with the big-image overlay, a hide that comes before the load answer stops that load
        // from adding an overlay.
        AppActivity.showFullScreenCenterAd();
        AppActivity.hideFullScreenCenterAd();
        idle();
        assertEquals(0, app.root.getChildCount());
        AppActivity.showFullScreenCenterAd();
        idle();
        overlay();
    }
}
