// Stand-in for the IDE's place in a source file.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public interface XSourcePosition {
  VirtualFile getFile();
}
