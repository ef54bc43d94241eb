/*
 * Holds the plain field values of a view column as a standalone record: a name, a comment, an
 * ordinal position, a data type, a default expression and five flags. Every setter calls
 * checkModifiable before it writes. The parent, parent family and schema getters return null,
 * since the record carries no link to a containing view. The static META object ties the column
 * kind, the interface, the property list and the private constructor together.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericView;
import com.obriro.database.dialects.generic.model.GenericViewColumn;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.types.DasType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericViewColumnData extends AbstractRegularElementData implements GenericViewColumn {

    /**
     * Describes this record type. It is built once in the static block below and returned by
     * getMetaObject, and the constructor asserts it was given this same object.
     */
    static final BasicMetaObject<GenericViewColumn> META;
    /**
     * The ten properties passed to META, one for each stored field, in the order META receives
     * them.
     */
    private static final BasicMetaProperty<? super GenericViewColumn, ?>[] PROPERTIES = new BasicMetaProperty[]{
            PROPERTY_NAME,
            PROPERTY_NAME_QUOTED,
            PROPERTY_NAME_SURROGATE,
            PROPERTY_COMMENT,
            PROPERTY_OUTDATED,
            PROPERTY_DAS_TYPE,
            PROPERTY_NOT_NULL,
            PROPERTY_COMPUTED,
            PROPERTY_DEFAULT_EXPRESSION,
            PROPERTY_POSITION
    };

    static {
        // Passing GenericViewColumnData::new as the factory lets META create records even though
        // the constructor is private.
        META = new BasicMetaObject<>(ObjectKind.COLUMN, GenericViewColumn.class, GenericViewColumnData::new, PROPERTIES, null);
    }

    @NotNull
    private String name;
    @Nullable
    private String comment;
    /**
     * Stored as a short, so positions range from -32768 to 32767; setPosition stores any such
     * value without a range check.
     */
    private short position;
    /**
     * Starts as ModelConstants.NO_DAS_TYPE for the same reason that name starts as NO_NAME.
     */
    @NotNull
    private DasType dasType;
    @Nullable
    private String defaultExpression;
    /**
     * All five flags start false in the constructor.
     */
    private boolean notNull;
    private boolean computed;
    private boolean nameQuoted;
    private boolean nameSurrogate;
    private boolean outdated;

    /**
     * The assertion rejects any meta other than META only when the JVM runs with assertions
     * enabled; the argument is otherwise unused.
     */
    private GenericViewColumnData(@NotNull BasicMetaObject<GenericViewColumn> meta) {
        assert meta == META : "Invalid meta";
        this.name = ModelConstants.NO_NAME;
        this.comment = null;
        this.position = 0;
        this.dasType = ModelConstants.NO_DAS_TYPE;
        this.defaultExpression = null;
        this.notNull = false;
        this.computed = false;
        this.nameQuoted = false;
        this.nameSurrogate = false;
        this.outdated = false;
    }

    /**
     * Returns null because the record keeps no reference to a view, so neither the parent nor,
     * below, the parent family or schema can be resolved from it.
     */
    @Override
    @Nullable
    public GenericView getParent() {
        return null;
    }

    @Override
    @Nullable
    public PositionedNamedFamily<GenericViewColumn> getParentFamily() {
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

    /**
     * Like every setter here, it calls checkModifiable first and writes only after that call
     * returns, so if that call throws, the field keeps its old value.
     */
    @Override
    public void setName(@NotNull String name) {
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
    public short getPosition() {
        return this.position;
    }

    @Override
    public void setPosition(short position) {
        this.checkModifiable();
        this.position = position;
    }

    @Override
    @NotNull
    public DasType getDasType() {
        return this.dasType;
    }

    @Override
    public void setDasType(@NotNull DasType dasType) {
        this.checkModifiable();
        this.dasType = dasType;
    }

    @Override
    @Nullable
    public String getDefaultExpression() {
        return this.defaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
        this.checkModifiable();
        this.defaultExpression = defaultExpression;
    }

    @Override
    public boolean isNotNull() {
        return this.notNull;
    }

    @Override
    public void setNotNull(boolean notNull) {
        this.checkModifiable();
        this.notNull = notNull;
    }

    @Override
    public boolean isComputed() {
        return this.computed;
    }

    @Override
    public void setComputed(boolean computed) {
        this.checkModifiable();
        this.computed = computed;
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
    public boolean isOutdated() {
        return this.outdated;
    }

    @Override
    public void setOutdated(boolean outdated) {
        this.checkModifiable();
        this.outdated = outdated;
    }

    /**
     * Returns the shared static META, the same object for every instance.
     */
    @Override
    @NotNull
    public BasicMetaObject<GenericViewColumn> getMetaObject() {
        return META;
    }
}
