package com.android.tools.ndk.run.lldb;

import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Records how LLDB sessions end. The IDE log stands in for the usage service.
 */
public class LLDBUsageTracker {
  private static final Logger LOG = Logger.getInstance(LLDBUsageTracker.class);

  public static void sessionStopped(@NotNull String sessionId, long stops) {
    LOG.info(String.format("LLDB session %s stopped after %d stops", sessionId, stops));
  }

  public static void sessionFailed(@NotNull Throwable error, @NotNull String sessionId, long stops) {
    sessionFailed(error.toString(), sessionId, stops);
  }

  public static void sessionFailed(@NotNull String error, @NotNull String sessionId, long stops) {
    LOG.info(String.format("LLDB session %s failed after %d stops: %s", sessionId, stops, error));
  }
}
