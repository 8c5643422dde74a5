// Stand-in for what the device bridge knows of an app process.
package com.android.ddmlib;

public record ClientData(int getPid, String getAbi, boolean isNativeDebuggable, boolean isWaitingForDebugger) {
}
