// Stand-in for the Cocos2d-x engine's script bridge: no engine runs here, so each line is logged and kept.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    // Every line handed to the engine, in order.
    public static final List<String> evaluated = new ArrayList<>();

    public static void evalString(String value) {
        Log.e(TAG, "evalString " + value);
        evaluated.add(value);
    }
}
