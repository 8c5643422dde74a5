/*
 * Starts a native debug session for an app process. It turns the device's ABI strings into Abi
 * values, wraps them with the facet in a driver configuration with the optimized-code warning on,
 * and prepares the session's helpers before handing a process factory to XDebuggerManager.
 * SessionStarter gets the local server folder and the fixed device folder to push into. The new
 * AndroidNativeAppDebugProcess receives all of these along with a random session id.
 */
package com.android.tools.ndk.run;

import com.android.ddmlib.Client;
import com.android.sdklib.devices.Abi;
import com.android.tools.idea.run.ConsolePrinter;
import com.android.tools.ndk.run.jdwp.JdwpConnector;
import com.android.tools.ndk.run.lldb.AndroidLLDBDriverConfiguration;
import com.android.tools.ndk.run.lldb.SessionStarter;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.cidr.execution.RunParameters;
import org.jetbrains.android.facet.AndroidFacet;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * What the IDE calls to attach the native debugger to a running app process.
 */
public class AndroidNativeAttacher {
  private static final String DEVICE_LLDB_DIR = "/data/local/tmp/lldb";

  public static XDebugSession attach(AndroidFacet facet, Client client, ConsolePrinter printer, File lldbServerFilesDir,
                                     boolean detachOnStop) throws ExecutionException {
    List<Abi> abis = client.getDevice().getAbis().stream().map(Abi::getEnum).collect(Collectors.toList());
    RunParameters parameters = new RunParameters(new AndroidLLDBDriverConfiguration(facet, abis, true));
    SessionStarter sessionStarter = new SessionStarter(client.getDevice(), lldbServerFilesDir, DEVICE_LLDB_DIR);
    ProgressReporter progressReporter = new ProgressReporter(printer);
    // Opened here, before the session starts, so a refused handshake throws ExecutionException out
    // of attach; the client must report that it waits for a debugger, otherwise null is passed on.
    JdwpConnector jdwpConnector = client.getClientData().isWaitingForDebugger() ? new JdwpConnector(client) : null;
    // A new random id on every call, so two sessions never share one.
    String sessionId = UUID.randomUUID().toString();
    return XDebuggerManager.getInstance(facet.getModule().getProject()).startSession(
      session -> new AndroidNativeAppDebugProcess(sessionId, parameters, session, new TextConsoleBuilder(), printer, sessionStarter,
                                                  jdwpConnector, client, progressReporter, detachOnStop));
  }
}
