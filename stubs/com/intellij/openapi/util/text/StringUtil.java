// Stand-in for the IDE's string helpers.
package com.intellij.openapi.util.text;

public class StringUtil {
  /**
   * Keeps blank lines between other lines, where the IDE's one-argument helper drops empty lines.
   */
  public static String[] splitByLines(String text) {
    return text.split("\\r?\\n");
  }
}
