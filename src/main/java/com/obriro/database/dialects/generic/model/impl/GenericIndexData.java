/*
 * Holds the property values of an index as plain fields, detached from any model tree: parent,
 * parent family and schema are always null. META describes this element to the meta layer as
 * ObjectKind.INDEX, with the GenericIndex interface, a constructor reference for creating
 * instances and the PROPERTIES list. getMetaObject returns META. Every setter runs
 * checkModifiable() before assigning. Every getter returns the stored value or collection
 * reference itself, without copying.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericIndex;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericIndexData
    extends AbstractRegularElementData
    implements GenericIndex
{
    /**
     * Lists the fourteen meta properties that describe an index, matching the fourteen stored
     * fields by name. A raw BasicMetaProperty array is created because Java cannot create an array
     * of the wildcard generic type directly.
     */
    private static final BasicMetaProperty<? super GenericIndex, ?>[] PROPERTIES = new BasicMetaProperty[]{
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
        PROPERTY_COLUMN_OPTIONS,
        PROPERTY_INDEX_ACCESS_METHOD
    };
    /**
     * Built with GenericIndexData::new, so new instances come from this meta object through the
     * private constructor, which receives a meta object as its argument.
     */
    static final BasicMetaObject<GenericIndex> META = new BasicMetaObject<>(
        ObjectKind.INDEX,
        GenericIndex.class,
        GenericIndexData::new,
        PROPERTIES,
        null);

    private @NotNull String name;
    private @Nullable String comment;
    private @NotNull List<String> colNames;
    private @NotNull Set<String> reverseColNames;
    private @NotNull Map<String, String> columnOptions;
    private @Nullable String condition;
    private @Nullable String accessMethod;
    private boolean unique;
    private boolean clustering;
    private boolean functionBased;
    private boolean autoCreated;
    private boolean nameQuoted;
    private boolean nameSurrogate;
    private boolean outdated;

    /**
     * Asserts that the meta object handed in is META; the check runs only when assertions are
     * enabled. Every field starts in an empty state: ModelConstants.NO_NAME for the name,
     * immutable empty collections, null strings and false flags.
     */
    private GenericIndexData(@NotNull BasicMetaObject<GenericIndex> meta) {
        super();
        assert meta == META : "Invalid meta";
        name = ModelConstants.NO_NAME;
        comment = null;
        colNames = Collections.emptyList();
        reverseColNames = Collections.emptySet();
        columnOptions = Collections.emptyMap();
        condition = null;
        accessMethod = null;
        unique = false;
        clustering = false;
        functionBased = false;
        autoCreated = false;
        nameQuoted = false;
        nameSurrogate = false;
        outdated = false;
    }

    /**
     * No parent, family or schema is tracked here, so these three accessors answer null whatever
     * the state.
     */
    @Override
    public @Nullable GenericTableImpl getParent() {
        return null;
    }

    @Override
    public @Nullable NamedFamily<GenericIndex> getParentFamily() {
        return null;
    }

    @Override
    public GenericSchema getSchema() {
        return null;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    /**
     * checkModifiable() runs before the assignment, so if it throws, the stored name is left as it
     * was. Every other setter keeps the same order.
     */
    @Override
    public void setName(@NotNull String name) {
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

    /**
     * A null list is stored as an immutable empty list, which keeps getColumnNames non-null. A
     * non-null list is kept by reference, so later changes the caller makes to it show through.
     */
    @Override
    public void setColumnNames(@Nullable List<String> colNames) {
        checkModifiable();
        this.colNames = colNames != null ? colNames : Collections.emptyList();
    }

    @Override
    public @NotNull Set<String> getReverseColNames() {
        return reverseColNames;
    }

    /**
     * Null becomes an immutable empty set, as with the column names, so getReverseColNames never
     * returns null.
     */
    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
        checkModifiable();
        this.reverseColNames = reverseColNames != null ? reverseColNames : Collections.emptySet();
    }

    @Override
    public @NotNull Map<String, String> getColumnOptions() {
        return columnOptions;
    }

    /**
     * Stored as given with no null fallback; unlike the list and set setters, the parameter is
     * declared non-null instead.
     */
    @Override
    public void setColumnOptions(@NotNull Map<String, String> columnOptions) {
        checkModifiable();
        this.columnOptions = columnOptions;
    }

    @Override
    public boolean isUnique() {
        return unique;
    }

    @Override
    public void setUnique(boolean unique) {
        checkModifiable();
        this.unique = unique;
    }

    @Override
    public boolean isClustering() {
        return clustering;
    }

    @Override
    public void setClustering(boolean clustering) {
        checkModifiable();
        this.clustering = clustering;
    }

    @Override
    public boolean isFunctionBased() {
        return functionBased;
    }

    @Override
    public void setFunctionBased(boolean functionBased) {
        checkModifiable();
        this.functionBased = functionBased;
    }

    @Override
    public boolean isAutoCreated() {
        return autoCreated;
    }

    @Override
    public void setAutoCreated(boolean autoCreated) {
        checkModifiable();
        this.autoCreated = autoCreated;
    }

    /**
     * Condition and access method may be null; no empty default is substituted for them.
     */
    @Override
    public @Nullable String getCondition() {
        return condition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
        checkModifiable();
        this.condition = condition;
    }

    @Override
    public @Nullable String getAccessMethod() {
        return accessMethod;
    }

    @Override
    public void setAccessMethod(@Nullable String accessMethod) {
        checkModifiable();
        this.accessMethod = accessMethod;
    }

    @Override
    public boolean isNameQuoted() {
        return nameQuoted;
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
        checkModifiable();
        this.nameQuoted = nameQuoted;
    }

    @Override
    public boolean isNameSurrogate() {
        return nameSurrogate;
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
        checkModifiable();
        this.nameSurrogate = nameSurrogate;
    }

    @Override
    public boolean isOutdated() {
        return outdated;
    }

    @Override
    public void setOutdated(boolean outdated) {
        checkModifiable();
        this.outdated = outdated;
    }

    /**
     * Always the shared META instance, the same object the constructor asserts against.
     */
    @Override
    public @NotNull BasicMetaObject<GenericIndex> getMetaObject() {
        return META;
    }
}
