/*
 * Base for database dialects that finds registered dialects by Dbms and treats the one for
 * Dbms.UNKNOWN as generic. It builds qualified names by walking an object's path to the root. That
 * path is cut down relative to an optional second object and filtered by kind. The remaining names
 * are joined with a separator, optionally escaped and quoted. Protected hooks let subclasses
 * change the separator, escaping, quoting and which kinds appear in names.
 */
package com.obriro.database.dialects;

import com.obriro.database.execution.ui.session.SessionFeature;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPathUtil;
import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDatabaseDialect implements DatabaseDialect {
    // region START META
    public static boolean isGenericDialect(@NotNull DatabaseDialect dialect) {
        // isAssignableFrom makes any subclass of the generic dialect's class count as generic too.
        return getGenericDialect().getClass().isAssignableFrom(dialect.getClass());
    }

    public static @NotNull AbstractDatabaseDialect getGenericDialect() {
        return Objects.requireNonNull(findByDbms(Dbms.UNKNOWN));
    }

    public static @Nullable AbstractDatabaseDialect findByDbms(@Nullable Dbms dbms) {
        // The cast throws ClassCastException if the dialect registered for the Dbms does not
        // extend this class.
        return dbms == null ? null : (AbstractDatabaseDialect) DatabaseDialect.EP.forDbms(dbms);
    }
    // endregion

    // region start basic GUI info
    @Override
    public @NotNull String getDisplayName() {
        // For a Dbms whose display name is X, this gives "X Database Dialect".
        return getDbms().getDisplayName() + " Database Dialect";
    }
    // endregion

    // region start special
    @Override
    public boolean canUnquoteAlias(@NotNull String alias, @Nullable ObjectKind kind, boolean afterAS) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public int getJavaTypeForNativeType(@NotNull String nativeColumnTypeName) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public String getBinaryLiteralString(byte[] value) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    // endregion

    // region start feature flags
    @Override
    public boolean supportsEmptyTables() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public boolean supportsInsertInto() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public boolean supportsTableInfo() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public boolean supportsCommonTableExpression() {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    // endregion

    // region start misc
    @Override
    public boolean similarTo(@NotNull DatabaseDialect dialect) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public boolean triggersIntrospection(@NotNull PsiElement element) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    // endregion

    // region start names
    @Override
    public @Nullable ObjectPath getQualificationPath(@NotNull DasObject obj, @Nullable DasObject rel) {
        // The path runs from obj up through its parents to the root.
        var fullPath = ObjectPathUtil.pathToRoot(obj);

        if (rel != null) {
            var relPath = ObjectPathUtil.pathToRoot(rel);
            // When rel is given, rel's own root path is removed from obj's path. If withoutParent
            // returns null, the untrimmed path is kept rather than failing.
            fullPath = Objects.requireNonNullElse(fullPath.withoutParent(relPath), fullPath);
        }

        // Only nodes accepted by includesIntoQualification survive, so the root never appears.
        // Database and schema levels depend on the catalog and schema support flags.
        return fullPath.filter(path -> includesIntoQualification(path.kind));
    }

    @Override
    public @NotNull String getQualifiedName(@NotNull DasObject obj, @Nullable DasObject rel, boolean quoted) {
        var path = getQualificationPath(obj, rel);
        // A null qualification path gives an empty name instead of null.
        return path != null ? pathToString(path, quoted) : "";
    }

    @Override
    public @NotNull String pathToString(@NotNull ObjectPath path, boolean quoted) {
        return path.reduce(
            new StringBuilder(),
            (sb, objPath) -> {
                // The separator goes only between names, never before the first.
                if (!sb.isEmpty()) {
                    sb.append(getQualificationSeparator());
                }
                String name = objPath.name;
                sb.append(quoted ? escapeAndQuoteName(name) : name);
                return sb;
            }
        ).toString();
    }

    @Override
    public @NotNull String escapeAndQuoteName(@NotNull String name) {
        // Escaping must run before quoting, or the added outer quotes would be doubled too. For
        // example, a"b becomes a""b and then "a""b".
        name = escapeName(name);
        name = quoteName(name);
        return name;
    }

    protected boolean includesIntoQualification(@NotNull ObjectKind kind) {
        // ROOT is always excluded, DATABASE and SCHEMA follow supportsCatalog and supportsSchema,
        // and every other kind is kept.
        if (kind == ObjectKind.ROOT) {
            return false;
        }
        if (kind == ObjectKind.DATABASE) {
            return supportsCatalog();
        }
        if (kind == ObjectKind.SCHEMA) {
            return supportsSchema();
        }
        return true;
    }

    /**
     * Subclasses may override this to change how qualified-name parts are joined.
     */
    protected @NotNull String getQualificationSeparator() {
        return ".";
    }

    protected @NotNull String escapeName(@NotNull String name) {
        // Doubles each embedded double quote, as standard SQL delimited identifiers require.
        return name.replace("\"", "\"\"");
    }

    protected @NotNull String quoteName(@NotNull String name) {
        // Wraps the already escaped name in double quotes.
        return "\"" + name + "\"";
    }
    // endregion

    // region start default behaviour
    @Override
    public boolean supportsTransaction() {
        // Defaults here allow transactions, extra sessions and file association; subclasses
        // override to turn them off.
        return true;
    }

    @Override
    public boolean canAddSession() {
        return true;
    }

    @Override
    public boolean canAssociateWithFile() {
        return true;
    }
    // endregion

    // region start SQLConsole
    @Override
    public @NotNull List<SessionFeature> getVisibleFeatures() {
        // Every SessionFeature value in declaration order, built fresh per call as an unmodifiable
        // list.
        return Arrays.stream(SessionFeature.values()).toList();
    }
    // endregion

    // region arrays
    // region START ARRAY OPERATIONS
    @Override
    public @NotNull String getArrayOpenBracket() {
        // Together with the next two defaults, this describes arrays as bracketed, comma-separated
        // lists.
        return "[";
    }

    @Override
    public @NotNull String getArrayCloseBracket() {
        return "]";
    }

    @Override
    public @NotNull String getArraySeparator() {
        return ",";
    }
    // endregion
    // endregion

    // region PLATFORM
    @Override
    public boolean canFilterOutInaccessibleObjects() {
        // Defaults to false, so subclasses must opt in.
        return false;
    }
    // endregion
}
