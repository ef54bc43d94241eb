/*
 * Holds a table's own properties and nothing else: it has no parent, schema or child elements,
 * every family getter returns EmptyFamily.INSTANCE, and every parent accessor returns null. META
 * ties the GenericTable kind to this class's constructor, to the PROPERTIES list and to the meta
 * objects of the column, index, key, foreign key, check, trigger and partition data classes. Each
 * setter calls checkModifiable() before it assigns, so the check runs ahead of every write. Unlike
 * the column element, the setters do not compare old and new values, so even an unchanged value
 * goes through the check.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericCheck;
import com.obriro.database.dialects.generic.model.GenericForeignKey;
import com.obriro.database.dialects.generic.model.GenericIndex;
import com.obriro.database.dialects.generic.model.GenericKey;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericTableColumn;
import com.obriro.database.dialects.generic.model.GenericTablePartition;
import com.obriro.database.dialects.generic.model.GenericTrigger;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.impl.EmptyFamily;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericTableData extends AbstractRegularElementData implements GenericTable {

    // must be initialized before META, which reads it
    private static final BasicMetaProperty<? super GenericTable, ?>[] PROPERTIES = new BasicMetaProperty[]{
            PROPERTY_NAME, PROPERTY_NAME_QUOTED, PROPERTY_NAME_SURROGATE, PROPERTY_COMMENT, PROPERTY_OUTDATED,
            PROPERTY_TEMPORARY, PROPERTY_SYSTEM, PROPERTY_EXTRA_DDL, PROPERTY_PARTITION_KEY, PROPERTY_PARTITIONS_DDL};

    /**
     * GenericTableData::new matches the private constructor that takes the meta object, and the
     * second array lists the child kinds' meta objects in the order column, index, key, foreign
     * key, check, trigger, partition.
     */
    static final BasicMetaObject<GenericTable> META = new BasicMetaObject<GenericTable>(ObjectKind.TABLE, GenericTable.class, GenericTableData::new, PROPERTIES, new BasicMetaObject[]{
            GenericTableColumnData.META, GenericIndexData.META, GenericKeyData.META, GenericForeignKeyData.META, GenericCheckData.META, GenericTableTriggerData.META, GenericTablePartitionData.META});

    @NotNull private String name;
    @Nullable private String comment;

    /**
     * The constructor does not assign extraDdl, so it starts at the Java field default of null,
     * the same as the other nullable strings.
     */
    @Nullable private String extraDdl;
    @Nullable private String partitionKey;
    @Nullable private String partitionsDdl;

    private boolean temporary;
    private boolean system;

    private boolean nameQuoted;
    private boolean nameSurrogate;
    private boolean outdated;

    private GenericTableData(@NotNull BasicMetaObject<GenericTable> meta) {
        // Only the shared META may build instances; the assertion is checked only when assertions
        // are enabled with -ea.
        assert meta == META : "Invalid meta";
        name = ModelConstants.NO_NAME;
        comment = null;

        partitionKey = null;
        partitionsDdl = null;

        temporary = false;
        system = false;

        nameQuoted = false;
        nameSurrogate = false;
        outdated = false;
    }

    @Nullable
    @Override
    public GenericSchemaImpl getParent() {
        // A detached data object has no place in the model, so the parent, parent family and
        // schema are all null.
        return null;
    }

    @Nullable
    @Override
    public NamedFamily<GenericTable> getParentFamily() {
        return null;
    }

    @Nullable
    @Override
    public GenericSchema getSchema() {
        return null;
    }

    @NotNull
    @Override
    public PositionedNamedFamily<GenericTableColumn> getColumns() {
        // One shared raw EmptyFamily instance serves every child family type, so each of these
        // getters returns the same empty object.
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<GenericIndex> getIndices() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<GenericKey> getKeys() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<GenericForeignKey> getForeignKeys() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<GenericCheck> getChecks() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<GenericTrigger> getTriggers() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<? extends GenericTablePartition> getPartitions() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(@NotNull String value) {
        // checkModifiable() runs before the assignment, so if it throws, the field keeps its old
        // value.
        checkModifiable();
        this.name = value;
    }

    @Nullable
    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public void setComment(@Nullable String value) {
        checkModifiable();
        this.comment = value;
    }

    @Nullable
    @Override
    public String getExtraDdl() {
        return extraDdl;
    }

    @Override
    public void setExtraDdl(@Nullable String value) {
        checkModifiable();
        this.extraDdl = value;
    }

    @Nullable
    @Override
    public String getPartitionKey() {
        return partitionKey;
    }

    @Override
    public void setPartitionKey(@Nullable String value) {
        checkModifiable();
        this.partitionKey = value;
    }

    @Nullable
    @Override
    public String getPartitionsDdl() {
        return partitionsDdl;
    }

    @Override
    public void setPartitionsDdl(@Nullable String value) {
        checkModifiable();
        this.partitionsDdl = value;
    }

    @Override
    public boolean isTemporary() {
        return temporary;
    }

    @Override
    public void setTemporary(boolean value) {
        // Like every setter here, this writes even when the flag already holds the value, after
        // the same modifiability check.
        checkModifiable();
        this.temporary = value;
    }

    @Override
    public boolean isSystem() {
        return system;
    }

    @Override
    public void setSystem(boolean value) {
        checkModifiable();
        this.system = value;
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

    @NotNull
    @Override
    public BasicMetaObject<GenericTable> getMetaObject() {
        // Returns the same META instance that the constructor asserts it was given.
        return META;
    }

}
