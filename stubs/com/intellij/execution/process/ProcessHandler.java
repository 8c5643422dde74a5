// Stand-in for the IDE's process handler: this host has no process listeners to notify.
package com.intellij.execution.process;

public class ProcessHandler {
  public void startNotify() {
  }
}
