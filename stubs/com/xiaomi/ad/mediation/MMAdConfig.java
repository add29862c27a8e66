// Stand-in for the ad mediation SDK's request settings.
package com.xiaomi.ad.mediation;

public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    public int adCount;
}
