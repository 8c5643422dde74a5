// Stand-in for the IDE's debug process, as a session drives it.
package com.intellij.xdebugger;

public interface XDebugProcess {
  void sessionInitialized();
  void stop();
}
