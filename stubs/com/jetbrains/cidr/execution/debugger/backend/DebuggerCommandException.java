// Stand-in for an error that the debugger back end gives for a command.
package com.jetbrains.cidr.execution.debugger.backend;

public class DebuggerCommandException extends Exception {
}
