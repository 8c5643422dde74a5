// Stand-in for the Android Gradle model: a native library that the build makes.
package com.android.builder.model;

import java.io.File;
import java.util.Collection;

public interface NativeArtifact {
  String getName();
  File getOutputFile();
  Collection<NativeFile> getSourceFiles();
  Collection<NativeFolder> getSourceFolders();
}
