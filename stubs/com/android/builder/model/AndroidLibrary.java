// Stand-in for the Android Gradle model: a library dependency.
package com.android.builder.model;

public interface AndroidLibrary {
  String getProject();
}
