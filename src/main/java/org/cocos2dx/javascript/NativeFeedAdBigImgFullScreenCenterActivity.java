/*
 * Shows one native feed ad in an overlay anchored to the bottom of the game's root view and
 * reports its show and close events to the game's script through cocosAdCallback. showAd calls
 * CreateAd, which inflates the layout and starts initAdFeed and requestAd. When the load returns
 * at least one ad, the first one is stored in mAd, and renderAd registers it, fills the image with
 * Glide and posts a wrapping FrameLayout onto appActivity.root. isShowAd and hideFlag are shared
 * between the public calls and the SDK callbacks, and destroyAd removes whichever container was
 * built last.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.mellador.bannerlib.BannerViews;
import com.mellador.bannerlib.R;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativeFeedAdBigImgFullScreenCenterActivity implements LifecycleOwner {
    private static final String TAG = "yjr-NFeedAdBigImgFull:";

    private AppActivity appActivity;
    private static Boolean isShowBanner = false;
    private static FrameLayout _BannerContainer = null;
    private NativeFeedAdBigImgFullScreenCenterActivity self;
    /**
     * Field initialisers run before this body, so isShowAd is already false when it is set here.
     */
    public NativeFeedAdBigImgFullScreenCenterActivity(AppActivity a) {
        appActivity = a;
        Log.e(TAG, "NativeFeedAdBigImgActivity");
        self = this;
        isShowAd = false;
    }
    // 广告对象，广告加载成功后可获得广告素材数据。
    private MutableLiveData<MMFeedAd> mAd = new MutableLiveData<>();

    // 广告错误对象，广告加载出现错误后可获得错误信息
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();

    //控件
    private MMAdFeed mmAdFeed;
    private View mView;
    private View mAdContent;
    private ViewGroup mAdViewContainer;
    private TextView mCTAView;

    private FrameLayout container=null;

    /**
     * hideFlag records a hide request that must outlast a load still in progress. isShowAd is true
     * from CreateAd until a load error, an empty result, onAdError or destroyAd clears it.
     */
    private boolean hideFlag = false;
    private boolean isShowAd = false;
    private void CreateAd(){
        Log.e(TAG, "CreateAd  isShowAd:" + isShowAd);
        // The guard lives here rather than in showAd, and isShowAd is set here so that it also
        // drops a call while a request is loading. Clearing hideFlag stops a hide left over
        // from an earlier ad from removing this one when it shows.
        if(isShowAd)return;
        hideFlag = false;
        isShowAd = true;
        // The layout is inflated before the request so renderAd can register its views when the ad
        // arrives. The mask_bg view becomes the clickable content.
        mView = BannerViews.inflate(appActivity,7);
        mAdContent = mView.findViewById(R.id.mask_bg);
        mAdViewContainer = mView.findViewById(com.mellador.rscqmnq.mi.R.id.banner_large_pic_full_screen_center_root);
        initAdFeed(3);
    }

    @Override
    public Lifecycle getLifecycle() {
        return null;
    }

    //加载广告
    public void initAdFeed(final int adType) {
        Log.e(TAG, "initAdFeed mView");
        // A new MMAdFeed is built with Constants.AD_FEED_1000x500_ID and initialised with onCreate
        // on every CreateAd.
        mmAdFeed = new MMAdFeed(appActivity,Constants.AD_FEED_1000x500_ID);
        mmAdFeed.onCreate();

        if (mmAdFeed != null) {
            requestAd();
        }
    }

    private void onAdLoaded(final MMFeedAd item){

        Log.e(TAG, "onAdLoaded");
        renderAd(item);
    }

    /**
     * combine多多素材
     */
    private String getImageUrl(MMFeedAd ad) {
        // Joins every image URL, each one followed by a newline. Two images u1 and u2 give
        // "u1\nu2\n", and no images give an empty string.
        StringBuilder sb = new StringBuilder();
        Iterator<MMAdImage> iterator = ad.getImageList().iterator();

        while(iterator.hasNext()) {
            MMAdImage image = iterator.next();
            sb.append(image.getUrl() + "\n");
        }

        return sb.toString();
    }

    private void renderAd(MMFeedAd item){
        Log.e(TAG, "renderAd");

        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(mAdContent);
        ArrayList<View> creativeViewList = new ArrayList<>();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0);
        // registerView runs on the value that requestAd has just stored in mAd, with the mask view
        // as the only clickable view and no creative views.
        getAd().getValue().registerView(appActivity,mAdViewContainer, mAdContent, clickViewList, creativeViewList, params, new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdShown(MMFeedAd ad) {
                Log.e(TAG, "registerView - onAdShown");
                isShowAd = true;
                // The game gets the show event before a pending hide runs, so it receives one even
                // for an ad that is removed at once.
                appActivity.cocosAdCallback("window.unionSdkCallback.onInsertBannerImgShow();");
                if(hideFlag){
                    hideAd();
                }
            }

            @Override
            public void onAdClicked(MMFeedAd ad) {
                Log.e(TAG, "registerView - onAdClicked");
                // A click on the ad only sends the same close event as the close button does. The
                // overlay stays up and isShowAd stays true.
                appActivity.cocosAdCallback("window.unionSdkCallback.onInsertBannerImgClose();");
            }

            @Override
            public void onAdError(MMFeedAd ad, MMAdError mmAdError) {
                // Only isShowAd is cleared here. A container that has already been posted stays in
                // root until destroyAd runs.
                isShowAd = false;
                Log.e(TAG, "registerView - onAdError:" + mmAdError.errorMessage);


            }
        },null);


        ImageView imageView = mView.findViewById(R.id.banner);

        Log.e(TAG, "getPatternType " + item.getPatternType());
        // Glide loads the first image only for pattern type 1 with at least one image. Otherwise
        // the ImageView is left as it was inflated.
        if(item.getPatternType()==1){
            Log.e(TAG, "getImageList" + item.getImageList().size());
            if(item.getImageList().size()>0){
                Glide.with(appActivity).load(item.getImageList().get(0).getUrl()).into(imageView);
                imageView.setVisibility(View.VISIBLE);
            }
        }


        // The close button always gets a listener here. It first posts the removal and then tells
        // the game that the ad closed.
        mView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "关闭按钮交互行为");
                destroyAd();
                appActivity.cocosAdCallback("window.unionSdkCallback.onInsertBannerImgClose();");
            }
        });

        // Each render builds a new wrapper anchored to the bottom, and container is pointed at it,
        // so this is the one destroyAd removes. The add is posted to root's queue, in order with
        // later removals.
        container = new FrameLayout(appActivity);
        container.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl2.gravity=Gravity.BOTTOM;
        container.addView(mView, fl2);
        appActivity.root.post(new Runnable() {
            @Override
            public void run() {
                appActivity.root.addView(container);
            }
        });
    }

    public  void requestAd() {
        Log.e(TAG, "requestAd");
        MMAdConfig adConfig = new MMAdConfig();
        // Asks for one ad with a 240 by 240 image size. Only the first entry of the returned list
        // is used.
        adConfig.imageWidth = 240;
        adConfig.imageHeight = 240;
        //多多详情拉取广告数量下发
        adConfig.adCount = 1;
        mmAdFeed.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(final List<MMFeedAd> list) {
                Log.e(TAG, "onFeedAdLoaded list.size："+(list == null ? 0 : list.size()));
                if (list != null && list.size() != 0) {
                    // mAd is set before onAdLoaded because renderAd registers the ad it reads from
                    // getAd().
                    NativeFeedAdBigImgFullScreenCenterActivity.this.mAd.setValue(list.get(0));
                    onAdLoaded(mAd.getValue());
                } else {
                    NativeFeedAdBigImgFullScreenCenterActivity.this.mAdError.setValue(new MMAdError(-100));
                    isShowAd = false;
                }
            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                // Clearing isShowAd lets the next showAd start a new request.
                isShowAd = false;
                mAdError.setValue(mmAdError);
                Log.e(TAG, "onFeedAdLoadError code:" + mmAdError.errorCode + " msg:" + mmAdError.errorMessage);
            }
        });
    }

    public MutableLiveData<MMFeedAd> getAd() {
        return this.mAd;
    }

    public MutableLiveData<MMAdError> getAdError() {
        return this.mAdError;
    }


    /**
     * Maps an interaction type code to a label: 1 gives download, 2 webpage, 3 deeplink and 4
     * makecall, while 0 and any other value give "unknown".
     */
    private String getInteractType(int type) {
        String retType = "unknown";
        switch (type) {
            case 2:
                retType = "webpage";
                break;
            case 1:
                retType = "download";
                break;
            case 3:
                retType = "deeplink";
                break;
            case 4:
                retType = "makecall";
                break;
            case 0:
            default:
                break;
        }
        return retType;
    }


    /**
     * No guard here. CreateAd drops the call while an ad is loading or shown.
     */
    public void showAd() {
        Log.e(TAG, "showAd");
        CreateAd();
    }

    /**
     * destroyAd is wrapped in runOnUiThread, so hideAd can be called from any thread, while the
     * flag itself is set at once on the caller's thread.
     */
    public void hideAd(){
        hideFlag = true;
        appActivity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                destroyAd();
            }
        });
    }
    /**
     * Removal is posted to root, so it runs after the pending addView. isShowAd is cleared at
     * once, before that removal. hideFlag stays set until the next CreateAd, so an ad that is
     * still loading is removed when it shows.
     */
    public void destroyAd(){
        try{
            Log.e(TAG, "destroyAd");
            appActivity.root.post(new Runnable() {
                @Override
                public void run() {
                    if(container!=null){
                        container.setVisibility(View.GONE);
                        appActivity.root.removeView(container);
                    }
                }
            });
        }catch (Exception e){
            Log.e(TAG, "destroyAd Error:"+e);
        }
        isShowAd = false;
    }
}
