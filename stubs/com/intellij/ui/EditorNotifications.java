// Stand-in for the IDE's editor banners: keeps each plugin.xml provider's panel on the file's editors.
package com.intellij.ui;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

public class EditorNotifications {
  private static final ExtensionPointName<Provider<?>> PROVIDERS = new ExtensionPointName<>("com.intellij.editorNotificationProvider");
  private final Project myProject;

  private EditorNotifications(Project project) {
    myProject = project;
  }

  public static EditorNotifications getInstance(Project project) {
    return (EditorNotifications)project.services.computeIfAbsent(EditorNotifications.class, c -> new EditorNotifications(project));
  }

  @SuppressWarnings("unchecked")
  public void updateNotifications(VirtualFile file) {
    for (FileEditor editor : FileEditorManager.getInstance(myProject).getAllEditors(file)) {
      for (Provider provider : PROVIDERS.getExtensions()) {
        EditorNotificationPanel panel = provider.createNotificationPanel(file, editor);
        editor.putUserData(provider.getKey(), panel);
        System.out.println("Editor notification on " + file.path() + ": " + (panel == null ? "none" : panel.getText()));
      }
    }
  }

  public abstract static class Provider<T extends EditorNotificationPanel> {
    public abstract Key<T> getKey();

    public abstract T createNotificationPanel(VirtualFile file, FileEditor fileEditor);
  }
}
