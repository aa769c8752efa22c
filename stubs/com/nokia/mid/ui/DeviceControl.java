// Stand-in for the phone's Nokia UI device control, which no registry serves: the vibrator and
// the backlight are the phone's hardware, so these calls do nothing here.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }

    public static void stopVibra() {
    }

    public static void setLights(int light, int level) {
    }
}
