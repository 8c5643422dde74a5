// Stand-in for the Android Gradle model: the dependencies of an artifact.
package com.android.builder.model;

import java.util.Collection;

public interface Dependencies {
  Collection<AndroidLibrary> getLibraries();
}
