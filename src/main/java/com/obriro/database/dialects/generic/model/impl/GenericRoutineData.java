/*
 * Holds the plain field values of one routine element: its display and routine names, kind,
 * source, comment, argument and return strings, language, package name and flags. The private
 * constructor is reached only through the factory reference stored in META, which pairs the
 * ROUTINE kind with the PROPERTIES list, so instances are built by the meta object. Each setter
 * that stores a field runs checkModifiable before writing it. The record keeps no link to a
 * parent, and parent, parent family and schema all come back null here.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericRoutine;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericRoutineData extends AbstractRegularElementData implements GenericRoutine {
  /**
   * The fifteen property descriptors handed to META; outdated and errors are listed here even
   * though this class declares no field for them.
   */
  private static final BasicMetaProperty<? super GenericRoutine, ?>[] PROPERTIES =
    new BasicMetaProperty[]{PROPERTY_NAME, PROPERTY_NAME_QUOTED, PROPERTY_NAME_SURROGATE, PROPERTY_COMMENT, PROPERTY_OUTDATED,
      PROPERTY_ROUTINE_NAME, PROPERTY_ROUTINE_KIND, PROPERTY_ARGUMENTS_STRING, PROPERTY_RETURN_STRING,
      PROPERTY_PACKAGE_NAME, PROPERTY_LANGUAGE, PROPERTY_SOURCE,
      PROPERTY_ERRORS, PROPERTY_OBFUSCATED, PROPERTY_VALID};
  /**
   * Shared meta object for routine records, built from the kind ROUTINE, the GenericRoutine
   * interface, the constructor reference GenericRoutineData::new as factory, the PROPERTIES list
   * and null as last argument; getMetaObject returns this same instance for every record.
   */
  static final BasicMetaObject<GenericRoutine> META = new BasicMetaObject<>(ObjectKind.ROUTINE, GenericRoutine.class, GenericRoutineData::new, PROPERTIES, null);
  @NotNull
  private String name;
  @NotNull
  private String routineName;
  @NotNull
  private DasRoutine.Kind kind;
  @Nullable
  private String source;
  @Nullable
  private String comment;
  @Nullable
  private String argumentsString;
  @Nullable
  private String returnString;
  @Nullable
  private String language;
  @Nullable
  private String packageName;
  private boolean valid;
  private boolean obfuscated;
  private boolean nameQuoted;
  private boolean nameSurrogate;

  /**
   * Only the factory reference in META can reach this private constructor, and with assertions
   * enabled a record built from any other descriptor fails at once with "Invalid meta".
   */
  private GenericRoutineData(@NotNull BasicMetaObject<GenericRoutine> meta) {
    assert meta == META : "Invalid meta";
    // Starting values: both @NotNull names get ModelConstants.NO_NAME and kind gets NONE, so no
    // non-null field starts null; valid starts true, the other flags start false, and every
    // optional string starts null.
    this.name = ModelConstants.NO_NAME;
    this.routineName = ModelConstants.NO_NAME;
    this.kind = DasRoutine.Kind.NONE;
    this.source = null;
    this.comment = null;
    this.valid = true;
    this.obfuscated = false;
    this.nameQuoted = false;
    this.nameSurrogate = false;
    this.argumentsString = null;
    this.returnString = null;
    this.language = null;
    this.packageName = null;
  }

  /**
   * A record stores no parent reference, so this method, getParentFamily and getSchema all return
   * null.
   */
  @Nullable
  @Override
  public GenericSchema getParent() {
    return null;
  }

  @Nullable
  @Override
  public NamedFamily<GenericRoutine> getParentFamily() {
    return null;
  }

  @Nullable
  @Override
  public GenericSchema getSchema() {
    return null;
  }

  @Nullable
  @Override
  public String getSource() {
    return this.source;
  }

  @Override
  public void setSource(@Nullable String source) {
    // The modifiability check runs before the assignment, so whatever it enforces applies before
    // the stored source changes; every field setter below keeps the same order.
    checkModifiable();
    this.source = source;
  }

  @Override
  @Nullable
  public String getArgumentsString() {
    return this.argumentsString;
  }

  @Override
  public void setArgumentsString(@Nullable String argumentsString) {
    checkModifiable();
    this.argumentsString = argumentsString;
  }

  @Override
  @Nullable
  public String getReturnString() {
    return this.returnString;
  }

  @Override
  public void setReturnString(@Nullable String returnString) {
    checkModifiable();
    this.returnString = returnString;
  }

  @Override
  @NotNull
  public DasRoutine.Kind getRoutineKind() {
    return this.kind;
  }

  @Override
  public void setRoutineKind(@NotNull DasRoutine.Kind kind) {
    checkModifiable();
    this.kind = kind;
  }

  @Override
  @Nullable
  public String getLanguage() {
    return this.language;
  }

  @Override
  public void setLanguage(@Nullable String language) {
    checkModifiable();
    this.language = language;
  }

  @Override
  public void setPackageName(@Nullable String packageName) {
    checkModifiable();
    this.packageName = packageName;
  }

  @Override
  @Nullable
  public String getPackageName() {
    return this.packageName;
  }

  @Override
  @NotNull
  public String getName() {
    return this.name;
  }

  @Override
  public void setName(@NotNull String name) {
    checkModifiable();
    this.name = name;
  }

  @Override
  @NotNull
  public String getRoutineName() {
    return this.routineName;
  }

  @Override
  public void setRoutineName(@NotNull String routineName) {
    checkModifiable();
    this.routineName = routineName;
  }

  @Override
  public boolean isValid() {
    return this.valid;
  }

  @Override
  public void setValid(boolean valid) {
    checkModifiable();
    this.valid = valid;
  }

  @Override
  public boolean isObfuscated() {
    return this.obfuscated;
  }

  @Override
  public void setObfuscated(boolean obfuscated) {
    checkModifiable();
    this.obfuscated = obfuscated;
  }

  @NotNull
  @Override
  public List<String> getErrors() {
    return List.of();
  }

  @Override
  public void setErrors(@NotNull List<String> errors) {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean isNameSurrogate() {
    return this.nameSurrogate;
  }

  @Override
  public void setNameSurrogate(boolean nameSurrogate) {
    checkModifiable();
    this.nameSurrogate = nameSurrogate;
  }

  @Override
  public boolean isNameQuoted() {
    return this.nameQuoted;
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
  @Nullable
  public String getComment() {
    return this.comment;
  }

  @NotNull
  @Override
  public BasicMetaObject<?> getMetaObject() {
    return META;
  }
}
