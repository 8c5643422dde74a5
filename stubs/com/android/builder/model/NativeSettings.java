// Stand-in for the Android Gradle model: compiler settings of native sources.
package com.android.builder.model;

import java.util.List;

public interface NativeSettings {
  List<String> getCompilerFlags();
}
