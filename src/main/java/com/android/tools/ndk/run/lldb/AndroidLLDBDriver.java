package com.android.tools.ndk.run.lldb;

import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;

import org.jetbrains.annotations.NotNull;

/**
 * The LLDB driver of an Android debug session; it knows when it started, so that crashes of LLDB since then can
 * be told from older ones.
 */
public class AndroidLLDBDriver extends DebuggerDriver {
  private final long myStartTime = System.currentTimeMillis();

  public AndroidLLDBDriver(@NotNull Handler handler) {
    super(handler);
  }

  public long getStartTime() {
    return myStartTime;
  }
}
