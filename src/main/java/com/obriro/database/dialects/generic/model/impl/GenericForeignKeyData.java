/*
 * Holds the values of one foreign key in plain fields. META describes it as a FOREIGN_KEY object
 * of type GenericForeignKey that is built through the private constructor and exposes the
 * properties listed in PROPERTIES. A new instance starts with placeholder names, empty column
 * lists, no_action cascade rules and every flag false. Each setter calls checkModifiable() before
 * assigning, and the two column-list setters turn null into an empty list.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericForeignKey;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.model.CascadeRule;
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

final class GenericForeignKeyData extends AbstractRegularElementData implements GenericForeignKey {

    /**
     * Fourteen entries, one per stored attribute. The array is created raw, so its element type is
     * not checked at compile time.
     */
    private static final BasicMetaProperty<? super GenericForeignKey, ?>[] PROPERTIES =
            new BasicMetaProperty[]{
                    PROPERTY_NAME,
                    PROPERTY_NAME_QUOTED,
                    PROPERTY_NAME_SURROGATE,
                    PROPERTY_COMMENT,
                    PROPERTY_OUTDATED,
                    PROPERTY_ON_UPDATE,
                    PROPERTY_ON_DELETE,
                    PROPERTY_DEFERRABLE,
                    PROPERTY_INITIALLY_DEFERRED,
                    PROPERTY_DISABLED,
                    PROPERTY_COLUMN_NAMES,
                    PROPERTY_REF_SCHEMA_NAME,
                    PROPERTY_REF_TABLE_NAME,
                    PROPERTY_REF_COLUMN_NAMES,
            };

    /**
     * Must stay after PROPERTIES: static fields initialize in textual order, so if META were moved
     * above it, META would receive null for the property array.
     */
    static final BasicMetaObject<GenericForeignKey> META =
            new BasicMetaObject<>(
                    ObjectKind.FOREIGN_KEY,
                    GenericForeignKey.class,
                    GenericForeignKeyData::new, PROPERTIES, null);

    @NotNull
    private String name;
    @Nullable
    private String comment;
    /**
     * Never null: the constructor starts it empty, and setColumnNames maps null to an empty list;
     * refColNames follows the same rule.
     */
    @NotNull
    private List<String> colNames;
    @Nullable
    private String refSchemaName;
    /**
     * Starts as ModelConstants.NO_NAME rather than null, while refSchemaName is the one reference
     * part that may stay null.
     */
    @NotNull
    private String refTableName;
    @NotNull
    private List<String> refColNames;
    @NotNull
    private CascadeRule onDelete;
    @NotNull
    private CascadeRule onUpdate;
    private boolean deferrable;
    private boolean initiallyDeferred;
    private boolean nameQuoted;
    private boolean nameSurrogate;
    private boolean disabled;
    private boolean outdated;

    private GenericForeignKeyData(@NotNull BasicMetaObject<GenericForeignKey> meta) {
        super();
        // The meta argument is only checked against META, and that check runs only when assertions
        // are enabled; the value is not stored.
        assert meta == META : "Invalid meta";
        this.name = ModelConstants.NO_NAME;
        this.comment = null;
        this.colNames = Collections.emptyList();
        this.refSchemaName = null;
        this.refTableName = ModelConstants.NO_NAME;
        this.refColNames = Collections.emptyList();
        // Both cascade rules default to no_action, which keeps their non-null declarations true
        // from construction on.
        this.onDelete = CascadeRule.no_action;
        this.onUpdate = CascadeRule.no_action;
        this.deferrable = false;
        this.initiallyDeferred = false;
        this.nameQuoted = false;
        this.nameSurrogate = false;
        this.disabled = false;
        this.outdated = false;
    }

    @Nullable
    @Override
    public GenericTableImpl getParent() {
        // The record stores no parent table, so this method, getParentFamily and getSchema all
        // return null.
        return null;
    }

    @Nullable
    @Override
    public NamedFamily<GenericForeignKey> getParentFamily() {
        return null;
    }

    @Override
    public GenericSchema getSchema() {
        return null;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(@NotNull String name) {
        // If checkModifiable throws, the assignment is skipped and the old name stays in place;
        // every setter below follows the same order.
        checkModifiable();
        this.name = name;
    }

    @Nullable
    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public void setComment(@Nullable String comment) {
        checkModifiable();
        this.comment = comment;
    }

    @NotNull
    @Override
    public List<String> getColumnNames() {
        return colNames;
    }

    @Override
    public void setColumnNames(@Nullable List<String> colNames) {
        checkModifiable();
        // A null list becomes the immutable Collections.emptyList(). A non-null list is stored by
        // reference, so later changes the caller makes to it show through getColumnNames.
        this.colNames = colNames != null ? colNames : Collections.emptyList();
    }

    @Nullable
    @Override
    public String getRefSchemaName() {
        return refSchemaName;
    }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
        checkModifiable();
        this.refSchemaName = refSchemaName;
    }

    @NotNull
    @Override
    public String getRefTableName() {
        return refTableName;
    }

    @Override
    public void setRefTableName(@NotNull String refTableName) {
        checkModifiable();
        this.refTableName = refTableName;
    }

    @NotNull
    @Override
    public List<String> getRefColumnNames() {
        return refColNames;
    }

    @Override
    public void setRefColumnNames(@Nullable List<String> refColNames) {
        checkModifiable();
        // Same null handling as setColumnNames.
        this.refColNames = refColNames != null ? refColNames : Collections.emptyList();
    }

    @Override
    public boolean isDeferrable() {
        return deferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
        checkModifiable();
        this.deferrable = deferrable;
    }

    @Override
    public boolean isInitiallyDeferred() {
        return initiallyDeferred;
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
        checkModifiable();
        // Stored independently of deferrable; nothing here ties the two flags together.
        this.initiallyDeferred = initiallyDeferred;
    }

    @NotNull
    @Override
    public CascadeRule getOnDelete() {
        return onDelete;
    }

    @Override
    public void setOnDelete(@NotNull CascadeRule onDelete) {
        checkModifiable();
        this.onDelete = onDelete;
    }

    @NotNull
    @Override
    public CascadeRule getOnUpdate() {
        return onUpdate;
    }

    @Override
    public void setOnUpdate(@NotNull CascadeRule onUpdate) {
        checkModifiable();
        this.onUpdate = onUpdate;
    }

    @Override
    public boolean isNameQuoted() {
        return nameQuoted;
    }

    @Override
    public void setNameQuoted(boolean quoted) {
        checkModifiable();
        this.nameQuoted = quoted;
    }

    @Override
    public boolean isNameSurrogate() {
        return nameSurrogate;
    }

    @Override
    public void setNameSurrogate(boolean surrogate) {
        checkModifiable();
        this.nameSurrogate = surrogate;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void setDisabled(boolean disabled) {
        checkModifiable();
        this.disabled = disabled;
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

    @NotNull
    @Override
    public BasicMetaObject<GenericForeignKey> getMetaObject() {
        // Always the shared META instance, the same one the constructor checks against.
        return META;
    }

}
