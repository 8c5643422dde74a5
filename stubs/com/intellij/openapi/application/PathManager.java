// Stand-in for the IDE's paths: the log folder is the idea.log.path property, else in java.io.tmpdir.
package com.intellij.openapi.application;

import java.io.File;

public class PathManager {
  public static String getLogPath() {
    return System.getProperty("idea.log.path", new File(System.getProperty("java.io.tmpdir"), "idea-log").getPath());
  }
}
