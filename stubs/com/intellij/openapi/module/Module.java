// Stand-in for the IDE module: its project and the facets and models the host attached to it.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

public class Module {
  public final Map<Class<?>, Object> parts = new HashMap<>();
  private final Project myProject;

  public Module(Project project, String gradlePath) {
    myProject = project;
    project.modules.put(gradlePath, this);
  }

  public Project getProject() {
    return myProject;
  }
}
