// Stand-in for the IDE's access to its application.
package com.intellij.openapi.application;

public class ApplicationManager {
  private static final Application APPLICATION = new Application();

  public static Application getApplication() {
    return APPLICATION;
  }
}
