/*
 * Holds a table partition's own values: name, comment, quoting flags, partition expression,
 * subpartition key and estimated row count. META describes this type and builds instances through
 * the private constructor, and lists subpartition data as its child meta. Every setter calls
 * checkModifiable before assigning. Parent, parent family and schema are all null, and the
 * subpartition family is always empty.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericTablePartition;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.basic.BasicTableSubpartition;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.impl.EmptyFamily;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericTablePartitionData extends AbstractRegularElementData implements GenericTablePartition {
  /**
   * The properties META exposes for a partition; PROPERTY_OUTDATED is listed although no field for
   * it is declared in this class.
   */
  private static final BasicMetaProperty<? super GenericTablePartition,?>[] PROPERTIES = new BasicMetaProperty[]{
    PROPERTY_NAME, PROPERTY_NAME_QUOTED, PROPERTY_NAME_SURROGATE, PROPERTY_COMMENT, PROPERTY_OUTDATED,
    PROPERTY_EXPRESSION, PROPERTY_SUBPARTITION_KEY, PROPERTY_ESTIMATED_COUNT
  };

  /**
   * Binds the PARTITION kind to this interface, the constructor reference as factory, the property
   * list and the subpartition meta as the only child type.
   */
  static final BasicMetaObject<GenericTablePartition> META = new BasicMetaObject<>(
    ObjectKind.PARTITION, GenericTablePartition.class, GenericTablePartitionData::new, PROPERTIES,
    new BasicMetaObject[]{GenericTableSubpartitionData.META}
  );

  private @NotNull String name;
  private @Nullable String comment;
  private boolean nameQuoted;
  private boolean nameSurrogate;
  private @NotNull String expression;
  private @Nullable String subpartitionKey;
  private long estimatedCount;

  private GenericTablePartitionData(@NotNull BasicMetaObject<GenericTablePartition> meta) {
    // Checked only when assertions are enabled; it rejects any meta other than META.
    assert meta == META : "Invalid meta";
    // Defaults: NO_NAME, an empty expression, count 0, both flags false, and null for the nullable
    // strings.
    this.name = ModelConstants.NO_NAME;
    this.comment = null;
    this.nameQuoted = false;
    this.nameSurrogate = false;
    this.expression = "";
    this.estimatedCount = 0;
    this.subpartitionKey = null;
  }

  @Override
  public @Nullable GenericTable getParent() {
    // No parent is kept here, so getTable below also always returns null.
    return null;
  }

  @Override
  public @NotNull BasicMetaObject<?> getMetaObject() {
    return META;
  }

  @Override
  public @Nullable NamedFamily<GenericTablePartition> getParentFamily() {
    return null;
  }

  @Override
  public @Nullable BasicSchema getSchema() {
    return null;
  }

  @Override
  public void setName(@NotNull String name) {
    // checkModifiable runs before the write; if it throws, the field keeps its old value.
    checkModifiable();
    this.name = name;
  }

  @Override
  public @NotNull String getName() {
    return name;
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
  public @Nullable String getComment() {
    return comment;
  }

  @Override
  public void setComment(@Nullable String comment) {
    checkModifiable();
    this.comment = comment;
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
  public @Nullable GenericTable getTable() {
    // Delegates to getParent, which always yields null in this class.
    return getParent();
  }

  @Override
  public @NotNull String getExpression() {
    return expression;
  }

  @Override
  public void setExpression(@NotNull String value) {
    checkModifiable();
    this.expression = value;
  }

  @Override
  public @Nullable String getSubpartitionKey() {
    return subpartitionKey;
  }

  @Override
  public void setSubpartitionKey(@Nullable String subpartitionKey) {
    checkModifiable();
    this.subpartitionKey = subpartitionKey;
  }

  @Override
  public long getEstimatedCount() {
    return estimatedCount;
  }

  @Override
  public void setEstimatedCount(long value) {
    checkModifiable();
    // Any long is stored as given; no range check is applied.
    this.estimatedCount = value;
  }

  @Override
  public @NotNull NamedFamily<? extends BasicTableSubpartition> getSubpartitions() {
    // Always the shared empty family, even though META declares subpartitions as a child kind.
    return EmptyFamily.INSTANCE;
  }
}
