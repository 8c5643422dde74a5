// Stand-in for the Android Gradle model: the main artifact of a variant.
package com.android.builder.model;

import java.util.Collection;

public interface AndroidArtifact {
  Collection<NativeLibrary> getNativeLibraries();
  Dependencies getDependencies();
}
