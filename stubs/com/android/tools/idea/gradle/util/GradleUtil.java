// Stand-in for the IDE's Gradle helpers.
package com.android.tools.idea.gradle.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class GradleUtil {
  public static Module findModuleByGradlePath(Project project, String gradlePath) {
    return project.modules.get(gradlePath);
  }
}
