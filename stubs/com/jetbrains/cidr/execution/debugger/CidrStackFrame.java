// Stand-in for the C/C++ debugger's stack frame in a session.
package com.jetbrains.cidr.execution.debugger;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.LLFrame;

public record CidrStackFrame(LLFrame getFrame, XSourcePosition getSourcePosition) implements XStackFrame {
}
