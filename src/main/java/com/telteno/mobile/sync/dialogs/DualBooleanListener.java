package com.telteno.mobile.sync.dialogs;

/**
 * Receives the states of two switches together in one call.
 */
public interface DualBooleanListener
{
    /**
     * Defines response to user's pressing the toggle button
     * @param value1 Status of the first of the switches
     * @param value2 Status of the second of the switches
     */
    void onToggle(boolean value1, boolean value2);
}
