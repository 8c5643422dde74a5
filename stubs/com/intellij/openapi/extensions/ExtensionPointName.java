// Stand-in for the IDE's extension points: one instance of a class; those in META-INF/plugin.xml.
package com.intellij.openapi.extensions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtensionPointName<T> {
  private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();
  private final String myName;
  private List<T> myExtensions;

  public ExtensionPointName(String name) {
    myName = name;
  }

  /**
   * Makes and caches one instance of any class with a public no-argument constructor, even one
   * that no plugin.xml registers; the IDE returns only registered extensions, and null otherwise.
   */
  public <V extends T> V findExtension(Class<V> c) {
    return c.cast(INSTANCES.computeIfAbsent(c, k -> {
      try {
        return k.getConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }));
  }

  @SuppressWarnings("unchecked")
  public List<T> getExtensions() {
    if (myExtensions != null) {
      return myExtensions;
    }
    List<T> extensions = new ArrayList<>();
    ClassLoader loader = ExtensionPointName.class.getClassLoader();
    Pattern tag = Pattern.compile("<" + myName.substring(myName.lastIndexOf('.') + 1) + " implementation=\"([\\w.$]+)\"");
    try {
      for (URL url : Collections.list(loader.getResources("META-INF/plugin.xml"))) {
        try (InputStream in = url.openStream()) {
          Matcher matcher = tag.matcher(new String(in.readAllBytes()));
          while (matcher.find()) {
            extensions.add(findExtension((Class<T>)Class.forName(matcher.group(1), true, loader)));
          }
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
    myExtensions = extensions;
    return extensions;
  }
}
