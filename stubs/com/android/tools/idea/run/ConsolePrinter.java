// Stand-in for the IDE's run console: hands each line to the host's sinks.
package com.android.tools.idea.run;

import java.util.function.Consumer;

public class ConsolePrinter {
  private final Consumer<String> myStdout;
  private final Consumer<String> myStderr;

  public ConsolePrinter(Consumer<String> stdout, Consumer<String> stderr) {
    myStdout = stdout;
    myStderr = stderr;
  }

  public void stdout(String message) {
    myStdout.accept(message);
  }

  public void stderr(String message) {
    myStderr.accept(message);
  }
}
