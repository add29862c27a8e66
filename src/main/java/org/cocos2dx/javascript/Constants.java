package org.cocos2dx.javascript;

public class Constants {
    // Placement id of the feed ad that both overlays ask for.
    public static final String AD_FEED_1000x500_ID = "feed_1000x500";
}
