/*
 * Holds the user's symbol folder paths in a list that starts empty and that callers fill in place
 * through getSymbolDirs.
 */
package com.android.tools.ndk.run.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * The native debugger settings of a run configuration.
 */
public class NativeAndroidDebuggerState {
  private final List<String> mySymbolDirs = new ArrayList<>();

  /** The folders that the user gave to search for symbols; the list may be changed. */
  public List<String> getSymbolDirs() {
    return mySymbolDirs;
  }
}
