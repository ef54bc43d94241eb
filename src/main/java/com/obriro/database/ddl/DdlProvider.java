/*
 * Declares a Dbms-keyed extension point for providers that write DDL text for a BasicElement into
 * a StringBuilder. Callers find a provider by Dbms. The provider registered for Dbms.UNKNOWN
 * serves as the generic one, and the String form of createDdl wraps the builder form.
 */
package com.obriro.database.ddl;

import com.obriro.database.model.basic.BasicElement;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DdlProvider {

    DbmsExtension<DdlProvider> EP = new DbmsExtension<>("com.obriro.database.ddl");

    @NotNull Dbms getDbms();

    boolean canCreateDdl(@Nullable BasicElement element);

    boolean createDdl(@Nullable BasicElement element, @NotNull StringBuilder sb);

    default @Nullable String createDdl(@Nullable BasicElement element) {
        StringBuilder sb = new StringBuilder(50);
        // A false result yields null, so any partial text already appended is dropped.
        return createDdl(element, sb) ? sb.toString() : null;
    }

    static boolean isGenericProvider(@NotNull DdlProvider provider) {
        // isAssignableFrom also counts subclasses of the generic provider's class as generic.
        return getGenericProvider().getClass().isAssignableFrom(provider.getClass());
    }

    static @NotNull DdlProvider getGenericProvider() {
        return Objects.requireNonNull(findByDbms(Dbms.UNKNOWN));
    }

    static @Nullable DdlProvider findByDbms(@Nullable Dbms dbms) {
        return dbms == null ? null : EP.forDbms(dbms);
    }
}
