/*
 * Holds a debugger failure until makeException is called, which logs a longer report with the
 * attachments as an error and returns an ExecutionException with only the short message and cause
 * for the caller to throw. Each call logs once more.
 */
package com.android.tools.ndk.run.crash;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;

import java.util.List;

/**
 * A failure of the native debugger, reported to the IDE's error reports with its attachments.
 */
public class CrashLoggingEvent {
  private static final Logger LOG = Logger.getInstance(CrashLoggingEvent.class);

  private final String myMessage;
  private final Throwable myCause;
  private final List<Attachment> myAttachments;
  private final String myReport;

  public CrashLoggingEvent(String message, Throwable cause, List<Attachment> attachments, String deviceInfo, String details) {
    myMessage = message;
    myCause = cause;
    myAttachments = attachments;
    // For message "m", device "d" and details "x" the report is three lines: "m", "Device: d",
    // "x".
    myReport = String.format("%s\nDevice: %s\n%s", message, deviceInfo, details);
  }

  /** Reports the event and gives the exception that the failing operation ends with. */
  public ExecutionException makeException() {
    LOG.error(myReport, myCause, myAttachments.toArray(new Attachment[0]));
    return new ExecutionException(myMessage, myCause);
  }
}
