/*
 * Shows one native feed ad as a banner anchored to the bottom centre of the game's root view.
 * showAd goes through CreateAd to CreateFeedAd, which inflates the banner layout, builds an
 * MMAdFeed and calls requestAd. When the load returns at least one ad, the first one is stored in
 * mAd and renderAd registers it with the SDK, loads its first image with Glide and posts a
 * wrapping FrameLayout onto appActivity.root. The public calls and the SDK callbacks share
 * isShowAd and hideFlag: destroyAd posts the removal of the current container, and a hide that
 * arrives before the ad is shown takes effect in onAdShown.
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

public class NativeFeedAdBigImgActivity implements LifecycleOwner {
    private static final String TAG = "yjr-NativeFeedAdBigImg:";

    private AppActivity appActivity;
    private static Boolean isShowBanner = false;
    private static FrameLayout _BannerContainer = null;
    private NativeFeedAdBigImgActivity self;
    /**
     * Keeps the activity whose root view hosts the banner and whose UI thread runs hideAd's
     * destroy.
     */
    public NativeFeedAdBigImgActivity(AppActivity a) {
        appActivity = a;
        Log.e(TAG, "NativeFeedAdBigImgActivity");
        self = this;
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

    private boolean isShowAd = false;
    private boolean adClickFlag = false;
    public void showAd() {
        Log.e(TAG, "showAd " + isShowAd);
        // isShowAd turns true when a request starts, so this guard blocks a call while an ad is
        // loading or shown.
        if(isShowAd)return;
        CreateAd();
    }

    /**
     * Has the same guard as showAd(). The flag goes to CreateAd, and when it is true renderAd
     * leaves the close button without a listener, so the banner goes away only through hideAd,
     * destroyAd or a click on the ad.
     */
    public void showAd(boolean adClickFlag) {
        Log.e(TAG, "showAd " + isShowAd);
        if(isShowAd)return;
        CreateAd(adClickFlag);
    }

    private boolean hideFlag = false;
    public void hideAd(){
        // hideFlag stays true until the next request starts. If onAdShown fires in between, it
        // sees the flag and removes the ad again.
        hideFlag = true;
        appActivity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                destroyAd();
            }
        });
    }
    /**
     * Points to the wrapper from the latest renderAd. The runnable posted by destroyAd removes
     * whatever it points to at the moment that runnable runs.
     */
    private FrameLayout container=null;
    public void destroyAd(){
        try{
            Log.e(TAG, "destroyAd");
            // Posting to root puts the removal behind any addView that renderAd has already
            // posted, so a destroy that comes right after a render still finds the container
            // attached.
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
        // isShowAd is cleared at once, before the posted removal has run.
        isShowAd = false;
    }

    /**
     * Resets adClickFlag so that the plain showAd path always wires up the close button.
     */
    private void CreateAd(){
        adClickFlag = false;
        CreateFeedAd();
    }

    private void CreateAd(boolean adClickFlag){
        this.adClickFlag = adClickFlag;
        CreateFeedAd();
    }

    /**
     * The view is inflated here, before the request, so renderAd can register its child views once
     * the ad arrives. isShowAd stays true until a load error, an empty result, onAdError or
     * destroyAd clears it.
     */
    private void CreateFeedAd(){
        Log.e(TAG, "CreateFeedAd");
        isShowAd = true;
        hideFlag = false;
        mView = BannerViews.inflate(appActivity,5);
        mAdContent = mView.findViewById(R.id.iv_bg);
        mAdViewContainer = mView.findViewById(com.mellador.rscqmnq.mi.R.id.banner_big_img_root);
        initAdFeed(3);
    }

    @Override
    public Lifecycle getLifecycle() {
        return null;
    }

    //加载广告
    public void initAdFeed(final int adType) {
        Log.e(TAG, "initAdFeed mView");
        // Each request builds a new MMAdFeed with Constants.AD_FEED_1000x500_ID and calls onCreate
        // before loading.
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
        // Joins the URL of every image, each one followed by a newline. An ad with images u1 and
        // u2 gives "u1\nu2\n", and an ad with no images gives an empty string.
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

        // The content view is the only clickable view and no creative views are passed.
        // registerView runs on the ad read back from mAd, which requestAd set to this same item
        // just before.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(mAdContent);
        ArrayList<View> creativeViewList = new ArrayList<>();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0);
        getAd().getValue().registerView(appActivity,mAdViewContainer, mAdContent, clickViewList, creativeViewList, params, new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdShown(MMFeedAd ad) {
                Log.e(TAG, "registerView - onAdShown");
                // Set again so that showAd stays blocked while the banner is on screen.
                isShowAd = true;
                if(hideFlag){
                    hideAd();
                }
            }

            @Override
            public void onAdClicked(MMFeedAd ad) {
                Log.e(TAG, "registerView - onAdClicked");
                // A click on the ad removes the banner and clears isShowAd, so the next showAd can
                // request a new ad.
                destroyAd();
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
        // Glide fills the banner image only for pattern type 1 with at least one image, using the
        // first URL. In every other case the ImageView is left as it was inflated.
        if(item.getPatternType()==1){
            Log.e(TAG, "getImageList" + item.getImageList().size());
            if(item.getImageList().size()>0){
                Glide.with(appActivity).load(item.getImageList().get(0).getUrl()).into(imageView);
                imageView.setVisibility(View.VISIBLE);
            }
        }

        if(!adClickFlag){
            mView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "关闭按钮交互行为");
                    destroyAd();
                }
            });
        }


        // Each render builds a new wrapper with the banner at the bottom centre. The add is posted
        // to root's queue, so it runs in order with the removals that destroyAd posts.
        container = new FrameLayout(appActivity);
        container.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl2.gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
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
        // Asks for one ad with a 366 by 190 image size. Only the first entry of the returned list
        // is used.
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageWidth = 366;
        adConfig.imageHeight = 190;
        //多多详情拉取广告数量下发
        adConfig.adCount = 1;
        mmAdFeed.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(final List<MMFeedAd> list) {
                Log.e(TAG, "onFeedAdLoaded list.size："+(list == null ? 0 : list.size()));
                // A null or empty list stores error -100 in mAdError, builds no view and clears
                // isShowAd.
                if (list != null && list.size() != 0) {
                    // mAd must be set before onAdLoaded, because renderAd registers the ad it
                    // reads from getAd(), not its argument.
                    NativeFeedAdBigImgActivity.this.mAd.setValue(list.get(0));
                    onAdLoaded(mAd.getValue());
                } else {
                    NativeFeedAdBigImgActivity.this.mAdError.setValue(new MMAdError(-100));
                    isShowAd = false;
                }
            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                // Clearing isShowAd lets the next showAd start a new request.
                mAdError.setValue(mmAdError);
                isShowAd = false;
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
}
