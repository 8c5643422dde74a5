// Stand-in for the Android Gradle model: a native source folder.
package com.android.builder.model;

import java.io.File;
import java.util.Map;

public interface NativeFolder {
  File getFolderPath();
  Map<String, String> getPerLanguageSettings();
}
