// Stand-in for the IntelliJ Platform's LightVirtualFile: a text file held in memory.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends VirtualFile {
    private final String name;
    private final FileType fileType;
    private CharSequence content;

    public LightVirtualFile(String name, FileType fileType, CharSequence content) {
        this.name = name;
        this.fileType = fileType;
        this.content = content;
    }

    public LightVirtualFile(String name, CharSequence content) {
        this(name, null, content);
    }

    public boolean shouldSkipEventSystem() {
        return false;
    }

    protected void storeCharset(java.nio.charset.Charset charset) {
    }

    public FileType getFileType() {
        return fileType;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return "/" + name;
    }

    public boolean isDirectory() {
        return false;
    }

    public VirtualFile getParent() {
        return null;
    }

    public VirtualFile[] getChildren() {
        return new VirtualFile[0];
    }

    public boolean isValid() {
        return true;
    }

    public long getLength() {
        return contentsToByteArray().length;
    }

    public byte[] contentsToByteArray() {
        return content.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getUrl() {
        return "mock://" + getPath();
    }

    @Override
    public java.nio.file.Path toNioPath() {
        throw new UnsupportedOperationException("In-memory file: " + name);
    }
}
