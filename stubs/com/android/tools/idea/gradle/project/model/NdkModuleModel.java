// Stand-in for the IDE's Gradle model of a module's native code.
package com.android.tools.idea.gradle.project.model;

import com.android.builder.model.NativeArtifact;
import com.android.builder.model.NativeSettings;
import com.intellij.openapi.module.Module;

import java.util.Collection;
import java.util.Map;

public record NdkModuleModel(NdkVariant getSelectedVariant, Map<String, NativeSettings> settings) {
  public NdkModuleModel(Module module, Collection<NativeArtifact> artifacts, Map<String, NativeSettings> settings) {
    this(new NdkVariant(artifacts), settings);
    module.parts.put(NdkModuleModel.class, this);
  }

  public static NdkModuleModel get(Module module) {
    return (NdkModuleModel)module.parts.get(NdkModuleModel.class);
  }

  public NativeSettings findSettings(String name) {
    return settings.get(name);
  }

  public record NdkVariant(Collection<NativeArtifact> getArtifacts) {
  }
}
