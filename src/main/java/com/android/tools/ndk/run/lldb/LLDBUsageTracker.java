/*
 * Writes one info line to the IDE log per session end, with the session id and the stop count; the
 * Throwable overload logs the error's toString, which names its class and message. Tests count
 * these lines by their "LLDB session" prefix.
 */
package com.android.tools.ndk.run.lldb;

import com.intellij.openapi.diagnostic.Logger;

/**
 * Records how LLDB sessions end. The IDE log stands in for the usage service.
 */
public class LLDBUsageTracker {
  private static final Logger LOG = Logger.getInstance(LLDBUsageTracker.class);

  public static void sessionStopped(String sessionId, long stops) {
    LOG.info(String.format("LLDB session %s stopped after %d stops", sessionId, stops));
  }

  public static void sessionFailed(Throwable error, String sessionId, long stops) {
    sessionFailed(error.toString(), sessionId, stops);
  }

  public static void sessionFailed(String error, String sessionId, long stops) {
    LOG.info(String.format("LLDB session %s failed after %d stops: %s", sessionId, stops, error));
  }
}
