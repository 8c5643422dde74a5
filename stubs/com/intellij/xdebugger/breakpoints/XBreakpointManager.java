// Stand-in for the IDE's breakpoints of a project: a list, each change printed.
package com.intellij.xdebugger.breakpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class XBreakpointManager {
  private final List<XBreakpoint<?>> myBreakpoints = new ArrayList<>();

  @SuppressWarnings("unchecked")
  public <P extends XBreakpointProperties> List<XBreakpoint<P>> getBreakpoints(XBreakpointType<P> type) {
    return myBreakpoints.stream().filter(bp -> bp.type() == type).map(bp -> (XBreakpoint<P>)bp).collect(Collectors.toList());
  }

  /**
   * Only records and prints the breakpoint, where the IDE's manager also tells breakpoint
   * listeners of the addition.
   */
  public <P extends XBreakpointProperties> XBreakpoint<P> addBreakpoint(XBreakpointType<P> type, P properties) {
    XBreakpoint<P> breakpoint = new XBreakpoint<>(type, properties);
    myBreakpoints.add(breakpoint);
    System.out.println("Breakpoint added: " + properties);
    return breakpoint;
  }

  public void removeBreakpoint(XBreakpoint<?> breakpoint) {
    myBreakpoints.remove(breakpoint);
    System.out.println("Breakpoint removed: " + breakpoint.getProperties());
  }
}
