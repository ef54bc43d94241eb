package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericKey;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericKeyImpl extends AbstractRegularElement<GenericKey> implements GenericKey {

    GenericKeyImpl(@NotNull ElementFamily<GenericKeyImpl> parentFamily, long id) {
        super(parentFamily, id);
    }

    @Override
    public @NotNull ObjectKind getKind() {
        return ObjectKind.KEY;
    }

    @Override
    public @NotNull GenericTableImpl getParent() {
        return (GenericTableImpl) getParentFamily().getOwner();
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull NamedElementFamily<GenericKeyImpl> getParentFamily() {
        return (NamedElementFamily<GenericKeyImpl>) super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
        return getParent();
    }

    @Override
    public @NotNull JBIterable<? extends BasicElement> getChildren() {
        return JBIterable.empty();
    }

    @Override
    public @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
        return Collections.emptyList();
    }

    @Override
    public @Nullable ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
        return null;
    }

    @Override
    public BasicDatabase getDatabase() {
        return getParent().getDatabase();
    }

    @Override
    public @Nullable GenericSchema getSchema() {
        GenericTable table = getTable();
        return table != null ? table.getSchema() : null;
    }

    @Override
    public @NotNull String getName() {
        return getNameInternal();
    }

    @Override
    public void setName(@NotNull String name) {
        if (!getName().equals(name)) {
            getDelegate().setName(name);
        }
    }

    @Override
    public @Nullable String getComment() {
        return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
        if (!Objects.equals(getComment(), comment)) {
            getDelegate().setComment(comment);
        }
    }

    @Override
    public @NotNull List<String> getColumnNames() {
        return getDelegate().getColumnNames();
    }

    @Override
    public void setColumnNames(@Nullable List<String> colNames) {
        if ((colNames != null && !colNames.isEmpty()) || !getColumnNames().isEmpty()) {
            getDelegate().setColumnNames(colNames);
        }
    }

    @Override
    public @Nullable String getIndexName() {
        return getDelegate().getIndexName();
    }

    @Override
    public void setIndexName(@Nullable String indexName) {
        if (!Objects.equals(getIndexName(), indexName)) {
            getDelegate().setIndexName(indexName);
        }
    }

    @Override
    public boolean isPrimary() {
        return getDelegate().isPrimary();
    }

    @Override
    public void setPrimary(boolean primary) {
        if (isPrimary() != primary) {
            getDelegate().setPrimary(primary);
        }
    }

    @Override
    public boolean isDeferrable() {
        return getDelegate().isDeferrable();
    }

    @Override
    public void setDeferrable(boolean deferrable) {
        if (isDeferrable() != deferrable) {
            getDelegate().setDeferrable(deferrable);
        }
    }

    @Override
    public boolean isInitiallyDeferred() {
        return getDelegate().isInitiallyDeferred();
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
        if (isInitiallyDeferred() != initiallyDeferred) {
            getDelegate().setInitiallyDeferred(initiallyDeferred);
        }
    }

    @Override
    public boolean isNameQuoted() {
        return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
        if (isNameQuoted() != nameQuoted) {
            getDelegate().setNameQuoted(nameQuoted);
        }
    }

    @Override
    public boolean isNameSurrogate() {
        return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
        if (isNameSurrogate() != nameSurrogate) {
            getDelegate().setNameSurrogate(nameSurrogate);
        }
    }

    @Override
    public boolean isDisabled() {
        return getDelegate().isDisabled();
    }

    @Override
    public void setDisabled(boolean disabled) {
        if (isDisabled() != disabled) {
            getDelegate().setDisabled(disabled);
        }
    }

    @Override
    public boolean isOutdated() {
        return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
        if (isOutdated() != outdated) {
            getDelegate().setOutdated(outdated);
        }
    }
}
