// Stand-in for the IDE's maker of the debug process of a new session.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;

public interface XDebugProcessStarter {
  XDebugProcess start(XDebugSession session) throws ExecutionException;
}
