/*
 * Represents one sequence inside a schema, identified by its parent family and an element id, and
 * serves as a leaf with no children or families. The parent schema is the owner of its
 * NamedElementFamily, and the database comes from that schema. Reads of property values go to
 * getDelegate(), except the name, which comes from getNameInternal(). Each setter first compares
 * the new value with the current one and calls the delegate's setter only when they differ, so
 * setting a value that is already there never reaches the delegate.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericSequence;
import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericSequenceImpl extends AbstractRegularElement<GenericSequence>
    implements GenericSequence {
  GenericSequenceImpl(
      final @NotNull ElementFamily<GenericSequenceImpl> parentFamily, final long elementId) {
    // The family and id are handed to AbstractRegularElement, which keeps them; getParentFamily()
    // later returns that stored family.
    super(parentFamily, elementId);
  }

  // DataModel elements related methods

  @NotNull
  @Override
  public ObjectKind getKind() {
    return ObjectKind.SEQUENCE;
  }

  @NotNull
  @Override
  public GenericSchemaImpl getParent() {
    // Casts the family owner, so a family owned by anything other than a GenericSchemaImpl would
    // throw ClassCastException here.
    return (GenericSchemaImpl) getParentFamily().getOwner();
  }

  @NotNull
  @Override
  public NamedElementFamily<GenericSequenceImpl> getParentFamily() {
    // Narrows the stored family to NamedElementFamily; getParent() depends on this cast.
    return (NamedElementFamily<GenericSequenceImpl>) super.getParentFamily();
  }

  @NotNull
  @Override
  public BasicElement getDasParent() {
    return getParent();
  }

  @NotNull
  @Override
  public JBIterable<? extends BasicElement> getChildren() {
    // A sequence has no child elements, so iteration yields nothing.
    return JBIterable.empty();
  }

  @NotNull
  @Override
  public List<? extends Family<? extends BasicElement>> getFamilies() {
    // It also has no families, which fits familyOf below returning null for every kind.
    return Collections.emptyList();
  }

  @Nullable
  @Override
  public ElementFamily<?> familyOf(final @NotNull ObjectKind kind) {
    return null;
  }

  @Override
  public BasicDatabase getDatabase() {
    final BasicElement parent = getParent();
    // Falls back to null when there is no parent; otherwise the schema supplies the database.
    return parent != null ? parent.getDatabase() : null;
  }

  // Meta properties

  @NotNull
  @Override
  public String getName() {
    // The name is read through getNameInternal() rather than the delegate, and setName compares
    // against this value.
    return getNameInternal();
  }

  @Override
  public void setName(final @NotNull String name) {
    // String.equals on the current name: calling setName("SEQ") when the name is already "SEQ"
    // makes no delegate call.
    if (!getName().equals(name)) getDelegate().setName(name);
  }

  @Override
  public @Nullable String getComment() {
    return getDelegate().getComment();
  }

  @Override
  public void setComment(final @Nullable String comment) {
    // Objects.equals treats two nulls as equal, so clearing a comment that is already null does
    // nothing.
    if (!Objects.equals(getComment(), comment)) getDelegate().setComment(comment);
  }

  @Override
  public @NotNull SequenceSpecification getSequenceSpecification() {
    return getDelegate().getSequenceSpecification();
  }

  @Override
  public void setSequenceSpecification(final @NotNull SequenceSpecification sequenceSpecification) {
    // The current specification is annotated non-null, so equals can be called on it directly.
    if (!getSequenceSpecification().equals(sequenceSpecification))
      getDelegate().setSequenceSpecification(sequenceSpecification);
  }

  @Nullable
  @Override
  public BigInteger getStartValue() {
    return getDelegate().getStartValue();
  }

  @Override
  public void setStartValue(final @Nullable BigInteger startValue) {
    // BigInteger.equals compares numeric value, so new BigInteger("10") against a stored
    // BigInteger.TEN skips the write.
    if (!Objects.equals(getStartValue(), startValue)) getDelegate().setStartValue(startValue);
  }

  @Override
  public long getCacheSize() {
    return getDelegate().getCacheSize();
  }

  @Override
  public void setCacheSize(final long cacheSize) {
    // A primitive comparison: setting -1 when the cache size is already -1 skips the delegate.
    if (getCacheSize() != cacheSize) getDelegate().setCacheSize(cacheSize);
  }

  @Override
  public boolean isCycled() {
    return getDelegate().isCycled();
  }

  @Override
  public void setCycled(final boolean cycled) {
    if (isCycled() != cycled) getDelegate().setCycled(cycled);
  }

  @Override
  public boolean isNameQuoted() {
    return getDelegate().isNameQuoted();
  }

  @Override
  public void setNameQuoted(final boolean nameQuoted) {
    if (isNameQuoted() != nameQuoted) getDelegate().setNameQuoted(nameQuoted);
  }

  @Override
  public boolean isNameSurrogate() {
    return getDelegate().isNameSurrogate();
  }

  @Override
  public void setNameSurrogate(final boolean nameSurrogate) {
    if (isNameSurrogate() != nameSurrogate) getDelegate().setNameSurrogate(nameSurrogate);
  }

  @Override
  public boolean isOutdated() {
    return getDelegate().isOutdated();
  }

  @Override
  public void setOutdated(final boolean outdated) {
    if (isOutdated() != outdated) getDelegate().setOutdated(outdated);
  }
}
