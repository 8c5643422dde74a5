// Stand-in for the C/C++ debugger's debug process: runs commands at once; pauses or stops the session on events.
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;

public abstract class CidrDebugProcess implements XDebugProcess, DebuggerDriver.Handler {
  private static final Logger LOG = Logger.getInstance(CidrDebugProcess.class);
  protected final RunParameters myRunParameters;
  private final XDebugSession mySession;
  private final DebuggerDriver myDriver;
  private final ProcessHandler myProcessHandler = new ProcessHandler();

  /**
   * The console builder is ignored here, whereas the IDE's debug process builds its console from
   * it.
   */
  protected CidrDebugProcess(RunParameters parameters, XDebugSession session, TextConsoleBuilder consoleBuilder)
    throws ExecutionException {
    myRunParameters = parameters;
    mySession = session;
    myDriver = parameters.getDebuggerDriverConfiguration().createDriver(this);
  }

  public interface DebuggerCommand {
    void run(DebuggerDriver driver) throws ExecutionException;
  }

  protected abstract void doStart(DebuggerDriver driver) throws ExecutionException;
  protected abstract void doLaunchTarget(DebuggerDriver driver) throws ExecutionException;

  @Override
  public void sessionInitialized() {
    try {
      doStart(myDriver);
      doLaunchTarget(myDriver);
    }
    catch (ExecutionException e) {
      LOG.warn("Debug session failed to start: " + e.getMessage());
    }
  }

  /**
   * Returns only after the command has run on the caller's thread, so its effects are visible at
   * once; the IDE's process queues commands for its own debugger thread instead.
   */
  public void postCommand(DebuggerCommand command) {
    try {
      command.run(myDriver);
    }
    catch (ExecutionException e) {
      handleCommandException(myDriver, command, e);
    }
  }

  protected void handleCommandException(DebuggerDriver driver, DebuggerCommand command, ExecutionException exception) {
    LOG.warn("Debugger command failed: " + exception.getMessage());
  }

  public void executeConsoleCommand(String command) {
    postCommand(driver -> driver.executeConsoleCommand(command));
  }

  public boolean isDetachDefault() {
    return false;
  }

  @Override
  public void stop() {
    if (isDetachDefault()) {
      myDriver.detach();
    }
    else {
      myDriver.kill();
    }
  }

  public XDebugSession getSession() {
    return mySession;
  }

  public Project getProject() {
    return mySession.getProject();
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public DebuggerDriver getDriver() {
    return myDriver;
  }

  @Override
  public void handleSignal(DebuggerDriver.StopPlace stopPlace, String signal, String meaning) {
    handleStop(stopPlace);
  }

  @Override
  public void handleInterrupted(DebuggerDriver.StopPlace stopPlace) {
    handleStop(stopPlace);
  }

  private void handleStop(DebuggerDriver.StopPlace stopPlace) {
    mySession.positionReached(new CidrStackFrame(stopPlace.frame, stopPlace.frame.getSourcePosition()));
  }

  @Override
  public void handleTargetFinished(int code, String description) {
    mySession.stop();
  }

  @Override
  public void handleTargetTerminated() {
    mySession.stop();
  }

  @Override
  public void handleExited(int code) {
    mySession.stop();
  }
}
