// Stand-in for the IDE's kind of breakpoint.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class XBreakpointType<P extends XBreakpointProperties> {
  public static final ExtensionPointName<XBreakpointType<?>> EXTENSION_POINT_NAME = new ExtensionPointName<>("com.intellij.xdebugger.breakpointType");
}
