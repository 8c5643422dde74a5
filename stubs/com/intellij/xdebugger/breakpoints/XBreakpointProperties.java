// Stand-in for the IDE's breakpoint settings.
package com.intellij.xdebugger.breakpoints;

public interface XBreakpointProperties {
}
