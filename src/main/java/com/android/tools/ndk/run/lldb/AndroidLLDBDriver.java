/*
 * Records the wall-clock time when it is constructed and otherwise behaves as the base
 * DebuggerDriver; crash checks compare minidump modification times with this time.
 */
package com.android.tools.ndk.run.lldb;

import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;

/**
 * The LLDB driver of an Android debug session; it knows when it started, to tell its crashes from older ones.
 */
public class AndroidLLDBDriver extends DebuggerDriver {
  private final long myStartTime = System.currentTimeMillis();

  public AndroidLLDBDriver(Handler handler) {
    super(handler);
  }

  public long getStartTime() {
    return myStartTime;
  }
}
