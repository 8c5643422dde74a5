// Stand-in for a device: its serial, its ABIs, and a local folder as its storage.
package com.android.ddmlib;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public record IDevice(String getSerialNumber, List<String> getAbis, File storage) {
  /**
   * Copies within the local file system and replaces an existing target, where ddmlib transfers
   * the file to the device over adb.
   */
  public void pushFile(String local, String remote) throws IOException {
    copy(new File(local), new File(storage, remote));
  }

  public void pullFile(String remote, String local) throws IOException {
    copy(new File(storage, remote), new File(local));
  }

  private static void copy(File from, File to) throws IOException {
    Files.createDirectories(to.getParentFile().toPath());
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** The names in a folder of the device, none when it is missing. */
  public String[] listFiles(String remoteFolder) {
    String[] names = new File(storage, remoteFolder).list();
    return names == null ? new String[0] : names;
  }
}
