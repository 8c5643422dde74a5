// Stand-in for the IDE's run console.
package com.android.tools.idea.run;

public interface ConsolePrinter {
  void stdout(String message);

  void stderr(String message);
}
