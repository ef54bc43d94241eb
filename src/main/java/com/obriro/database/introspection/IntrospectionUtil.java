package com.obriro.database.introspection;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPathUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntrospectionUtil {
    private IntrospectionUtil() {
        // intentionally empty
    }

    /**
     * Creates a map of the objects below {@code parentPath} that are requested for introspection.
     *
     * @param parentPath the parent whose child objects are to be introspected.
     * @param expectedKind the kind expected at the first step below {@code parentPath}.
     * @param context introspection context.
     *
     * @return null if {@code parentPath} itself or one of its ancestors is requested, otherwise the map of object
     * names to whether the object itself (true) or only something below it (false) is requested.
     */
    @Nullable
    public static Map<@NotNull String, @NotNull Boolean> getIntrospectionModeMap(@NotNull ObjectPath parentPath,
                                                                                 @NotNull ObjectKind expectedKind,
                                                                                 @NotNull IntrospectionContext<?, ?> context) {
        Set<ObjectPath> introspectionPaths = context.getIntrospectionPaths();

        // First check if the whole parentPath or one of its ancestors was requested.
        if (ObjectPathUtil.hasAncestor(introspectionPaths, parentPath, false)) {
            // Null means no filtering: every child of parentPath is introspected.
            return null;
        }

        // Left empty when no requested path lies below parentPath, which differs from null.
        var objectsToIntrospect = new HashMap<String, Boolean>();
        for (ObjectPath introspectionPath : introspectionPaths) {
            if (parentPath.isAncestorOf(introspectionPath, true)) {

                // save an introspection path segment relative to parentPath
                var targetSubpath = Objects.requireNonNull(introspectionPath.withoutParent(parentPath));

                // take a suffix of length 1 from saved targetSubpath and remember its name to be introspected
                var objectPath = Objects.requireNonNull(targetSubpath.getParent(targetSubpath.getSize() - 1));
                // Any requested path whose first step below parentPath has another kind makes the
                // whole call fail, not just that path.
                if (objectPath.kind != expectedKind) {
                    throw new IllegalArgumentException("Invalid introspection path %s requested, %s expected at the first step of %s".formatted(introspectionPath, expectedKind, targetSubpath));
                }

                // a request of the object itself takes precedence over requests below it
                objectsToIntrospect.merge(objectPath.name, (targetSubpath == objectPath), Boolean::logicalOr);
            }
        }

        return objectsToIntrospect;
    }

    /**
     * Checks the given {@code name} for introspection compatibility by matching the given {@code suitabilityPattern}
     * against it (using {@link Matcher#matches}).
     *
     * @param suitabilityPattern the pattern to match the given {@code name} against (a match is a suitability).
     * @param name the name to be checked or null.
     * @return true if name is suitable for introspection or false otherwise.
     */
    public static boolean isSuitableForIntrospection(@Nullable Pattern suitabilityPattern, @Nullable String name) {
        // No pattern accepts every name.
        if (suitabilityPattern == null) {
            return true;
        }

        // A null name is matched as the empty string.
        if (name == null) {
            name = "";
        }

        // The whole name must match, not a substring; for example, pattern "app" rejects
        // "app_log".
        Matcher matcher = suitabilityPattern.matcher(name);
        return matcher.matches();
    }
}
