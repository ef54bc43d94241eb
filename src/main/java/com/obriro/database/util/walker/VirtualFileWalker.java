/*
 * Walks a VirtualFile tree from a start file, handing the filter, a directory test and child
 * lookup to MultiThreadWalker.
 */
package com.obriro.database.util.walker;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.Predicate;

public class VirtualFileWalker extends MultiThreadWalker<VirtualFile> {

    public VirtualFileWalker(VirtualFile beginFile, Predicate<VirtualFile> filter) {
        super(
                beginFile,
                filter,
                VirtualFile::isDirectory,
                VirtualFile::getChildren
        );
        // This check can only run after the superclass constructor has already received the start
        // file.
        if (!beginFile.exists()) {
            throw new IllegalStateException("Virtual File " + beginFile.getPath() + " doesn't exist");
        }
    }
}
