// Stand-in for an open editor of a file, with its user data.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;

public class FileEditor {
  private final Map<Key<?>, Object> myUserData = new HashMap<>();

  public <T> void putUserData(Key<T> key, T value) {
    myUserData.put(key, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }
}
