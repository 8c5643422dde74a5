// Stand-in for the Android Gradle model: a native library of a component-plug-in build.
package com.android.builder.model;

import java.io.File;
import java.util.List;

public interface NativeLibrary {
  String getName();
  String getAbi();
  List<File> getDebuggableLibraryFolders();
  List<String> getCCompilerFlags();
  List<String> getCppCompilerFlags();
}
