package com.android.tools.ndk.run.editor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The native debugger settings of a run configuration.
 */
public class NativeAndroidDebuggerState {
  @NotNull private final List<String> mySymbolDirs = new ArrayList<>();

  /**
   * The folders that the user gave to search for symbols; the list may be changed.
   */
  @NotNull
  public List<String> getSymbolDirs() {
    return mySymbolDirs;
  }
}
