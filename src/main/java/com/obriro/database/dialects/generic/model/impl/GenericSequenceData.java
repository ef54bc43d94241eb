/*
 * Holds the stored property values of one sequence as a detached data object that knows no parent,
 * family or schema, so those three getters return null. The static META ties the sequence object
 * kind, the GenericSequence interface, the private constructor and the property list together, and
 * is the only meta the constructor accepts. Every setter calls checkModifiable before it assigns,
 * and the constructor fills in defaults first. GenericSequenceImpl reads and writes these same
 * properties through its getDelegate().
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericSequence;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericSequenceData extends AbstractRegularElementData implements GenericSequence {
  ///////////////////////////////////////////////////////////////////////////
  // Meta information
  private static final BasicMetaProperty<? super GenericSequence, ?>[] PROPERTIES =
      new BasicMetaProperty[] {
        PROPERTY_NAME,
        PROPERTY_NAME_QUOTED,
        PROPERTY_NAME_SURROGATE,
        PROPERTY_COMMENT,
        PROPERTY_OUTDATED,
        PROPERTY_SEQUENCE_SPECIFICATION,
        PROPERTY_START_VALUE,
        PROPERTY_CACHE_SIZE,
        PROPERTY_CYCLED,
      };
  /**
   * Built from the constructor reference GenericSequenceData::new and the nine PROPERTIES entries,
   * so new instances come from this meta object. The last argument is passed as null.
   */
  static final BasicMetaObject<GenericSequence> META =
      new BasicMetaObject<>(
          ObjectKind.SEQUENCE, GenericSequence.class, GenericSequenceData::new, PROPERTIES, null);

  ///////////////////////////////////////////////////////////////////////////
  // Meta properties
  private @NotNull String name;
  private @Nullable String comment;
  /**
   * Never null: it starts as SequenceSpecification.UNKNOWN, unlike the nullable specification kept
   * for a table column.
   */
  private @NotNull SequenceSpecification sequenceSpecification;
  /**
   * Null until set; any BigInteger is accepted, and BigInteger is immutable, so the stored
   * reference cannot change under this object.
   */
  private @Nullable BigInteger startValue;
  /**
   * Starts at -1 in the constructor, not 0; setCacheSize stores any long without a range check.
   */
  private long cacheSize;
  private boolean cycled;
  private boolean nameQuoted;
  private boolean nameSurrogate;
  private boolean outdated;

  ///////////////////////////////////////////////////////////////////////////
  // Interface implementation
  private GenericSequenceData(final @NotNull BasicMetaObject<GenericSequence> meta) {
    // Only checked when assertions are enabled; the constructor is private, so the META factory
    // reference is the expected caller.
    assert meta == META : "Invalid meta";
    // Defaults for a fresh instance: no name, no comment, an unknown specification, no start
    // value, a cache size of -1 and every flag false.
    name = ModelConstants.NO_NAME;
    comment = null;
    sequenceSpecification = SequenceSpecification.UNKNOWN;
    startValue = null;
    cacheSize = -1;
    cycled = false;
    nameQuoted = false;
    nameSurrogate = false;
    outdated = false;
  }

  @Nullable
  @Override
  public GenericSchemaImpl getParent() {
    // The data object keeps no link to its schema; GenericSequenceImpl finds the parent through
    // its family owner instead.
    return null;
  }

  @Nullable
  @Override
  public NamedFamily<GenericSequence> getParentFamily() {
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
    // The check comes before the assignment, so if checkModifiable throws, the old name stays in
    // place; every setter below follows the same order.
    checkModifiable();
    this.name = name;
  }

  @Nullable
  @Override
  public String getComment() {
    return comment;
  }

  @Override
  public void setComment(final @Nullable String comment) {
    checkModifiable();
    this.comment = comment;
  }

  @NotNull
  @Override
  public SequenceSpecification getSequenceSpecification() {
    return sequenceSpecification;
  }

  @Override
  public void setSequenceSpecification(final @NotNull SequenceSpecification sequenceSpecification) {
    checkModifiable();
    this.sequenceSpecification = sequenceSpecification;
  }

  @Nullable
  @Override
  public BigInteger getStartValue() {
    return startValue;
  }

  @Override
  public void setStartValue(final @Nullable BigInteger startValue) {
    checkModifiable();
    // Null is allowed and clears any start value set earlier.
    this.startValue = startValue;
  }

  @Override
  public long getCacheSize() {
    return cacheSize;
  }

  @Override
  public void setCacheSize(final long cacheSize) {
    checkModifiable();
    // Negative values, including the default -1, are stored as given.
    this.cacheSize = cacheSize;
  }

  @Override
  public boolean isCycled() {
    return cycled;
  }

  @Override
  public void setCycled(final boolean cycled) {
    checkModifiable();
    this.cycled = cycled;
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
  public @NotNull BasicMetaObject<GenericSequence> getMetaObject() {
    // Returns the shared static META, so all instances of this class report the same meta object.
    return META;
  }
}
