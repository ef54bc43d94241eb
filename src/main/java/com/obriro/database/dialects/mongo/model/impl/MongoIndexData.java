/*
 * Holds the properties of one MongoDB index as plain mutable fields, with defaults set in the
 * constructor. The static META object ties the INDEX kind, the MongoIndex interface, the property
 * list and a constructor reference together, and the constructor asserts it was built with that
 * META. Every setter calls checkModifiable() before assigning its field. Parent, parent family and
 * schema always return null.
 */
package com.obriro.database.dialects.mongo.model.impl;

import com.obriro.database.dialects.mongo.model.MongoIndex;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MongoIndexData extends AbstractRegularElementData implements MongoIndex {

    /**
     * This array must stay declared above META: static initializers run in text order, so moving
     * it below would hand a null array to the BasicMetaObject constructor.
     */
    private static final BasicMetaProperty<? super MongoIndex, ?>[] PROPERTIES = new BasicMetaProperty[]{
            PROPERTY_NAME,
            PROPERTY_NAME_QUOTED,
            PROPERTY_NAME_SURROGATE,
            PROPERTY_COMMENT,
            PROPERTY_OUTDATED,
            PROPERTY_UNIQUE,
            PROPERTY_CLUSTERING,
            PROPERTY_FUNCTION_BASED,
            PROPERTY_AUTO_CREATED,
            PROPERTY_CONDITION,
            PROPERTY_COLUMN_NAMES,
            PROPERTY_REVERSE_COL_NAMES,
    };

    /**
     * Its factory is the private constructor, so instances are created through this meta object
     * rather than directly.
     */
    static final BasicMetaObject<MongoIndex> META =
            new BasicMetaObject<>(ObjectKind.INDEX, MongoIndex.class, MongoIndexData::new, PROPERTIES, null);

    private @NotNull String name;
    private @Nullable String comment;
    private @NotNull List<String> colNames;
    private @NotNull Set<String> reverseColNames;
    private @Nullable String condition;
    private boolean unique;
    private boolean clustering;
    private boolean functionBased;
    private boolean autoCreated;
    private boolean nameQuoted;
    private boolean nameSurrogate;
    private boolean outdated;

    private MongoIndexData(@NotNull BasicMetaObject<MongoIndex> meta) {
        // The assertion runs only when assertions are enabled; it rejects any meta object other
        // than META.
        assert meta == META : "Invalid meta";

        // Defaults keep the @NotNull fields non-null before any setter runs: the name starts as
        // ModelConstants.NO_NAME, and the column collections start empty.
        name = ModelConstants.NO_NAME;
        comment = null;
        // Collections.emptyList() and emptySet() are immutable, so a caller must replace them
        // through the setters rather than add to what the getters return.
        colNames = Collections.emptyList();
        reverseColNames = Collections.emptySet();
        condition = null;
        unique = false;
        clustering = false;
        functionBased = false;
        autoCreated = false;
        nameQuoted = false;
        nameSurrogate = false;
        outdated = false;
    }

    @Override
    public @NotNull BasicMetaObject<MongoIndex> getMetaObject() {
        return META;
    }

    @Override
    public @Nullable MongoCollectionImpl getParent() {
        // With no parent, no parent family and no schema, this object stands alone, outside any
        // element tree.
        return null;
    }

    @Override
    public @Nullable NamedFamily<MongoIndex> getParentFamily() {
        return null;
    }

    @Override
    public BasicSchema getSchema() {
        return null;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public void setName(@NotNull String name) {
        // checkModifiable() runs before the assignment, so whatever it checks applies before the
        // field changes; every other setter follows the same order.
        checkModifiable();
        this.name = name;
    }

    @Override
    public @Nullable String getComment() {
        return comment;
    }

    @Override
    public void setComment(@Nullable String comment) {
        checkModifiable();
        this.comment = comment;
    }

    @Override
    public @NotNull List<String> getColumnNames() {
        return colNames;
    }

    @Override
    public void setColumnNames(@NotNull List<String> colNames) {
        checkModifiable();
        // The caller's list is stored as given, without copying, so later changes to that list
        // show through getColumnNames().
        this.colNames = colNames;
    }

    @Override
    public @NotNull Set<String> getReverseColNames() {
        return reverseColNames;
    }

    @Override
    public void setReverseColNames(@NotNull Set<String> reverseColNames) {
        checkModifiable();
        // As with the column names, the given set is kept by reference.
        this.reverseColNames = reverseColNames;
    }

    @Override
    public boolean isUnique() {
        return unique;
    }

    @Override
    public void setUnique(boolean value) {
        checkModifiable();
        this.unique = value;
    }

    @Override
    public boolean isClustering() {
        return clustering;
    }

    @Override
    public void setClustering(boolean value) {
        checkModifiable();
        this.clustering = value;
    }

    @Override
    public boolean isFunctionBased() {
        return functionBased;
    }

    @Override
    public void setFunctionBased(boolean value) {
        checkModifiable();
        this.functionBased = value;
    }

    @Override
    public boolean isAutoCreated() {
        return autoCreated;
    }

    @Override
    public void setAutoCreated(boolean value) {
        checkModifiable();
        this.autoCreated = value;
    }

    @Override
    public @Nullable String getCondition() {
        return condition;
    }

    @Override
    public void setCondition(@Nullable String value) {
        checkModifiable();
        // A null condition is allowed and is also the default.
        this.condition = value;
    }

    @Override
    public boolean isNameQuoted() {
        return nameQuoted;
    }

    @Override
    public void setNameQuoted(boolean value) {
        checkModifiable();
        this.nameQuoted = value;
    }

    @Override
    public boolean isNameSurrogate() {
        return nameSurrogate;
    }

    @Override
    public void setNameSurrogate(boolean value) {
        checkModifiable();
        this.nameSurrogate = value;
    }

    @Override
    public boolean isOutdated() {
        return outdated;
    }

    @Override
    public void setOutdated(boolean value) {
        checkModifiable();
        this.outdated = value;
    }
}
