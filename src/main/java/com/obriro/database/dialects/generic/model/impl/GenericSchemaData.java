/*
 * Keeps the stored property values of one schema: its name, comment, name flags, outdated flag and
 * introspection state, error, version and timestamp. The static META object links
 * ObjectKind.SCHEMA and the GenericSchema interface to this class's private constructor, to the
 * PROPERTIES list and to the meta objects of the five child kinds. Every setter calls
 * checkModifiable() before it writes, so writes follow whatever rule the base class enforces. The
 * object keeps no parent, database or children, so the navigation methods return null, the object
 * itself or EmptyFamily.INSTANCE.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericEvent;
import com.obriro.database.dialects.generic.model.GenericRoutine;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericSequence;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericView;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.impl.EmptyFamily;
import com.obriro.database.model.introspection.IntrospectionError;
import com.obriro.database.model.introspection.IntrospectionState;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericSchemaData extends AbstractRegularElementData implements GenericSchema {

    /**
     * Seven meta properties describe a schema here, from name through introspection timestamp;
     * introspection state and introspection error have fields and accessors but are not in this
     * list.
     */
    private static final BasicMetaProperty<? super GenericSchema, ?>[] PROPERTIES
            = new BasicMetaProperty[] {
                    PROPERTY_NAME,
                    PROPERTY_NAME_QUOTED,
                    PROPERTY_NAME_SURROGATE,
                    PROPERTY_COMMENT,
                    PROPERTY_OUTDATED,
                    PROPERTY_INTROSPECTION_VERSION,
                    PROPERTY_INTROSPECTION_TIMESTAMP
            };

    /**
     * GenericSchemaData::new fits the private constructor, which takes this same meta object; the
     * child metas are listed in the order sequence, routine, table, view, event.
     */
    static final BasicMetaObject<GenericSchema> META = new BasicMetaObject<>(ObjectKind.SCHEMA, GenericSchema.class,
            GenericSchemaData::new, PROPERTIES,
            new BasicMetaObject[] {
                    GenericSequenceData.META,
                    GenericRoutineData.META,
                    GenericTableData.META,
                    GenericViewData.META,
                    GenericEventData.META
            }
    );


    /// ////////////////////////
    ///
    /// Fields
    ///
    /// ////////////////////////

    private @NotNull String name;
    /**
     * Comment, timestamp and error are nullable and stay null until set; introspectionError is not
     * touched by the constructor, so it starts as the default null.
     */
    private @Nullable String comment;
    private @Nullable Instant introspectionTimestamp;
    private int introspectionVersion;
    private boolean nameQuoted;
    private boolean nameSurrogate;
    private boolean outdated;
    private @NotNull IntrospectionState introspectionState;
    private @Nullable IntrospectionError introspectionError;

    /**
     * Only META's factory can reach this private constructor; the assert catches any other meta
     * object, but only when assertions are enabled.
     */
    private GenericSchemaData(@NotNull BasicMetaObject<GenericSchema> meta) {
        assert (meta == META) : "Invalid meta";

        // The name starts as the NO_NAME constant rather than null, so getName keeps its @NotNull
        // contract before setName is ever called.
        this.name = ModelConstants.NO_NAME;
        this.comment = null;
        this.introspectionTimestamp = null;
        this.introspectionVersion = 0;
        this.nameQuoted = false;
        this.nameSurrogate = false;
        this.outdated = false;
        // Introspection starts from IntrospectionState.initial() so that the @NotNull state field
        // is never null.
        this.introspectionState = IntrospectionState.initial();
    }

    /// ////////////////////////
    ///
    /// Parent
    ///
    /// ////////////////////////

    @Override
    public @Nullable GenericDatabaseImpl getParent() {
        // No parent link is stored, so walking up from this object gives null here and in
        // getParentFamily and getDatabase.
        return null;
    }

    @Override
    public @Nullable NamedFamily<GenericSchema> getParentFamily() {
        return null;
    }

    /// ////////////////////////
    ///
    /// Dependencies
    ///
    /// ////////////////////////

    @Override
    public GenericDatabase getDatabase() {
        return null;
    }

    @Override
    public GenericSchema getSchema() {
        // A schema is its own schema, so callers that ask any element for its schema stop here.
        return this;
    }

    /// ////////////////////////
    ///
    /// Children
    ///
    /// ////////////////////////

    @Override
    public @NotNull NamedFamily<GenericSequence> getSequences() {
        // Children are not held here; each of the five family getters returns the one shared
        // EmptyFamily.INSTANCE, which the generic return types accept for every element kind.
        return EmptyFamily.INSTANCE;
    }

    @Override
    public @NotNull NamedFamily<GenericTable> getTables() {
        return EmptyFamily.INSTANCE;
    }

    @Override
    public @NotNull NamedFamily<GenericView> getViews() {
        return EmptyFamily.INSTANCE;
    }


    @Override
    public @NotNull NamedFamily<GenericRoutine> getRoutines() {
        return EmptyFamily.INSTANCE;
    }

    @Override
    public @NotNull NamedFamily<GenericEvent> getEvents() {
        return EmptyFamily.INSTANCE;
    }

    /// ////////////////////////
    ///
    /// Properties
    ///
    /// ////////////////////////

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public void setName(@NotNull String name) {
        // Every setter follows this pattern: the modifiability check runs first and the field is
        // assigned only if it returns normally.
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

    /// ////////////////////////
    ///
    /// Introspection
    ///
    /// ////////////////////////

    @Override
    public @NotNull IntrospectionState getIntrospectionState() {
        return introspectionState;
    }

    @Override
    public void setIntrospectionState(@NotNull IntrospectionState value) {
        checkModifiable();
        this.introspectionState = value;
    }

    @Override
    public @Nullable Instant getIntrospectionTimestamp() {
        return introspectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Instant value) {
        checkModifiable();
        this.introspectionTimestamp = value;
    }

    @Override
    public int getIntrospectionVersion() {
        return introspectionVersion;
    }

    @Override
    public void setIntrospectionVersion(int value) {
        checkModifiable();
        this.introspectionVersion = value;
    }

    /// ////////////////////////
    ///
    /// Other
    ///
    /// ////////////////////////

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

    @Override
    public @NotNull BasicMetaObject<GenericSchema> getMetaObject() {
        // All instances share the one static META, so a caller can compare meta objects by
        // reference.
        return META;
    }

    @Override
    public void setIntrospectionError(@Nullable IntrospectionError value) {
        checkModifiable();
        // Like the other setters, the error is guarded by checkModifiable; null clears a stored
        // error.
        this.introspectionError = value;
    }

    @Override
    public @Nullable IntrospectionError getIntrospectionError() {
        return introspectionError;
    }
}
