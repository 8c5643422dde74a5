// Stand-in for the IDE's debugger service of a project: its breakpoints and the start of sessions.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;

public class XDebuggerManager {
  private final Project myProject;
  private final XBreakpointManager myBreakpointManager = new XBreakpointManager();

  private XDebuggerManager(Project project) {
    myProject = project;
  }

  public static XDebuggerManager getInstance(Project project) {
    return (XDebuggerManager)project.services.computeIfAbsent(XDebuggerManager.class, c -> new XDebuggerManager(project));
  }

  public XBreakpointManager getBreakpointManager() {
    return myBreakpointManager;
  }

  /**
   * Needs no run environment, unlike the IDE's manager, which starts sessions from one.
   */
  public XDebugSession startSession(XDebugProcessStarter starter) throws ExecutionException {
    XDebugSession session = new XDebugSession(myProject);
    session.myProcess = starter.start(session);
    session.myProcess.sessionInitialized();
    return session;
  }
}
