// Stand-in for the IDE's listener of a debug session.
package com.intellij.xdebugger;

public interface XDebugSessionListener {
  void sessionPaused();
  void sessionResumed();
  void sessionStopped();
  void stackFrameChanged();
}
