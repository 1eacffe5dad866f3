/*
 * Supplies a wheel with its item count, the item text at each index, and a maximum length.
 */
package com.example.ejiefangandroid.util;

public interface WheelAdapter
{
    public int getItemsCount();

    public String getItem(int index);

    /*
     * Get maximum value length. 
     */
    public int getMaximumLength();
}
