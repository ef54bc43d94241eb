package com.obriro.database.dialects.mongo.model.impl;

import com.obriro.database.dialects.mongo.model.MongoIndex;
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
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An index of a MongoDB collection; its values are kept by {@link MongoIndexData}.
 */
final class MongoIndexImpl extends AbstractRegularElement<MongoIndex> implements MongoIndex {
    MongoIndexImpl(@NotNull ElementFamily<MongoIndexImpl> parentFamily, long elementId) {
        super(parentFamily, elementId);
    }

    @Override
    public @NotNull ObjectKind getKind() {
        return ObjectKind.INDEX;
    }

    @Override
    public @NotNull MongoCollectionImpl getParent() {
        return (MongoCollectionImpl) getParentFamily().getOwner();
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull NamedElementFamily<MongoIndexImpl> getParentFamily() {
        return (NamedElementFamily<MongoIndexImpl>) super.getParentFamily();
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
    public @Nullable BasicDatabase getDatabase() {
        return getParent().getDatabase();
    }

    @Override
    public @NotNull String getName() {
        return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
        if (!getName().equals(name)) getDelegate().setName(name);
    }

    @Override
    public @Nullable String getComment() {
        return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
        if (!Objects.equals(getComment(), comment)) getDelegate().setComment(comment);
    }

    @Override
    public @NotNull List<String> getColumnNames() {
        return getDelegate().getColumnNames();
    }

    @Override
    public void setColumnNames(@NotNull List<String> colNames) {
        if (!colNames.equals(getColumnNames())) getDelegate().setColumnNames(colNames);
    }

    @Override
    public @NotNull Set<String> getReverseColNames() {
        return getDelegate().getReverseColNames();
    }

    @Override
    public void setReverseColNames(@NotNull Set<String> reverseColNames) {
        if (!reverseColNames.equals(getReverseColNames())) getDelegate().setReverseColNames(reverseColNames);
    }

    @Override
    public boolean isUnique() {
        return getDelegate().isUnique();
    }

    @Override
    public void setUnique(boolean value) {
        if (isUnique() != value) getDelegate().setUnique(value);
    }

    @Override
    public boolean isClustering() {
        return getDelegate().isClustering();
    }

    @Override
    public void setClustering(boolean value) {
        if (isClustering() != value) getDelegate().setClustering(value);
    }

    @Override
    public boolean isFunctionBased() {
        return getDelegate().isFunctionBased();
    }

    @Override
    public void setFunctionBased(boolean value) {
        if (isFunctionBased() != value) getDelegate().setFunctionBased(value);
    }

    @Override
    public boolean isAutoCreated() {
        return getDelegate().isAutoCreated();
    }

    @Override
    public void setAutoCreated(boolean value) {
        if (isAutoCreated() != value) getDelegate().setAutoCreated(value);
    }

    @Override
    public @Nullable String getCondition() {
        return getDelegate().getCondition();
    }

    @Override
    public void setCondition(@Nullable String value) {
        if (!Objects.equals(getCondition(), value)) getDelegate().setCondition(value);
    }

    @Override
    public boolean isNameQuoted() {
        return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean value) {
        if (isNameQuoted() != value) getDelegate().setNameQuoted(value);
    }

    @Override
    public boolean isNameSurrogate() {
        return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean value) {
        if (isNameSurrogate() != value) getDelegate().setNameSurrogate(value);
    }

    @Override
    public boolean isOutdated() {
        return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
        if (isOutdated() != value) getDelegate().setOutdated(value);
    }
}
