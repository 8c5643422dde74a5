// Stand-in for the Android Gradle model: a native source file.
package com.android.builder.model;

import java.io.File;

public interface NativeFile {
  String getSettingsName();
  File getFilePath();
}
