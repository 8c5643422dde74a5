// Stand-in for the IDE's editor manager: the host opens files, the plug-in reads their editors.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileEditorManager {
  private final Map<VirtualFile, List<FileEditor>> myEditors = new HashMap<>();

  public static FileEditorManager getInstance(Project project) {
    return (FileEditorManager)project.services.computeIfAbsent(FileEditorManager.class, c -> new FileEditorManager());
  }

  /**
   * Each call adds another editor for the file, where the IDE reuses the editor already open.
   */
  public FileEditor openFile(VirtualFile file) {
    FileEditor editor = new FileEditor();
    myEditors.computeIfAbsent(file, f -> new ArrayList<>()).add(editor);
    return editor;
  }

  public FileEditor[] getAllEditors(VirtualFile file) {
    return myEditors.getOrDefault(file, List.of()).toArray(new FileEditor[0]);
  }
}
