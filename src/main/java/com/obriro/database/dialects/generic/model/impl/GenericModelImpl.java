package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.model.impl.AbstractModel;
import com.obriro.database.model.meta.BasicMetaModel;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

/**
 * The model of a JDBC data source: root → databases → schemas → tables, views, routines...
 */
public final class GenericModelImpl extends AbstractModel implements GenericModel {

    public static final BasicMetaModel<GenericModel> META =
        new BasicMetaModel<>(Dbms.UNKNOWN, GenericRootImpl.META, GenericModelImpl::new);

    private final GenericRootImpl root;

    private GenericModelImpl(@NotNull BasicMetaModel<GenericModel> metaModel) {
        super(metaModel);
        root = new GenericRootImpl(this);
    }

    @Override
    public @NotNull GenericRootImpl getRoot() {
        return root;
    }
}
