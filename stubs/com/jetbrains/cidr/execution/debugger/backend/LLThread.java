// Stand-in for a thread of the debugged process.
package com.jetbrains.cidr.execution.debugger.backend;

public record LLThread(long getId) {
}
