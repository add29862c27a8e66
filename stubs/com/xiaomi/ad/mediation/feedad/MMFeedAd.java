// Stand-in for the ad mediation SDK's feed ad: it reports clicks and the show, and sends nothing anywhere.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;

import java.util.List;

public class MMFeedAd {
    private final int patternType;
    private final List<MMAdImage> imageList;

    MMFeedAd(int patternType, List<MMAdImage> imageList) {
        this.patternType = patternType;
        this.imageList = imageList;
    }

    public int getPatternType() {
        return patternType;
    }

    public List<MMAdImage> getImageList() {
        return imageList;
    }

    // Clicks on clickViews go to onAdClicked; onAdShown comes once the container is attached to the window.
    public void registerView(Context context, ViewGroup container, View adContent, List<View> clickViews,
            List<View> creativeViews, FrameLayout.LayoutParams params,
            final FeedAdInteractionListener listener, Object videoListener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(MMFeedAd.this);
                }
            });
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onAdShown(MMFeedAd.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }
}
