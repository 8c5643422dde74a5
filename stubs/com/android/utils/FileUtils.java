// Stand-in for the Android tools' file helpers.
package com.android.utils;

import java.io.File;

public class FileUtils {
  public static String toSystemDependentPath(String path) {
    return path.replace('/', File.separatorChar);
  }
}
