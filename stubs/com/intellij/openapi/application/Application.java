// Stand-in for the IDE application: one thread, so each action runs at once.
package com.intellij.openapi.application;

public class Application {
  public void runReadAction(Runnable action) {
    action.run();
  }

  public void runWriteAction(Runnable action) {
    action.run();
  }

  /**
   * Runs before returning, unlike the IDE, which queues the action for the event thread.
   */
  public void invokeLater(Runnable action) {
    action.run();
  }
}
