// Stand-in for the IDE's console builder: this host has no console view.
package com.intellij.execution.filters;

public class TextConsoleBuilder {
}
