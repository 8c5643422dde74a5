// Stand-in for the IDE log, on java.util.logging; an error with attachments is an error report.
package com.intellij.openapi.diagnostic;

import java.util.Arrays;
import java.util.logging.Level;

public class Logger {
  private final java.util.logging.Logger myLogger;

  private Logger(String name) {
    myLogger = java.util.logging.Logger.getLogger(name);
  }

  public static Logger getInstance(Class<?> c) {
    return new Logger(c.getName());
  }

  public void info(String message) {
    myLogger.info(message);
  }

  public void warn(String message) {
    myLogger.warning(message);
  }

  public void warn(Throwable t) {
    myLogger.log(Level.WARNING, t.toString(), t);
  }

  /**
   * Only writes a SEVERE record, whereas the IDE's logger also hands the error to its error
   * reporter.
   */
  public void error(Throwable t) {
    myLogger.log(Level.SEVERE, t.toString(), t);
  }

  public void error(String message, Throwable t, Attachment... attachments) {
    myLogger.log(Level.SEVERE, message + " " + Arrays.toString(attachments), t);
  }
}
