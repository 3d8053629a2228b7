package com.nokia.mid.ui;

/**
 * Stand-in for the handset's Nokia UI DeviceControl, which no registry serves. A desktop has no
 * vibrator, so a request to vibrate does nothing.
 */
public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }
}
