package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The start. It holds root, the layer the ad overlays are put on, and the static methods that the
 * game script calls through the engine's bridge from the engine's thread.
 */
public class AppActivity extends Activity {
    private static AppActivity app = null;

    public FrameLayout root;
    NativeFeedAdBigImgActivity nativeFeedAdBigImgActivity;
    NativeFeedAdBigImgFullScreenCenterActivity nativeFeedAdBigImgFullScreenCenterActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        root = new FrameLayout(this);
        setContentView(root);
        nativeFeedAdBigImgActivity = new NativeFeedAdBigImgActivity(this);
        nativeFeedAdBigImgFullScreenCenterActivity = new NativeFeedAdBigImgFullScreenCenterActivity(this);
    }

    public static void showBigImgAd(final boolean adClickFlag) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.nativeFeedAdBigImgActivity.showAd(adClickFlag);
            }
        });
    }

    public static void hideBigImgAd() {
        app.nativeFeedAdBigImgActivity.hideAd();
    }

    public static void showFullScreenCenterAd() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.nativeFeedAdBigImgFullScreenCenterActivity.showAd();
            }
        });
    }

    public static void hideFullScreenCenterAd() {
        app.nativeFeedAdBigImgFullScreenCenterActivity.hideAd();
    }

    // Hands a line of script to the engine.
    public void cocosAdCallback(String js) {
        Cocos2dxJavascriptJavaBridge.evalString(js);
    }
}
