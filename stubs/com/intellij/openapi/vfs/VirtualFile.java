// Stand-in for the IDE's file: a path on this machine.
package com.intellij.openapi.vfs;

public record VirtualFile(String path) {
}
