// Stand-in for the IDE's breakpoint: its kind and settings.
package com.intellij.xdebugger.breakpoints;

public record XBreakpoint<P extends XBreakpointProperties>(XBreakpointType<P> type, P getProperties) {
}
