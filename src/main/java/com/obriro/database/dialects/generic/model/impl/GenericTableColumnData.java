/*
 * Holds the stored property values of one table column as a detached data object whose parent,
 * family and schema getters all return null. The static META links the column object kind, the
 * GenericTableColumn interface, the private constructor and the property list. The constructor
 * fills in defaults, and every setter calls checkModifiable before it assigns the field, so a
 * rejected change leaves the old value.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTableColumn;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.types.DasType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericTableColumnData extends AbstractRegularElementData
    implements GenericTableColumn {
  ///////////////////////////////////////////////////////////////////////////
  // Meta information
  private static final BasicMetaProperty<? super GenericTableColumn, ?>[] PROPERTIES =
      new BasicMetaProperty[] {
        PROPERTY_NAME,
        PROPERTY_NAME_QUOTED,
        PROPERTY_NAME_SURROGATE,
        PROPERTY_COMMENT,
        PROPERTY_OUTDATED,
        PROPERTY_DAS_TYPE,
        PROPERTY_NOT_NULL,
        PROPERTY_COMPUTED,
        PROPERTY_AUTO_INCREMENT,
        PROPERTY_SEQUENCE_SPECIFICATION,
        PROPERTY_DEFAULT_EXPRESSION,
        PROPERTY_POSITION,
      };
  /**
   * Uses GenericTableColumnData::new as the factory, and that constructor asserts it receives this
   * very META.
   */
  static final BasicMetaObject<GenericTableColumn> META =
      new BasicMetaObject<>(
          ObjectKind.COLUMN, GenericTableColumn.class, GenericTableColumnData::new, PROPERTIES, null);

  ///////////////////////////////////////////////////////////////////////////
  // Meta properties
  private @NotNull String name;
  private @Nullable String comment;
  /**
   * Starts at 0 and is a short, so positions range from -32768 to 32767; the setter stores any
   * value without a check.
   */
  private short position;
  /**
   * Never null: it starts as ModelConstants.NO_DAS_TYPE, not null.
   */
  private @NotNull DasType dasType;
  /**
   * The default is kept as expression text; null means no default was recorded.
   */
  private @Nullable String defaultExpression;
  /**
   * May be null and starts null, unlike GenericSequenceData, which starts with UNKNOWN.
   */
  private @Nullable SequenceSpecification sequenceSpecification;
  private boolean notNull;
  private boolean computed;
  private boolean nameQuoted;
  private boolean nameSurrogate;
  private boolean outdated;

  ///////////////////////////////////////////////////////////////////////////
  // Interface implementation
  private GenericTableColumnData(final @NotNull BasicMetaObject<GenericTableColumn> meta) {
    // Only checked when assertions are enabled; a meta other than META fails here before any field
    // is set.
    assert meta == META : "Invalid meta";
    // Defaults: no name, no comment, position 0, no type, no default expression, no specification
    // and every flag false.
    name = ModelConstants.NO_NAME;
    comment = null;
    position = 0;
    dasType = ModelConstants.NO_DAS_TYPE;
    defaultExpression = null;
    sequenceSpecification = null;
    notNull = false;
    computed = false;
    nameQuoted = false;
    nameSurrogate = false;
    outdated = false;
  }

  @Nullable
  @Override
  public GenericTableImpl getParent() {
    // No parent link is stored here, so this always returns null.
    return null;
  }

  @Nullable
  @Override
  public PositionedNamedFamily<GenericTableColumn> getParentFamily() {
    // Typed as a positioned family, which matches the position property, but this data object
    // returns null.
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
  public void setName(final @NotNull String name) {
    checkModifiable();
    this.name = name;
  }

  @Override
  public @Nullable String getComment() {
    return comment;
  }

  @Override
  public void setComment(final @Nullable String comment) {
    checkModifiable();
    this.comment = comment;
  }

  @Override
  public short getPosition() {
    return position;
  }

  @Override
  public void setPosition(final short position) {
    checkModifiable();
    // Assigned only after checkModifiable returns, as in every setter here.
    this.position = position;
  }

  @NotNull
  @Override
  public DasType getDasType() {
    return dasType;
  }

  @Override
  public void setDasType(final @NotNull DasType dasType) {
    checkModifiable();
    // The annotation requires a type; to clear it, pass ModelConstants.NO_DAS_TYPE rather than
    // null.
    this.dasType = dasType;
  }

  @Override
  public @Nullable String getDefaultExpression() {
    return defaultExpression;
  }

  @Override
  public void setDefaultExpression(final @Nullable String defaultExpression) {
    checkModifiable();
    this.defaultExpression = defaultExpression;
  }

  @Override
  public @Nullable SequenceSpecification getSequenceSpecification() {
    return sequenceSpecification;
  }

  @Override
  public void setSequenceSpecification(
      final @Nullable SequenceSpecification sequenceSpecification) {
    checkModifiable();
    // Null is accepted and clears any specification set earlier.
    this.sequenceSpecification = sequenceSpecification;
  }

  @Override
  public boolean isNotNull() {
    return notNull;
  }

  @Override
  public void setNotNull(final boolean notNull) {
    checkModifiable();
    this.notNull = notNull;
  }

  @Override
  public boolean isComputed() {
    return computed;
  }

  @Override
  public void setComputed(final boolean computed) {
    checkModifiable();
    this.computed = computed;
  }

  @Override
  public boolean isNameQuoted() {
    return nameQuoted;
  }

  @Override
  public void setNameQuoted(final boolean nameQuoted) {
    checkModifiable();
    this.nameQuoted = nameQuoted;
  }

  @Override
  public boolean isNameSurrogate() {
    return nameSurrogate;
  }

  @Override
  public void setNameSurrogate(final boolean nameSurrogate) {
    checkModifiable();
    this.nameSurrogate = nameSurrogate;
  }

  @Override
  public boolean isOutdated() {
    return outdated;
  }

  @Override
  public void setOutdated(final boolean outdated) {
    checkModifiable();
    this.outdated = outdated;
  }

  @Override
  public @NotNull BasicMetaObject<GenericTableColumn> getMetaObject() {
    // Returns the shared static META for the column kind.
    return META;
  }
}
