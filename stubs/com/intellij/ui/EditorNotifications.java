// Stand-in for the IDE's editor banners: asks each provider in META-INF/plugin.xml for a panel and keeps it on the editor.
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

  public void updateNotifications(VirtualFile file) {
    for (FileEditor editor : FileEditorManager.getInstance(myProject).getAllEditors(file)) {
      for (Provider<?> provider : PROVIDERS.getExtensions()) {
        EditorNotificationPanel panel = provider.show(file, editor);
        System.out.println("Editor notification on " + file.path() + ": " + (panel == null ? "none" : panel.getText()));
      }
    }
  }

  public abstract static class Provider<T extends EditorNotificationPanel> {
    public abstract Key<T> getKey();

    public abstract T createNotificationPanel(VirtualFile file, FileEditor fileEditor);

    private T show(VirtualFile file, FileEditor editor) {
      T panel = createNotificationPanel(file, editor);
      editor.putUserData(getKey(), panel);
      return panel;
    }
  }
}
