/*
 * Gives namespaces a default casing lookup that asks the parent. If the parent is null or is not a
 * CasingProvider, `instanceof` fails and UNKNOWN_CASING is returned.
 */
package com.obriro.database.model.basic;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Casing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicNamespace extends DasNamespace, BasicElement, CasingProvider {
    @Override
    @NotNull
    default Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject objectKnown) {
        // With this default, a nested namespace defers one level per call, so the lookup climbs
        // until it reaches an ancestor that supplies casing another way or is not a provider.
        return this.getParent() instanceof CasingProvider provider ? provider.getCasing(kind, objectKnown) : UNKNOWN_CASING;
    }
}
