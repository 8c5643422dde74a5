package com.android.tools.ndk.run.crash;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A failure of the native debugger, reported to the IDE's error reports with its attachments.
 */
public class CrashLoggingEvent {
  private static final Logger LOG = Logger.getInstance(CrashLoggingEvent.class);

  @NotNull private final String myMessage;
  @NotNull private final Throwable myCause;
  @NotNull private final List<Attachment> myAttachments;
  @NotNull private final String myDeviceInfo;
  @NotNull private final String myDetails;

  public CrashLoggingEvent(@NotNull String message,
                           @NotNull Throwable cause,
                           @NotNull List<Attachment> attachments,
                           @NotNull String deviceInfo,
                           @NotNull String details) {
    myMessage = message;
    myCause = cause;
    myAttachments = attachments;
    myDeviceInfo = deviceInfo;
    myDetails = details;
  }

  /**
   * Reports the event and gives the exception that the failing operation ends with.
   */
  @NotNull
  public ExecutionException makeException() {
    LOG.error(String.format("%s\nDevice: %s\n%s", myMessage, myDeviceInfo, myDetails), myCause,
              myAttachments.toArray(new Attachment[0]));
    return new ExecutionException(myMessage, myCause);
  }
}
