// Stand-in for a file attached to an IDE error report.
package com.intellij.openapi.diagnostic;

public record Attachment(String path, String content) {
  @Override
  public String toString() {
    return path;
  }
}
