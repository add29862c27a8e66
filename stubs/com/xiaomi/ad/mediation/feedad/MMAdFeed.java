// Stand-in for the ad mediation SDK's feed ad loader: it answers from this machine, with no network.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MMAdFeed {
    private static boolean failNext = false;
    private static MMAdError nextError = null;

    private final Context context;

    public MMAdFeed(Context context, String adUnitId) {
        this.context = context;
    }

    public void onCreate() {
    }

    // For a test's own call only: the next load answers this error, or no fill when it is null.
    public static void failNextLoad(MMAdError error) {
        failNext = true;
        nextError = error;
    }

    // Answers on the main thread with config.adCount ads, each with one solid image of the asked size,
    // its colour telling sizes apart.
    public void load(final MMAdConfig config, final FeedAdListener listener) {
        final boolean fail = failNext;
        final MMAdError error = nextError;
        failNext = false;
        nextError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onFeedAdLoadError(error);
                    return;
                }
                List<MMFeedAd> ads = new ArrayList<>();
                for (int i = 0; !fail && i < config.adCount; i++) {
                    File file = new File(context.getCacheDir(), "ad_" + config.imageWidth + "x" + config.imageHeight + ".png");
                    Bitmap bitmap = Bitmap.createBitmap(config.imageWidth, config.imageHeight, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.HSVToColor(new float[] {(config.imageWidth + config.imageHeight) % 360, 0.8f, 1f}));
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        MMAdError ioError = new MMAdError(-1);
                        ioError.errorMessage = e.toString();
                        listener.onFeedAdLoadError(ioError);
                        return;
                    }
                    ads.add(new MMFeedAd(1, Collections.singletonList(new MMAdImage(file.getPath()))));
                }
                listener.onFeedAdLoaded(ads);
            }
        });
    }

    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> list);

        void onFeedAdLoadError(MMAdError error);
    }
}
