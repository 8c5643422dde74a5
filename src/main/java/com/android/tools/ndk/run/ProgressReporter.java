/*
 * Sends step messages to the console's standard output until finish is called; after that every
 * step is dropped, and nothing clears the flag again, so one reporter serves one session start.
 */
package com.android.tools.ndk.run;

import com.android.tools.idea.run.ConsolePrinter;

/**
 * Shows the steps of starting a debug session on the console until it is finished.
 */
public class ProgressReporter {
  private final ConsolePrinter myPrinter;
  private boolean myFinished = false;

  public ProgressReporter(ConsolePrinter printer) {
    myPrinter = printer;
  }

  public void step(String text) {
    if (!myFinished) {
      myPrinter.stdout(text);
    }
  }

  public void finish() {
    myFinished = true;
  }
}
