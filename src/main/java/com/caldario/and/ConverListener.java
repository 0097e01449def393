package com.caldario.and;

/**
 * Called when the user picks a button of a ConverMgr dialog; the game's scripts implement it.
 */
public interface ConverListener {
    void onPick();
}
