package com.obriro.database.dialects.mongo.model.impl;

import com.obriro.database.dialects.mongo.model.MongoDatabase;
import com.obriro.database.dialects.mongo.model.MongoRoot;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractElement;
import com.obriro.database.model.impl.AbstractModel;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.obriro.database.model.introspection.IntrospectionError;
import com.obriro.database.model.meta.BasicMetaObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Casing;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root of a MongoDB model: the server, holding its databases (shown as schemas).
 * It also keeps the error of the last introspection of the whole data source.
 */
final class MongoRootImpl extends AbstractElement<MongoRoot> implements MongoRoot {

    static final BasicMetaObject<MongoRoot> META =
        new BasicMetaObject<>(ObjectKind.ROOT, MongoRoot.class, meta -> null, null,
                              new BasicMetaObject<?>[]{MongoDatabaseData.META});

    private final NamedElementFamily<MongoDatabaseImpl> databases =
        new NamedElementFamily<>(this, ObjectKind.SCHEMA, MongoDatabaseImpl::new);

    private volatile @Nullable IntrospectionError introspectionError;

    MongoRootImpl(@NotNull AbstractModel model) {
        super(model);
    }

    @Override
    public @NotNull ObjectKind getKind() {
        return ObjectKind.ROOT;
    }

    @Override
    public @NotNull String getName() {
        return "";
    }

    @Override
    public void setName(@NotNull String name) {
    }

    @Override
    public @Nullable String getComment() {
        return null;
    }

    @Override
    public @NotNull Casing getDefaultCasing() {
        return Casing.EXACT;
    }

    @Override
    public @NotNull NamedFamily<? extends MongoDatabase> getSchemas() {
        return databases;
    }

    @Override
    public @Nullable BasicElement getDasParent() {
        return null;
    }

    @Override
    public @NotNull JBIterable<? extends BasicElement> getChildren() {
        return JBIterable.from(databases);
    }

    @Override
    public @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
        return Collections.singletonList(databases);
    }

    @Override
    public @Nullable ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
        return kind == ObjectKind.SCHEMA ? databases : null;
    }

    @Override
    public @Nullable IntrospectionError getIntrospectionError() {
        return introspectionError;
    }

    @Override
    public void setIntrospectionError(@Nullable IntrospectionError error) {
        if (!Objects.equals(introspectionError, error)) {
            doModify(true);
            introspectionError = error;
        }
    }
}
