/*
 * Marks the top element of a model, which holds the DBMS kind and a default casing. That casing
 * answers every casing query regardless of the object kind or context object passed in.
 */
package com.obriro.database.model.basic;

import com.intellij.database.Dbms;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Casing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicRoot extends BasicElement, CasingProvider {
    @NotNull
    Dbms getDbms();
    void setDbms(@NotNull Dbms dbms);
    @NotNull
    Casing getDefaultCasing();

    @NotNull
    default Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject ctxObject) {
        // Both arguments are ignored, so two different kinds get the same casing from a root.
        return this.getDefaultCasing();
    }

    @NotNull
    @Override
    default String getElementId() {
        // Every root returns this same constant, so the id does not depend on any state of the
        // root.
        return "#ROOT";
    }
}
