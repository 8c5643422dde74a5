// Stand-in for an app process on a device, as the device bridge sees it.
package com.android.ddmlib;

public record Client(IDevice getDevice, ClientData getClientData, int getDebuggerListenPort) {
}
