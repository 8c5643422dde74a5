// Stand-in for the IDE's stack frame.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

public interface XStackFrame {
  XSourcePosition getSourcePosition();
}
