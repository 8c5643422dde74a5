// Stand-in for the banner that the IDE shows above an editor.
package com.intellij.ui;

public class EditorNotificationPanel {
  private String myText;

  public void setText(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }
}
