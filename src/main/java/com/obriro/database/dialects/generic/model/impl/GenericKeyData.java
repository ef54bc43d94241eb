/*
 * Holds the stored values of a key as a standalone data object with no parent, family or schema:
 * name, comment, column names, index name and flags. Every setter calls checkModifiable() before
 * assigning its field, and the getters return the fields directly. Instances come from the META
 * factory, which the static initializer builds from an array of the properties this object
 * exposes.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericKey;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericKeyData extends AbstractRegularElementData implements GenericKey {
    private @NotNull
    String name;
    private @Nullable
    String comment;
    private @NotNull
    List<String> colNames;
    private @Nullable
    String indexName;
    private boolean primary;
    private boolean deferrable;
    private boolean initiallyDeferred;
    private boolean nameQuoted;
    private boolean nameSurrogate;
    private boolean disabled;
    private boolean outdated;
    /**
     * Describes keys to the model framework. It is assigned in the static block after PROPERTIES
     * because it is built from that array.
     */
    static final BasicMetaObject<GenericKey> META;
    private static final BasicMetaProperty<? super GenericKey, ?>[] PROPERTIES;

    private GenericKeyData(@NotNull BasicMetaObject<GenericKey> meta) {
        // Only META should construct instances; with assertions enabled, passing any other meta
        // object fails here.
        assert meta == META : "Invalid meta";

        // The defaults are a placeholder name, no comment, no columns, no index name and every
        // flag false.
        this.name = ModelConstants.NO_NAME;
        this.comment = null;
        this.colNames = Collections.emptyList();
        this.indexName = null;
        this.primary = false;
        this.deferrable = false;
        this.initiallyDeferred = false;
        this.nameQuoted = false;
        this.nameSurrogate = false;
        this.disabled = false;
        this.outdated = false;
    }

    /**
     * A data object has no place in the model tree, so its parent, family and schema are all null.
     */
    @Override
    @Nullable
    public GenericTableImpl getParent() {
        return null;
    }

    @Override
    @Nullable
    public NamedFamily<GenericKey> getParentFamily() {
        return null;
    }

    @Override
    public GenericSchema getSchema() {
        return null;
    }

    @Override
    @NotNull
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(@NotNull String name) {
        // The modifiability check runs before the assignment, so if it throws, the old value is
        // kept; every setter here keeps this order.
        this.checkModifiable();
        this.name = name;
    }

    @Override
    @Nullable
    public String getComment() {
        return this.comment;
    }

    @Override
    public void setComment(@Nullable String comment) {
        this.checkModifiable();
        this.comment = comment;
    }

    @Override
    @NotNull
    public List<String> getColumnNames() {
        return this.colNames;
    }

    @Override
    public void setColumnNames(@Nullable List<String> colNames) {
        this.checkModifiable();
        // Null is stored as an empty list, so getColumnNames() never returns null. A non-null list
        // is kept by reference, not copied.
        this.colNames = colNames != null ? colNames : Collections.emptyList();
    }

    @Override
    @Nullable
    public String getIndexName() {
        return this.indexName;
    }

    @Override
    public void setIndexName(@Nullable String indexName) {
        this.checkModifiable();
        this.indexName = indexName;
    }

    @Override
    public boolean isPrimary() {
        return this.primary;
    }

    @Override
    public void setPrimary(boolean primary) {
        this.checkModifiable();
        this.primary = primary;
    }

    @Override
    public boolean isDeferrable() {
        return this.deferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
        this.checkModifiable();
        this.deferrable = deferrable;
    }

    @Override
    public boolean isInitiallyDeferred() {
        return this.initiallyDeferred;
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
        this.checkModifiable();
        this.initiallyDeferred = initiallyDeferred;
    }

    @Override
    public boolean isNameQuoted() {
        return this.nameQuoted;
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
        this.checkModifiable();
        this.nameQuoted = nameQuoted;
    }

    @Override
    public boolean isNameSurrogate() {
        return this.nameSurrogate;
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
        this.checkModifiable();
        this.nameSurrogate = nameSurrogate;
    }

    @Override
    public boolean isDisabled() {
        return this.disabled;
    }

    @Override
    public void setDisabled(boolean disabled) {
        this.checkModifiable();
        this.disabled = disabled;
    }

    @Override
    public boolean isOutdated() {
        return this.outdated;
    }

    @Override
    public void setOutdated(boolean outdated) {
        this.checkModifiable();
        this.outdated = outdated;
    }

    @Override
    @NotNull
    public BasicMetaObject<GenericKey> getMetaObject() {
        return META;
    }

    static {
        // The PROPERTY_ constants are not declared in this class, so they come from its
        // supertypes. The array must be filled before META is built on the next line, because META
        // receives it.
        PROPERTIES = new BasicMetaProperty[]{PROPERTY_NAME, PROPERTY_NAME_QUOTED, PROPERTY_NAME_SURROGATE, PROPERTY_COMMENT, PROPERTY_OUTDATED, PROPERTY_PRIMARY, PROPERTY_DEFERRABLE, PROPERTY_INITIALLY_DEFERRED, PROPERTY_DISABLED, PROPERTY_COLUMN_NAMES, PROPERTY_INDEX_NAME};
        // GenericKeyData::new serves as the factory, which is why the private constructor takes
        // the meta object and checks it against META.
        META = new BasicMetaObject<>(ObjectKind.KEY, GenericKey.class, GenericKeyData::new, PROPERTIES, null);
    }
}
