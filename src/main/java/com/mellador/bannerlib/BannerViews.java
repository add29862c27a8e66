package com.mellador.bannerlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Builds an overlay's view tree from its layout number: 5 is the bottom big-image banner, 7 the
 * full-screen-centre one.
 */
public class BannerViews {
    public static View inflate(Context context, int type) {
        int layout = type == 5 ? R.layout.banner_big_img : R.layout.banner_large_pic_full_screen_center;
        return LayoutInflater.from(context).inflate(layout, null);
    }
}
