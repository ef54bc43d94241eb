package com.intellij.database.util;

import com.intellij.database.model.DasObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ObjectPathUtil {
  private ObjectPathUtil() {
  }

  /** @return the path from the root of the object's model (the object without parent) down to the object */
  public static @NotNull ObjectPath pathToRoot(@NotNull DasObject object) {
    List<DasObject> chain = new ArrayList<>();
    for (DasObject o = object; o != null; o = o.getDasParent()) chain.add(o);
    ObjectPath path = null;
    for (int i = chain.size() - 1; i >= 0; i--) {
      DasObject o = chain.get(i);
      path = path == null ? ObjectPath.create(o.getName(), o.getKind()) : path.append(o.getName(), o.getKind());
    }
    return path;
  }

  /** @return true if one of the paths is an ancestor of {@code path} (with {@code strict}, other than the path itself) */
  public static boolean hasAncestor(@NotNull Set<ObjectPath> paths, @NotNull ObjectPath path, boolean strict) {
    for (int level = strict ? 1 : 0; level < path.getSize(); level++) {
      if (paths.contains(path.getParent(level))) return true;
    }
    return false;
  }
}
