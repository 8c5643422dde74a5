// Stand-in for an address in the debugged process.
package com.jetbrains.cidr.execution.debugger.backend;

public record Address(long unsignedLongValue) {
  @Override
  public String toString() {
    return "0x" + Long.toHexString(unsignedLongValue);
  }
}
