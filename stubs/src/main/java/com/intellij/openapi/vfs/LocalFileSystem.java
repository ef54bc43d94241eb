// Stand-in for the IntelliJ Platform's LocalFileSystem: VirtualFiles over java.nio paths.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class LocalFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    public VirtualFile findFileByPath(String path) {
        return findFileByNioFile(Path.of(path));
    }

    public VirtualFile findFileByIoFile(File file) {
        return findFileByNioFile(file.toPath());
    }

    public VirtualFile refreshAndFindFileByIoFile(File file) {
        return findFileByIoFile(file);
    }

    public VirtualFile findFileByNioFile(Path path) {
        return Files.exists(path) ? new Local(path.toAbsolutePath().normalize()) : null;
    }

    private static final class Local extends VirtualFile {
        private final Path path;

        Local(Path path) {
            this.path = path;
        }

        public String getName() {
            return path.getFileName() == null ? path.toString() : path.getFileName().toString();
        }

        public String getPath() {
            return path.toString().replace(File.separatorChar, '/');
        }

        public boolean isDirectory() {
            return Files.isDirectory(path);
        }

        public VirtualFile getParent() {
            return path.getParent() == null ? null : new Local(path.getParent());
        }

        public VirtualFile[] getChildren() {
            if (!isDirectory()) return new VirtualFile[0];
            try (Stream<Path> s = Files.list(path)) {
                return s.sorted().map(Local::new).toArray(VirtualFile[]::new);
            } catch (IOException e) {
                return new VirtualFile[0];
            }
        }

        public boolean isValid() {
            return Files.exists(path);
        }

        public long getLength() {
            try {
                return Files.size(path);
            } catch (IOException e) {
                return 0;
            }
        }

        public byte[] contentsToByteArray() throws IOException {
            return Files.readAllBytes(path);
        }

        public Path toNioPath() {
            return path;
        }

        public boolean equals(Object o) {
            return o instanceof Local l && l.path.equals(path);
        }

        public int hashCode() {
            return path.hashCode();
        }
    }
}
