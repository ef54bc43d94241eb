package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericRoot;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractElement;
import com.obriro.database.model.impl.AbstractModel;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.obriro.database.model.introspection.IntrospectionError;
import com.obriro.database.model.introspection.IntrospectionErrorAware;
import com.obriro.database.model.meta.BasicMetaObject;
import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Casing;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root of a generic (JDBC) model: the DBMS of the data source and its databases (catalogs).
 * It also keeps the error of the last introspection of the whole data source (e.g. the server can't be reached).
 */
final class GenericRootImpl extends AbstractElement<GenericRoot> implements GenericRoot, IntrospectionErrorAware {

    static final BasicMetaObject<GenericRoot> META =
        new BasicMetaObject<>(ObjectKind.ROOT, GenericRoot.class, meta -> null, null,
                              new BasicMetaObject<?>[]{GenericDatabaseData.META});

    private final NamedElementFamily<GenericDatabaseImpl> databases =
        new NamedElementFamily<>(this, ObjectKind.DATABASE, GenericDatabaseImpl::new);

    private volatile @NotNull Dbms dbms = Dbms.UNKNOWN;
    private volatile @Nullable IntrospectionError introspectionError;

    GenericRootImpl(@NotNull AbstractModel model) {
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
    public @Nullable String getComment() {
        return null;
    }

    @Override
    public @NotNull Dbms getDbms() {
        return dbms;
    }

    @Override
    public void setDbms(@NotNull Dbms dbms) {
        if (this.dbms != dbms) {
            doModify(true);
            this.dbms = dbms;
        }
    }

    @Override
    public @NotNull Casing getDefaultCasing() {
        return Casing.EXACT;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericDatabase> getDatabases() {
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
        return kind == ObjectKind.DATABASE ? databases : null;
    }

    @Override
    public boolean isOutdated() {
        return false;
    }

    @Override
    public void setOutdated(boolean outdated) {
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
