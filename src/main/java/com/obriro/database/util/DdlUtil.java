package com.obriro.database.util;

import com.obriro.database.ddl.DdlProvider;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicModel;
import com.intellij.database.Dbms;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DDL of model elements through the DDL provider of the element's DBMS
 * (the generic provider when the DBMS has none of its own).
 */
public final class DdlUtil {

    private DdlUtil() {
    }

    public static @NotNull DdlProvider getDdlProvider(@Nullable BasicElement element) {
        BasicModel model = element == null ? null : element.getModel();
        Dbms dbms = model == null ? null : model.getRoot().getDbms();
        return Objects.requireNonNullElseGet(DdlProvider.findByDbms(dbms), DdlProvider::getGenericProvider);
    }

    public static boolean canCreateDdL(@Nullable BasicElement element) {
        return element != null && getDdlProvider(element).canCreateDdl(element);
    }

    /**
     * @return the DDL of the element, or an empty string when none can be made
     */
    public static @NotNull String createDdL(@Nullable BasicElement element) {
        if (!canCreateDdL(element)) {
            return "";
        }
        return Objects.requireNonNullElse(getDdlProvider(element).createDdl(element), "");
    }
}
