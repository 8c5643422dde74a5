/*
 * Copies every file of the local server folder into a device folder and later pulls back the .log
 * files written there as attachments for error reports; it also logs the session start with the
 * device serial. Pushing stops at the first file that fails, and logs can only be fetched from the
 * folder the files were pushed to.
 */
package com.android.tools.ndk.run.lldb;

import com.android.ddmlib.IDevice;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts the LLDB server files on the device and fetches the logs they write there.
 */
public class SessionStarter {
  private static final Logger LOG = Logger.getInstance(SessionStarter.class);

  private final IDevice myDevice;
  private final File myServerFilesDir;
  private final String myDeviceDir;

  public SessionStarter(IDevice device, File serverFilesDir, String deviceDir) {
    myDevice = device;
    myServerFilesDir = serverFilesDir;
    myDeviceDir = deviceDir;
  }

  public IDevice getDevice() {
    return myDevice;
  }

  public void pushFilesToDevice() throws ExecutionException {
    File[] files = myServerFilesDir.listFiles();
    // listFiles gives null when the path is missing or not a folder; an empty folder pushes
    // nothing and raises no error.
    if (files == null) {
      throw new ExecutionException("No LLDB server files in " + myServerFilesDir);
    }
    for (File file : files) {
      try {
        // Device paths are joined with "/" whatever the host separator, giving for example
        // "/data/local/tmp/lldb/lldb-server".
        myDevice.pushFile(file.getPath(), myDeviceDir + "/" + file.getName());
      }
      catch (IOException e) {
        throw new ExecutionException("Failed to push " + file.getName() + " to the device: " + e, e);
      }
    }
  }

  public void sessionStarted() {
    LOG.info("Native debug session started on " + myDevice.getSerialNumber());
  }

  /** The .log files that the LLDB server wrote to the device folder; the list may be added to. */
  public List<Attachment> getLogFilesFromDevice() {
    List<Attachment> logs = new ArrayList<>();
    // Only names directly in the device folder are checked: "lldb.log" is fetched, "lldb.txt" is
    // not.
    for (String name : myDevice.listFiles(myDeviceDir)) {
      if (name.endsWith(".log")) {
        try {
          // Each log goes through a fresh temp file that is read into the attachment text and then
          // deleted; a log that fails is logged as a warning and left out, and the others are
          // still returned.
          File local = File.createTempFile("lldb-", ".log");
          myDevice.pullFile(myDeviceDir + "/" + name, local.getPath());
          logs.add(new Attachment(name, FileUtil.loadFile(local)));
          local.delete();
        }
        catch (IOException e) {
          LOG.warn(e);
        }
      }
    }
    return logs;
  }
}
