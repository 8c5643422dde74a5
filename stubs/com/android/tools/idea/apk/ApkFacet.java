// Stand-in for the IDE's facet of a module made from an APK.
package com.android.tools.idea.apk;

import com.intellij.openapi.module.Module;

public record ApkFacet(ApkFacetConfiguration getConfiguration) {
  public ApkFacet(Module module, ApkFacetConfiguration configuration) {
    this(configuration);
    module.parts.put(ApkFacet.class, this);
  }

  public static ApkFacet getInstance(Module module) {
    return (ApkFacet)module.parts.get(ApkFacet.class);
  }
}
