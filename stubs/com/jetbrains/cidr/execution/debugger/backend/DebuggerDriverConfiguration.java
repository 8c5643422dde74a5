// Stand-in for the C/C++ debugger's maker of debugger back ends.
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;

public abstract class DebuggerDriverConfiguration {
  public abstract DebuggerDriver createDriver(DebuggerDriver.Handler handler) throws ExecutionException;
}
