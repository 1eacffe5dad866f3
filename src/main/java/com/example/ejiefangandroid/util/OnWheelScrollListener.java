/*
 * Callbacks that mark when a given wheel starts scrolling and when it stops.
 */
package com.example.ejiefangandroid.util;

public interface OnWheelScrollListener
{
    public void onScrollingStarted(WheelView wheel);

    public void onScrollingFinished(WheelView wheel);
}
