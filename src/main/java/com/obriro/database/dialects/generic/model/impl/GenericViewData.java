/*
 * Holds the stored property values of a view as plain fields, with defaults set by a private
 * constructor, and describes them to the model through the static META object. META bundles the
 * view object kind, the GenericView interface, a factory that builds instances, the PROPERTIES
 * array and the meta objects of GenericViewColumnData and GenericViewTriggerData. Getters return
 * the fields directly, and all setters but setSource run the inherited checkModifiable() guard
 * before assigning. No parent, schema or children are kept here, so those getters return null or
 * the shared empty family.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTrigger;
import com.obriro.database.dialects.generic.model.GenericView;
import com.obriro.database.dialects.generic.model.GenericViewColumn;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.basic.BasicCheck;
import com.obriro.database.model.basic.BasicForeignKey;
import com.obriro.database.model.basic.BasicIndex;
import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.impl.EmptyFamily;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericViewData extends AbstractRegularElementData implements GenericView {

    @NotNull
    private String name;
    @Nullable
    private String comment;
    @Nullable
    private String source;
    /**
     * Starts as Collections.emptyList(), which is immutable, so a caller that wants to add errors
     * must pass its own list through setErrors.
     */
    @NotNull
    private List<String> errors;
    /**
     * Only valid defaults to true; the other seven flags start false.
     */
    private boolean valid;
    private boolean obfuscated;
    private boolean system;
    private boolean temporary;
    private boolean nameQuoted;
    private boolean nameSurrogate;
    private boolean outdated;
    private boolean materialized;

    /**
     * Reached only through the GenericViewData::new factory held in META; with assertions enabled
     * (-ea), passing any other meta object fails the assert.
     */
    private GenericViewData(@NotNull BasicMetaObject<GenericView> meta) {
        assert meta == META : "Invalid meta";
        name = ModelConstants.NO_NAME;
        comment = null;
        source = null;
        errors = Collections.emptyList();
        valid = true;
        obfuscated = false;
        system = false;
        temporary = false;
        nameQuoted = false;
        nameSurrogate = false;
        outdated = false;
        materialized = false;
    }

    /**
     * Returns null because this holder keeps no link to a schema; getParentFamily and getSchema
     * likewise return null.
     */
    @Nullable
    @Override
    public GenericSchemaImpl getParent() {
        return null;
    }

    @Nullable
    @Override
    public NamedFamily<GenericView> getParentFamily() {
        return null;
    }

    @Override
    public GenericSchema getSchema() {
        return null;
    }

    /**
     * All six child family getters here return the shared EmptyFamily.INSTANCE, since this holder
     * stores no child elements itself.
     */
    @NotNull
    @Override
    public PositionedNamedFamily<GenericViewColumn> getColumns() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<BasicIndex> getIndices() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<BasicKey> getKeys() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<BasicForeignKey> getForeignKeys() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<BasicCheck> getChecks() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<GenericTrigger> getTriggers() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    /**
     * checkModifiable() runs before the assignment, so the field is written only after that
     * inherited guard returns normally.
     */
    @Override
    public void setName(@NotNull String name) {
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

    @Nullable
    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(@Nullable String source) {
        this.source = source;
    }

    /**
     * Returns the stored list itself, so the caller sees the same list instance that setErrors
     * last received.
     */
    @NotNull
    @Override
    public List<String> getErrors() {
        return errors;
    }

    @Override
    public void setErrors(@NotNull List<String> errors) {
        checkModifiable();
        this.errors = errors;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setValid(boolean valid) {
        checkModifiable();
        this.valid = valid;
    }

    @Override
    public boolean isObfuscated() {
        return obfuscated;
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
        checkModifiable();
        this.obfuscated = obfuscated;
    }

    @Override
    public boolean isSystem() {
        return system;
    }

    @Override
    public void setSystem(boolean system) {
        checkModifiable();
        this.system = system;
    }

    @Override
    public boolean isTemporary() {
        return temporary;
    }

    @Override
    public void setTemporary(boolean temporary) {
        checkModifiable();
        this.temporary = temporary;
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

    @Override
    public boolean isMaterialized() {
        return materialized;
    }

    @Override
    public void setMaterialized(boolean materialized) {
        checkModifiable();
        this.materialized = materialized;
    }

    /**
     * Every instance reports the same static META object.
     */
    @NotNull
    @Override
    public BasicMetaObject<GenericView> getMetaObject() {
        return META;
    }

    /**
     * Twelve meta properties, one for each field above; the PROPERTY_ constants are inherited
     * names and are not defined in this class.
     */
    private static final BasicMetaProperty<? super GenericView, ?>[] PROPERTIES = new BasicMetaProperty[]{
        PROPERTY_NAME,
        PROPERTY_NAME_QUOTED,
        PROPERTY_NAME_SURROGATE,
        PROPERTY_COMMENT,
        PROPERTY_OUTDATED,
        PROPERTY_TEMPORARY,
        PROPERTY_SYSTEM,
        PROPERTY_MATERIALIZED,
        PROPERTY_SOURCE,
        PROPERTY_ERRORS,
        PROPERTY_OBFUSCATED,
        PROPERTY_VALID
    };

    /**
     * Declared after PROPERTIES because static initializers run in text order; placed earlier,
     * META would be built with a null property array. The child meta array links this view kind to
     * the column and trigger kinds it may contain.
     */
    static final BasicMetaObject<GenericView> META = new BasicMetaObject<>(ObjectKind.VIEW, GenericView.class, GenericViewData::new, PROPERTIES, new BasicMetaObject[]{
        GenericViewColumnData.META,
        GenericViewTriggerData.META
    });
}
