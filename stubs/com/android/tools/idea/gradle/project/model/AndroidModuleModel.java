// Stand-in for the IDE's Gradle model of an Android module.
package com.android.tools.idea.gradle.project.model;

import com.android.builder.model.SourceProvider;
import com.android.builder.model.Variant;
import com.intellij.openapi.module.Module;
import org.jetbrains.android.facet.AndroidFacet;

import java.util.List;

public record AndroidModuleModel(Variant getSelectedVariant, List<SourceProvider> getActiveSourceProviders) {
  public AndroidModuleModel(Module module, Variant selectedVariant, List<SourceProvider> activeSourceProviders) {
    this(selectedVariant, activeSourceProviders);
    module.parts.put(AndroidModuleModel.class, this);
  }

  public static AndroidModuleModel get(Module module) {
    return (AndroidModuleModel)module.parts.get(AndroidModuleModel.class);
  }

  public static AndroidModuleModel get(AndroidFacet facet) {
    return get(facet.getModule());
  }
}
