// Stand-in for the Android Gradle model: the source folders of a module.
package com.android.builder.model;

import java.io.File;
import java.util.Collection;

public interface SourceProvider {
  Collection<File> getJniLibsDirectories();
}
