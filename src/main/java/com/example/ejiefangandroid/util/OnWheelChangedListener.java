/*
 * Callback that receives a wheel along with its old and new values whenever they change.
 */
package com.example.ejiefangandroid.util;

public interface OnWheelChangedListener
{
    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
