package com.services;

/**
 * Has one method only, so it can be supplied as a lambda.
 */
public interface KeyboardHeightObserver {
    /**
     * Called when the keyboard height changes.
     *
     * @param height      The new height of the keyboard.
     * @param orientation Current orientation of the device.
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
