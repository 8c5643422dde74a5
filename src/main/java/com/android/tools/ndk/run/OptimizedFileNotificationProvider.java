/*
 * Supplies the optimized-code warning panel per editor. A panel appears only while the FileEditor
 * carries an AndroidLLDBDriverConfiguration under WARNING_KEY whose warning flag is on; without
 * that mark, or with the flag off, null means no panel. Setting or clearing that user data is what
 * turns the warning on and off, and KEY names this provider's panel.
 */
package com.android.tools.ndk.run;

import com.android.tools.ndk.run.lldb.AndroidLLDBDriverConfiguration;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;

/**
 * Warns above an editor that a debug session marked with WARNING_KEY that its code was compiled with optimizations.
 */
public class OptimizedFileNotificationProvider extends EditorNotifications.Provider<EditorNotificationPanel> {
  public static final Key<AndroidLLDBDriverConfiguration> WARNING_KEY = Key.create("android.native.optimized.warning");
  private static final Key<EditorNotificationPanel> KEY = Key.create("android.native.optimized.panel");

  @Override
  public Key<EditorNotificationPanel> getKey() {
    return KEY;
  }

  @Override
  public EditorNotificationPanel createNotificationPanel(VirtualFile file, FileEditor fileEditor) {
    AndroidLLDBDriverConfiguration configuration = fileEditor.getUserData(WARNING_KEY);
    if (configuration == null || !configuration.isOptimizedWarningEnabled()) {
      return null;
    }
    EditorNotificationPanel panel = new EditorNotificationPanel();
    panel.setText("This code was compiled with optimizations; stepping and variable values may not match the source.");
    return panel;
  }
}
