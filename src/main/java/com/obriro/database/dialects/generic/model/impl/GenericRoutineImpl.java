/*
 * Presents one routine as a model element identified by its family and element id, forwarding
 * routine properties to the object returned by getDelegate. Most reads go straight to that
 * delegate, while most setters first read the current value and call the delegate only when the
 * new value differs, so writing an unchanged value never reaches it. The parent schema is the
 * owner of the named family the routine sits in, and the database is taken from that schema. A
 * routine is a leaf: it reports no children, no families and no family for any kind.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericRoutine;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericRoutineImpl extends AbstractRegularElement<GenericRoutine> implements GenericRoutine {
  /**
   * Package-private, so routine elements are created from inside this package; the family and id
   * go unchanged to AbstractRegularElement.
   */
  GenericRoutineImpl(@NotNull ElementFamily<GenericRoutineImpl> parentFamily, long elementId) {
    super(parentFamily, elementId);
  }

  @NotNull
  @Override
  public ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  @Nullable
  public GenericSchema getParent() {
    // The family owner is cast to GenericSchemaImpl, so an owner of any other type fails with
    // ClassCastException while a null owner passes the cast and yields null; getDasParent and
    // getDatabase both go through this method.
    return (GenericSchemaImpl) this.getParentFamily().getOwner();
  }

  @NotNull
  @Override
  public NamedElementFamily<GenericRoutineImpl> getParentFamily() {
    // Narrows the family kept by the superclass to a NamedElementFamily with a raw cast, giving
    // getParent a typed family to read the owner from.
    return (NamedElementFamily) super.getParentFamily();
  }

  @Override
  @Nullable
  public DasObject getDasParent() {
    return this.getParent();
  }

  @NotNull
  @Override
  public JBIterable<? extends BasicElement> getChildren() {
    // A routine holds no child elements, so children and families are always empty and familyOf
    // returns null for every kind.
    return JBIterable.empty();
  }

  @NotNull
  @Override
  public List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  public BasicDatabase getDatabase() {
    // Null when the routine has no parent schema; otherwise the database comes from that schema.
    BasicElement schema = getParent();
    return schema != null ? schema.getDatabase() : null;
  }

  @NotNull
  @Override
  public String getName() {
    // The name is read through getNameInternal on the superclass rather than from the delegate,
    // yet setName writes to the delegate after comparing against this value.
    return this.getNameInternal();
  }

  @Override
  public void setName(@NotNull String name) {
    // Plain equals suffices because both the current name and the argument are @NotNull; if the
    // name is already "foo", setName("foo") makes no delegate call.
    if (!getName().equals(name)) {
      getDelegate().setName(name);
    }
  }

  @Nullable
  @Override
  public String getComment() {
    return getDelegate().getComment();
  }

  @Override
  public void setComment(@Nullable String comment) {
    // Objects.equals accepts null on either side: clearing a comment that is already null makes no
    // delegate call, while null to "x" or "x" to null does.
    if (!Objects.equals(getComment(), comment)) {
      getDelegate().setComment(comment);
    }
  }

  @Nullable
  @Override
  public ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
    return null;
  }

  @Override
  public boolean isOutdated() {
    return getDelegate().isOutdated();
  }

  @Override
  public void setOutdated(boolean value) {
    if (isOutdated() != value) {
      getDelegate().setOutdated(value);
    }
  }

  @Override
  public boolean isValid() {
    return getDelegate().isValid();
  }

  @Override
  public void setValid(boolean value) {
    if (isValid() != value) {
      getDelegate().setValid(value);
    }
  }

  @Override
  public boolean isObfuscated() {
    return getDelegate().isObfuscated();
  }

  @Override
  public void setObfuscated(boolean obfuscated) {
    if (isObfuscated() != obfuscated) {
      getDelegate().setObfuscated(obfuscated);
    }
  }

  @NotNull
  @Override
  public List<String> getErrors() {
    return getDelegate().getErrors();
  }

  @Override
  public void setErrors(@NotNull List<String> errors) {
    // Only touch the delegate when there is something to set or something to clear
    if ((errors != null && !errors.isEmpty()) || !getErrors().isEmpty()) {
      getDelegate().setErrors(errors);
    }
  }

  @Override
  public boolean isNameSurrogate() {
    return getDelegate().isNameSurrogate();
  }

  @Override
  public void setNameSurrogate(boolean isNameSurrogate) {
    if (isNameSurrogate() != isNameSurrogate) {
      getDelegate().setNameSurrogate(isNameSurrogate);
    }
  }

  @Override
  public boolean isNameQuoted() {
    return getDelegate().isNameQuoted();
  }

  @Override
  public void setNameQuoted(boolean isNameQuoted) {
    if (isNameQuoted() != isNameQuoted) {
      getDelegate().setNameQuoted(isNameQuoted);
    }
  }

  @Override
  @NotNull
  public String getRoutineName() {
    return getDelegate().getRoutineName();
  }

  @Override
  public void setRoutineName(@NotNull String routineName) {
    if (!Objects.equals(getRoutineName(), routineName)) {
      getDelegate().setRoutineName(routineName);
    }
  }

  @Override
  @NotNull
  public DasRoutine.Kind getRoutineKind() {
    return getDelegate().getRoutineKind();
  }

  @Override
  public void setRoutineKind(@NotNull DasRoutine.Kind kind) {
    // Kind is an enum, so identity comparison is exact and an unchanged kind skips the delegate.
    if (getRoutineKind() != kind) {
      getDelegate().setRoutineKind(kind);
    }
  }

  @Override
  public void setPackageName(@Nullable String packageName) {
    if (!Objects.equals(getPackageName(), packageName)) {
      getDelegate().setPackageName(packageName);
    }
  }

  @Override
  @Nullable
  public String getPackageName() {
    return getDelegate().getPackageName();
  }

  @Override
  @Nullable
  public String getSource() {
    return getDelegate().getSource();
  }

  @Override
  public void setSource(@Nullable String source) {
    if (!Objects.equals(getSource(), source)) {
      getDelegate().setSource(source);
    }
  }

  @Override
  @Nullable
  public String getLanguage() {
    return getDelegate().getLanguage();
  }

  @Override
  public void setLanguage(@Nullable String language) {
    if (!Objects.equals(getLanguage(), language)) {
      getDelegate().setLanguage(language);
    }
  }

  @Override
  @Nullable
  public String getArgumentsString() {
    return getDelegate().getArgumentsString();
  }

  @Override
  public void setArgumentsString(@Nullable String argumentsString) {
    if (!Objects.equals(getArgumentsString(), argumentsString)) {
      getDelegate().setArgumentsString(argumentsString);
    }
  }

  @Override
  @Nullable
  public String getReturnString() {
    return getDelegate().getReturnString();
  }

  @Override
  public void setReturnString(@Nullable String returnString) {
    if (!Objects.equals(getReturnString(), returnString)) {
      getDelegate().setReturnString(returnString);
    }
  }
}
