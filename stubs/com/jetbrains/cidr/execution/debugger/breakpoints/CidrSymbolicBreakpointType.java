// Stand-in for the C/C++ debugger's breakpoint on a symbol.
package com.jetbrains.cidr.execution.debugger.breakpoints;

import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;

public class CidrSymbolicBreakpointType extends XBreakpointType<CidrSymbolicBreakpointType.Properties> {
  public record Properties(String getSymbolPattern, String getModuleName) implements XBreakpointProperties {
  }
}
