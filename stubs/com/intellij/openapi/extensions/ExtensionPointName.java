// Stand-in for the IDE's extension points: one instance of each extension class; the ones listed in META-INF/plugin.xml.
package com.intellij.openapi.extensions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExtensionPointName<T> {
  private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();
  private final String myName;

  public ExtensionPointName(String name) {
    myName = name;
  }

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
    List<T> extensions = new ArrayList<>();
    ClassLoader loader = ExtensionPointName.class.getClassLoader();
    try {
      for (URL url : Collections.list(loader.getResources("META-INF/plugin.xml"))) {
        try (InputStream in = url.openStream()) {
          NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
            .getElementsByTagName(myName.substring(myName.lastIndexOf('.') + 1));
          for (int i = 0; i < nodes.getLength(); i++) {
            String implementation = ((Element)nodes.item(i)).getAttribute("implementation");
            extensions.add(findExtension((Class<T>)Class.forName(implementation, true, loader)));
          }
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return extensions;
  }
}
