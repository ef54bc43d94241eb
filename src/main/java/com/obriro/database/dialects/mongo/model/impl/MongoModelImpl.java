package com.obriro.database.dialects.mongo.model.impl;

import com.obriro.database.dialects.mongo.model.MongoModel;
import com.obriro.database.model.impl.AbstractModel;
import com.obriro.database.model.meta.BasicMetaModel;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

/**
 * The model of a MongoDB data source: root → databases → collections → fields and indices.
 */
public final class MongoModelImpl extends AbstractModel implements MongoModel {

    public static final BasicMetaModel<MongoModel> META =
        new BasicMetaModel<>(Dbms.MONGO, MongoRootImpl.META, MongoModelImpl::new);

    private final MongoRootImpl root;

    private MongoModelImpl(@NotNull BasicMetaModel<MongoModel> metaModel) {
        super(metaModel);
        root = new MongoRootImpl(this);
    }

    @Override
    public @NotNull MongoRootImpl getRoot() {
        return root;
    }
}
