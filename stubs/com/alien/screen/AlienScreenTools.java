// Small working replacement for the notch-screen library: reads the cutout of the window's display.
package com.alien.screen;

import android.graphics.Rect;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public final class AlienScreenTools {
    private static final AlienScreenTools instance = new AlienScreenTools();

    public static AlienScreenTools getInstance() {
        return instance;
    }

    private static DisplayCutout cutout(Window window) {
        return window.getWindowManager().getDefaultDisplay().getCutout();
    }

    public boolean hasAlienScreen(Window window) {
        return cutout(window) != null;
    }

    public List<Rect> getDisplayCutoutSize(Window window) {
        DisplayCutout cutout = cutout(window);
        return cutout == null ? new ArrayList<Rect>() : cutout.getBoundingRects();
    }

    /** The cutout's rects as "left top right bottom", separated by ";". */
    public String getAlien(Window window) {
        StringBuilder text = new StringBuilder();
        for (Rect r : getDisplayCutoutSize(window)) {
            if (text.length() > 0) text.append(';');
            text.append(r.flattenToString());
        }
        return text.toString();
    }

    public void onPause() {
        Log.d("AlienScreenTools", "onPause");
    }

    public void onResume() {
        Log.d("AlienScreenTools", "onResume");
    }
}
