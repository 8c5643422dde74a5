/*
 * Finds .dmp files in the lldb-minidumps folder under the IDE log path, logs each as an error with
 * its bytes Base64-encoded in an attachment, then deletes it. The two entry points differ only in
 * the cutoff: zero takes every dump, while a driver's start time takes only dumps modified at or
 * after that moment.
 */
package com.android.tools.ndk.run.crash;

import com.android.tools.ndk.run.lldb.AndroidLLDBDriver;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Reports the Breakpad minidumps that LLDB writes to the IDE log folder when it crashes, and removes them.
 */
public class AndroidLLDBBreakpadIntegration {
  private static final Logger LOG = Logger.getInstance(AndroidLLDBBreakpadIntegration.class);

  /** Reports the minidumps left from earlier runs. */
  public static void checkForStaleMinidumps() {
    reportMinidumps(0, "LLDB crashed in an earlier run");
  }

  /** Reports the minidumps written since the driver started; true if there were any. */
  public static boolean checkForCrashes(AndroidLLDBDriver driver) {
    return reportMinidumps(driver.getStartTime(), "LLDB crashed");
  }

  private static boolean reportMinidumps(long since, String message) {
    File[] dumps = new File(PathManager.getLogPath(), "lldb-minidumps")
      .listFiles(file -> file.getName().endsWith(".dmp") && file.lastModified() >= since);
    // listFiles gives null when the folder is missing; that and an empty folder both mean no
    // crash.
    if (dumps == null || dumps.length == 0) {
      return false;
    }
    for (File dump : dumps) {
      try {
        String content = Base64.getEncoder().encodeToString(Files.readAllBytes(dump.toPath()));
        LOG.error(message, null, new Attachment(dump.getPath(), content));
      }
      catch (IOException e) {
        LOG.warn(e);
      }
      // Deleted even when reading failed, so no dump is reported twice.
      dump.delete();
    }
    return true;
  }
}
