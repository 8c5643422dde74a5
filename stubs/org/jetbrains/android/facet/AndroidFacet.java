// Stand-in for the IDE's Android facet of a module.
package org.jetbrains.android.facet;

import com.intellij.openapi.module.Module;

public record AndroidFacet(Module getModule) {
  public AndroidFacet {
    // Building a facet here attaches it to its module for getInstance, unlike the IDE, where
    // facets come from the module's facet manager.
    getModule.parts.put(AndroidFacet.class, this);
  }

  public static AndroidFacet getInstance(Module module) {
    return (AndroidFacet)module.parts.get(AndroidFacet.class);
  }
}
