/*
 * A single shared instance keeps the splash ImageView between the two calls: ShowSplash adds it
 * full-size over the Unity player, and HideSplash posts its removal to the UI thread through
 * ActManager's activity.
 */
package com.caldario.u3d;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldario.and.ActManager;
import com.caldario.and.R;
import com.unity3d.player.UnityPlayer;

/**
 * The splash image in front of the player until the game's scripts call HideSplash.
 */
public final class Spatter {
    private static final Spatter instance = new Spatter();
    private ImageView splash;

    public static Spatter getInstance() {
        return instance;
    }

    public void ShowSplash(UnityPlayer player) {
        splash = new ImageView(player.getContext());
        splash.setImageResource(R.drawable.splash);
        // CENTER_CROP fills the whole view and cuts off the image edges rather than letterboxing.
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        player.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void HideSplash() {
        ActManager.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Makes a HideSplash with no splash shown, or a second HideSplash, do nothing.
                if (splash != null && splash.getParent() != null) {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                }
                splash = null;
            }
        });
    }
}
