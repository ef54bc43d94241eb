/*
 * Holds the plain field values of one subpartition, apart from any model tree: its parent and
 * parent family are always null and its subpartitions family is always empty. The private
 * constructor is reached through the META factory, which passes META in, and it sets non-null
 * defaults. Every setter calls checkModifiable before storing its value, and getters return the
 * fields directly.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericTableSubpartition;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.basic.BasicLikePartition;
import com.obriro.database.model.basic.BasicTableSubpartition;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.impl.EmptyFamily;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericTableSubpartitionData extends AbstractRegularElementData implements GenericTableSubpartition {
  @NotNull private String name;
  @Nullable private String comment;
  private boolean nameQuoted;
  private boolean nameSurrogate;
  private @NotNull String expression;
  private long estimatedCount;
  private @Nullable String subpartitionKey;

  /**
   * Lists the properties the meta object exposes. It must stay declared above META, because static
   * fields initialize in textual order and META reads this array while it is being built.
   */
  private static final BasicMetaProperty<? super GenericTableSubpartition, ?>[] PROPERTIES = new BasicMetaProperty[]{PROPERTY_NAME, PROPERTY_NAME_QUOTED, PROPERTY_NAME_SURROGATE, PROPERTY_COMMENT, PROPERTY_OUTDATED, PROPERTY_EXPRESSION, PROPERTY_SUBPARTITION_KEY, PROPERTY_ESTIMATED_COUNT};
  /**
   * Describes subpartitions as PARTITION elements of GenericTableSubpartition, creates data
   * objects with the private constructor, and lists BasicMetaObject.SELF in its meta array.
   */
  static final BasicMetaObject<GenericTableSubpartition> META = new BasicMetaObject<>(ObjectKind.PARTITION, GenericTableSubpartition.class, GenericTableSubpartitionData::new, PROPERTIES, new BasicMetaObject[]{BasicMetaObject.SELF});

  private GenericTableSubpartitionData(@NotNull BasicMetaObject<GenericTableSubpartition> meta) {
    // Enforced only when assertions are enabled; a factory call with any other meta object fails
    // here.
    assert meta == META: "Invalid meta";

    // The defaults keep the @NotNull name and expression non-null before any setter runs; the
    // nullable fields start as null and the count at zero.
    name = ModelConstants.NO_NAME;
    comment = null;
    nameQuoted = false;
    nameSurrogate = false;
    expression = "";
    estimatedCount = 0;
    subpartitionKey = null;
  }

  @Override
  public @NotNull BasicMetaObject<?> getMetaObject() {
    return META;
  }

  @Override
  public @Nullable BasicLikePartition getParent() {
    return null;
  }

  @Override
  public @Nullable Family<? extends GenericTableSubpartition> getParentFamily() {
    return null;
  }

  @Override
  public @NotNull String getExpression() {
    return expression;
  }

  @Override
  public void setExpression(@NotNull String value) {
    // checkModifiable runs before the assignment, so the field changes only after that check
    // returns; the other setters follow the same order.
    checkModifiable();
    expression = value;
  }

  @Override
  public long getEstimatedCount() {
    return estimatedCount;
  }

  @Override
  public void setEstimatedCount(long value) {
    checkModifiable();
    estimatedCount = value;
  }

  @Override
  public @Nullable String getSubpartitionKey() {
    return subpartitionKey;
  }

  @Override
  public void setSubpartitionKey(@Nullable String value) {
    checkModifiable();
    subpartitionKey = value;
  }

  @Override
  public @NotNull NamedFamily<? extends BasicTableSubpartition> getSubpartitions() {
    // A data object never has children of its own: the shared empty family is returned whatever
    // the state.
    return EmptyFamily.INSTANCE;
  }

  @Override
  public void setName(@NotNull String name) {
    checkModifiable();
    this.name = name;
  }

  @Override
  public @NotNull String getName() {
    return name;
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
  public boolean isNameQuoted() {
    return nameQuoted;
  }

  @Override
  public void setNameQuoted(boolean nameQuoted) {
    checkModifiable();
    this.nameQuoted = nameQuoted;
  }

  @Override
  public void setComment(@Nullable String comment) {
    checkModifiable();
    this.comment = comment;
  }

  @Override
  public @Nullable String getComment() {
    return comment;
  }
}
