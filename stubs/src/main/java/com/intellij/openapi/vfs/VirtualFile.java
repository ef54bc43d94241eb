// Stand-in for the IntelliJ Platform's VirtualFile: a file of the local disk (LocalFileSystem) or held in memory.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
    public abstract String getName();

    /** The path with '/' separators. */
    public abstract String getPath();

    public abstract boolean isDirectory();

    public abstract VirtualFile getParent();

    public abstract VirtualFile[] getChildren();

    public abstract boolean isValid();

    public abstract long getLength();

    public abstract byte[] contentsToByteArray() throws IOException;

    /** Files are read and written as UTF-8, the IDE's default encoding. */
    public java.nio.charset.Charset getCharset() {
        return java.nio.charset.StandardCharsets.UTF_8;
    }

    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(contentsToByteArray());
    }

    public boolean exists() {
        return isValid();
    }

    public String getExtension() {
        int dot = getName().lastIndexOf('.');
        return dot < 0 ? null : getName().substring(dot + 1);
    }

    public String getNameWithoutExtension() {
        int dot = getName().lastIndexOf('.');
        return dot < 0 ? getName() : getName().substring(0, dot);
    }

    public String getUrl() {
        return "file://" + getPath();
    }

    public Path toNioPath() {
        return Path.of(getPath());
    }

    public boolean isWritable() {
        return true;
    }

    public void refresh(boolean asynchronous, boolean recursive) {
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
