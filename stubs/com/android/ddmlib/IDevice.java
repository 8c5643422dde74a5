// Stand-in for a device: its serial, its ABIs, and a local folder as its storage.
package com.android.ddmlib;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class IDevice {
  private final String mySerialNumber;
  private final List<String> myAbis;
  private final File myStorage;

  public IDevice(String serialNumber, List<String> abis, File storage) {
    mySerialNumber = serialNumber;
    myAbis = abis;
    myStorage = storage;
  }

  public String getSerialNumber() {
    return mySerialNumber;
  }

  public List<String> getAbis() {
    return myAbis;
  }

  public void pushFile(String local, String remote) throws IOException {
    copy(new File(local), new File(myStorage, remote));
  }

  public void pullFile(String remote, String local) throws IOException {
    copy(new File(myStorage, remote), new File(local));
  }

  private static void copy(File from, File to) throws IOException {
    Files.createDirectories(to.getParentFile().toPath());
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** The names in a folder of the device, none when it is missing. */
  public String[] listFiles(String remoteFolder) {
    String[] names = new File(myStorage, remoteFolder).list();
    return names == null ? new String[0] : names;
  }
}
