// Stand-in for the IntelliJ Platform's VfsUtil.
package com.intellij.openapi.vfs;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class VfsUtil {
    public static VirtualFile findFile(Path path, boolean refresh) {
        return LocalFileSystem.getInstance().findFileByNioFile(path);
    }

    /** The children of dir that pass the filter. */
    public static List<VirtualFile> getChildren(VirtualFile dir, Predicate<? super VirtualFile> filter) {
        List<VirtualFile> result = new ArrayList<>();
        for (VirtualFile f : dir.getChildren()) {
            if (filter.test(f)) result.add(f);
        }
        return result;
    }
}
