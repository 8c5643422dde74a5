// Stand-in for the Android Gradle model: a build variant.
package com.android.builder.model;

public interface Variant {
  AndroidArtifact getMainArtifact();
}
