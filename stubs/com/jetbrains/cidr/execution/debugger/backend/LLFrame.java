// Stand-in for a stack frame as the debugger back end reports it.
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.xdebugger.XSourcePosition;

public record LLFrame(Address getProgramCounter, boolean getOptimized, XSourcePosition getSourcePosition) {
}
