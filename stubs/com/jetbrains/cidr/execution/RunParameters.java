// Stand-in for the C/C++ debugger's run parameters: the driver configuration.
package com.jetbrains.cidr.execution;

import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration;

public record RunParameters(DebuggerDriverConfiguration getDebuggerDriverConfiguration) {
}
