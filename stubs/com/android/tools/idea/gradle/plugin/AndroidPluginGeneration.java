// Stand-in for the IDE's kind of Gradle plug-in that built a module.
package com.android.tools.idea.gradle.plugin;

import com.intellij.openapi.module.Module;

public enum AndroidPluginGeneration {
  ORIGINAL, COMPONENT;

  public static AndroidPluginGeneration find(Module module) {
    return (AndroidPluginGeneration)module.parts.get(AndroidPluginGeneration.class);
  }
}
