// Stand-in for the IDE's debug session: the host pauses it or changes its frame; it stops once.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.frame.XStackFrame;

import java.util.ArrayList;
import java.util.List;

public class XDebugSession {
  private final Project myProject;
  private final List<XDebugSessionListener> myListeners = new ArrayList<>();
  XDebugProcess myProcess;
  private XStackFrame myFrame;
  private boolean myStopped;

  XDebugSession(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public XDebugProcess getDebugProcess() {
    return myProcess;
  }

  public void addSessionListener(XDebugSessionListener listener) {
    myListeners.add(listener);
  }

  public XStackFrame getCurrentStackFrame() {
    return myFrame;
  }

  /**
   * No method here resumes a session, so listeners never get sessionResumed, which the IDE sends
   * on each resume.
   */
  public void positionReached(XStackFrame frame) {
    myFrame = frame;
    myListeners.forEach(XDebugSessionListener::sessionPaused);
  }

  public void setCurrentStackFrame(XStackFrame frame) {
    myFrame = frame;
    myListeners.forEach(XDebugSessionListener::stackFrameChanged);
  }

  public void stop() {
    if (myStopped) {
      return;
    }
    myStopped = true;
    myProcess.stop();
    myListeners.forEach(XDebugSessionListener::sessionStopped);
  }
}
