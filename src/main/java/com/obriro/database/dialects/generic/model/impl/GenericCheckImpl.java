/*
 * Represents a check constraint as an element inside a named family whose owner is a table. It
 * reads every property except the name from getDelegate() and writes changes through it. Most
 * setters first compare the new value with the current one and forward only a real change, so
 * equal writes never reach the delegate. A check has no children or families, and its database and
 * schema come from the owning table.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericCheck;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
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

final class GenericCheckImpl extends AbstractRegularElement<GenericCheck>
    implements GenericCheck {

  /**
   * The family must be a NamedElementFamily, because getParentFamily casts to that type.
   */
  GenericCheckImpl(@NotNull ElementFamily<GenericCheckImpl> parentFamily,
      long elementId) {
    super(parentFamily, elementId);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.CHECK;
  }

  @Override
  public @NotNull GenericTableImpl getParent() {
    // Casts the family owner, so a family owned by anything other than a GenericTableImpl fails
    // here with a ClassCastException.
    return (GenericTableImpl) getParentFamily().getOwner();
  }

  @Override
  public @NotNull NamedElementFamily<GenericCheckImpl> getParentFamily() {
    // Narrows the base class's family to the named kind. An element built with any other family
    // type throws ClassCastException here.
    return (NamedElementFamily<GenericCheckImpl>) super.getParentFamily();
  }

  @Override
  public @NotNull BasicElement getDasParent() {
    return getParent();
  }

  @Override
  public @NotNull JBIterable<? extends BasicElement> getChildren() {
    // A check is a leaf: it has no children and no families, and familyOf returns null for every
    // kind.
    return JBIterable.empty();
  }

  @Override
  public @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  public @Nullable ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
    return null;
  }

  @Override
  public BasicDatabase getDatabase() {
    BasicElement parent = getParent();
    // The database is taken from the owning table.
    return parent != null ? parent.getDatabase() : null;
  }

  @Override
  public @Nullable GenericSchema getSchema() {
    // getTable comes from the base class. A null table gives a null schema rather than an
    // exception.
    GenericTable table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  public @NotNull String getName() {
    return getNameInternal();
  }

  @Override
  public void setName(@NotNull String name) {
    // Compares against getName, which reads getNameInternal, so an equal name is never sent to the
    // delegate.
    if (!getName().equals(name)) {
      getDelegate().setName(name);
    }
  }

  @Override
  public @Nullable String getComment() {
    return getDelegate().getComment();
  }

  @Override
  public void setComment(@Nullable String comment) {
    // Objects.equals treats two nulls as equal, so clearing a comment that is already null does
    // nothing.
    if (!Objects.equals(getComment(), comment)) {
      getDelegate().setComment(comment);
    }
  }

  @Override
  public @NotNull List<String> getColumnNames() {
    return getDelegate().getColumnNames();
  }

  @Override
  public void setColumnNames(@Nullable List<String> colNames) {
    // By operator precedence this reads as (new list non-empty) or (current list non-empty). The
    // write is skipped only when both are null or empty, and equal non-empty lists are still
    // forwarded. For example, current [] with new null is skipped, while current [a] with new null
    // is forwarded as null.
    if (colNames != null && !colNames.isEmpty() || !getColumnNames().isEmpty()) {
      getDelegate().setColumnNames(colNames);
    }
  }

  @Override
  public @Nullable String getPredicate() {
    return getDelegate().getPredicate();
  }

  @Override
  public void setPredicate(@Nullable String predicate) {
    // Uses the same null-aware comparison as setComment.
    if (!Objects.equals(getPredicate(), predicate)) {
      getDelegate().setPredicate(predicate);
    }
  }

  @Override
  public boolean isDeferrable() {
    return getDelegate().isDeferrable();
  }

  @Override
  public void setDeferrable(boolean newValue) {
    // Each boolean setter follows one pattern: it reads the current flag through the delegate and
    // forwards only a different value.
    if (isDeferrable() != newValue) {
      getDelegate().setDeferrable(newValue);
    }
  }

  @Override
  public boolean isInitiallyDeferred() {
    return getDelegate().isInitiallyDeferred();
  }

  @Override
  public void setInitiallyDeferred(boolean newValue) {
    if (isInitiallyDeferred() != newValue) {
      getDelegate().setInitiallyDeferred(newValue);
    }
  }

  @Override
  public boolean isNameQuoted() {
    return getDelegate().isNameQuoted();
  }

  @Override
  public void setNameQuoted(boolean newValue) {
    if (isNameQuoted() != newValue) {
      getDelegate().setNameQuoted(newValue);
    }
  }

  @Override
  public boolean isNameSurrogate() {
    return getDelegate().isNameSurrogate();
  }

  @Override
  public void setNameSurrogate(boolean newValue) {
    if (isNameSurrogate() != newValue) {
      getDelegate().setNameSurrogate(newValue);
    }
  }

  @Override
  public boolean isDisabled() {
    return getDelegate().isDisabled();
  }

  @Override
  public void setDisabled(boolean disabled) {
    if (isDisabled() != disabled) {
      getDelegate().setDisabled(disabled);
    }
  }

  @Override
  public boolean isOutdated() {
    return getDelegate().isOutdated();
  }

  @Override
  public void setOutdated(boolean outdated) {
    // Marking a check as outdated when it already is leaves the delegate untouched.
    if (isOutdated() != outdated) {
      getDelegate().setOutdated(outdated);
    }
  }

}
