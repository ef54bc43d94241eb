/*
 * Combines named lookup with positioned elements, inheriting creation, removal and lookup
 * unchanged from the named family.
 */
package com.obriro.database.model.impl;

import com.obriro.database.model.basic.BasicNamedElement;
import com.obriro.database.model.basic.BasicPositionedElement;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.intellij.database.model.ObjectKind;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class PositionedNamedElementFamily<E extends AbstractElement<? extends BasicNamedElement> & BasicPositionedElement & BasicNamedElement>
        extends NamedElementFamily<E>
        implements PositionedNamedFamily<E> {


    public PositionedNamedElementFamily(@NotNull AbstractElement<?> owner, @NotNull ObjectKind kind, @NotNull ElementFactory<E> factory) {
        super(owner, kind, factory);
    }

    @Override
    public void sort(@NotNull Comparator<? super E> comparator) {
        // Overrides the inherited in-place sort, so calling it on this family always throws
        // UnsupportedOperationException and leaves the children in creation order.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
