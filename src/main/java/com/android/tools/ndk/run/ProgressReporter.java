package com.android.tools.ndk.run;

import com.android.tools.idea.run.ConsolePrinter;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the steps of starting a debug session on the console until it is finished.
 */
public class ProgressReporter {
  @NotNull private final ConsolePrinter myPrinter;
  private boolean myFinished = false;

  public ProgressReporter(@NotNull ConsolePrinter printer) {
    myPrinter = printer;
  }

  public void step(@NotNull String text) {
    if (!myFinished) {
      myPrinter.stdout(text);
    }
  }

  public void finish() {
    myFinished = true;
  }
}
