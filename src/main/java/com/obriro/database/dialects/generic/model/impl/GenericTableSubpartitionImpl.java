/*
 * Exposes one subpartition as a live model element that mirrors the partition wrapper: properties
 * go to and from the delegate, and setters call it only when the value changes. Each subpartition
 * owns its own family of GenericTableSubpartitionImpl, so subpartitions can nest to any depth.
 * getChildren, getFamilies and familyOf all expose that one family. Upward navigation goes through
 * the owner of the parent family, the database is found through that parent, and the schema is
 * always null.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericTableSubpartition;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicLikePartition;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.basic.BasicTableSubpartition;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericTableSubpartitionImpl extends AbstractRegularElement<GenericTableSubpartition> implements GenericTableSubpartition {
  /**
   * Its factory is this class's own constructor, which lets the tree recurse; like the partition's
   * family, it is keyed by ObjectKind.PARTITION.
   */
  private final NamedElementFamily<GenericTableSubpartitionImpl> subpartitions =
    new NamedElementFamily<>(this, ObjectKind.PARTITION, GenericTableSubpartitionImpl::new);

  GenericTableSubpartitionImpl(@NotNull ElementFamily<GenericTableSubpartitionImpl> parentFamily, long elementId) {
    super(parentFamily, elementId);
  }

  @Override
  public @NotNull String getName() {
    return getNameInternal();
  }

  @Override
  public void setName(@NotNull String name) {
    // The comparison goes through getName, which reads getNameInternal, so a rename from "sp1" to
    // "sp1" stops before the delegate.
    if (!getName().equals(name)) getDelegate().setName(name);
  }

  @Override
  public @Nullable String getComment() {
    return getDelegate().getComment();
  }

  @Override
  public void setComment(@Nullable String comment) {
    if (!Objects.equals(getComment(), comment)) getDelegate().setComment(comment);
  }

  @Override
  public boolean isOutdated() {
    return getDelegate().isOutdated();
  }

  @Override
  public void setOutdated(boolean outdated) {
    if (isOutdated() != outdated) getDelegate().setOutdated(outdated);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.PARTITION;
  }

  @Override
  public @Nullable BasicDatabase getDatabase() {
    var parent = getParent();
    // Walks up to the owning element; a null parent gives a null database.
    return parent != null ? parent.getDatabase() : null;
  }

  @Override
  public @Nullable BasicSchema getSchema() {
    // No schema is resolved here, even when the parent could supply one.
    return null;
  }

  @Override
  public @Nullable BasicLikePartition getParent() {
    // The family owner is cast to BasicLikePartition; an owner of any other type throws
    // ClassCastException here.
    return (BasicLikePartition)getParentFamily().getOwner();
  }

  @Override
  public @NotNull NamedElementFamily<GenericTableSubpartitionImpl> getParentFamily() {
    // Narrows the inherited family type with an unchecked cast so getParent can read its owner.
    return (NamedElementFamily<GenericTableSubpartitionImpl>)super.getParentFamily();
  }

  @Override
  public @NotNull JBIterable<? extends BasicElement> getChildren() {
    return JBIterable.from(subpartitions);
  }

  @Override
  public @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.singletonList(subpartitions);
  }

  @Override
  public @NotNull String getExpression() {
    return getDelegate().getExpression();
  }

  @Override
  public void setExpression(@NotNull String value) {
    // With value first, Objects.equals still handles null; an identical expression is not written.
    if (!Objects.equals(value, getExpression())) getDelegate().setExpression(value);
  }

  @Override
  public long getEstimatedCount() {
    return getDelegate().getEstimatedCount();
  }

  @Override
  public void setEstimatedCount(long value) {
    // Equal primitive counts short-circuit, so applying an unchanged estimate again makes no
    // delegate call.
    if (getEstimatedCount() != value) getDelegate().setEstimatedCount(value);
  }

  @Override
  public @Nullable String getSubpartitionKey() {
    return getDelegate().getSubpartitionKey();
  }

  @Override
  public void setSubpartitionKey(@Nullable String value) {
    if (!Objects.equals(value, getSubpartitionKey())) getDelegate().setSubpartitionKey(value);
  }

  @Override
  public @NotNull NamedFamily<? extends BasicTableSubpartition> getSubpartitions() {
    return subpartitions;
  }

  @Override
  public boolean isNameSurrogate() {
    return getDelegate().isNameSurrogate();
  }

  @Override
  public void setNameSurrogate(boolean nameSurrogate) {
    if (isNameSurrogate() != nameSurrogate) getDelegate().setNameSurrogate(nameSurrogate);
  }

  @Override
  public boolean isNameQuoted() {
    return getDelegate().isNameQuoted();
  }

  @Override
  public void setNameQuoted(boolean nameQuoted) {
    if (isNameQuoted() != nameQuoted) {
      getDelegate().setNameQuoted(nameQuoted);
    }
  }

  @Override
  public @Nullable ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
    // Any kind other than PARTITION returns null, since this element owns no other family.
    return ObjectKind.PARTITION == kind ? subpartitions : null;
  }
}
