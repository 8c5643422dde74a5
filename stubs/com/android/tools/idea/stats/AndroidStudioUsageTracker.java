// Stand-in for the IDE's usage statistics: the device description of a report.
package com.android.tools.idea.stats;

import com.android.ddmlib.IDevice;

public class AndroidStudioUsageTracker {
  /**
   * Returns plain text here, while the IDE's tracker builds a structured device record for its
   * reports.
   */
  public static String deviceToDeviceInfo(IDevice device) {
    return "device " + device.getSerialNumber() + " " + device.getAbis();
  }
}
