/*
 * Wraps a model object as a database namespace PSI element, reusing the base object behaviour
 * unchanged with a generic element parent.
 */
package com.obriro.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbNamespace;

import org.jetbrains.annotations.NotNull;

public class DbNamespaceImpl extends DbObjectImpl<DasObject, DbElement> implements DbNamespace {

    public DbNamespaceImpl(DbElement parent, @NotNull DasObject delegate) {
        super(parent, delegate);
    }
}
