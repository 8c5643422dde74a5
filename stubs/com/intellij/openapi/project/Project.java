// Stand-in for the IDE project: its modules by Gradle path and its per-project services.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;

import java.util.HashMap;
import java.util.Map;

public class Project {
  public final Map<String, Module> modules = new HashMap<>();
  public final Map<Class<?>, Object> services = new HashMap<>();

  /** A project here stays open until the program ends. */
  public boolean isDisposed() {
    return false;
  }
}
