/*
 * Models a stored routine with its name, kind, package, language, and argument and return text, on
 * top of the source, validity and error data of BasicObjectWithSource. Each field is also
 * published as a meta property built from its getter and setter. The display name is taken from
 * the routine name.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicRoutine extends DasRoutine, BasicObjectWithSource {
    BasicMetaProperty<BasicRoutine, String> PROPERTY_ROUTINE_NAME = new BasicMetaProperty<>("routineName", String.class, BasicRoutine::getRoutineName, BasicRoutine::setRoutineName);
    /**
     * The getter is inherited from a supertype; only the setter is declared in this interface.
     */
    BasicMetaProperty<BasicRoutine, DasRoutine.Kind> PROPERTY_ROUTINE_KIND = new BasicMetaProperty<>("routineKind", DasRoutine.Kind.class, BasicRoutine::getRoutineKind, BasicRoutine::setRoutineKind);
    /**
     * Argument and return signatures are kept as plain nullable strings and are published as meta
     * properties like the other fields.
     */
    BasicMetaProperty<BasicRoutine, String> PROPERTY_ARGUMENTS_STRING = new BasicMetaProperty<>("argumentsString", String.class, BasicRoutine::getArgumentsString, BasicRoutine::setArgumentsString);
    BasicMetaProperty<BasicRoutine, String> PROPERTY_RETURN_STRING = new BasicMetaProperty<>("returnString", String.class, BasicRoutine::getReturnString, BasicRoutine::setReturnString);
    BasicMetaProperty<BasicRoutine, String> PROPERTY_PACKAGE_NAME = new BasicMetaProperty<>("packageName", String.class, BasicRoutine::getPackageName, BasicRoutine::setPackageName);
    BasicMetaProperty<BasicRoutine, String> PROPERTY_LANGUAGE = new BasicMetaProperty<>("language", String.class, BasicRoutine::getLanguage, BasicRoutine::setLanguage);

    @Override
    @NotNull
    default String getDisplayName() {
        // Display text comes from getRoutineName rather than any name inherited from
        // BasicNamedElement.
        return this.getRoutineName();
    }

    @NotNull
    String getRoutineName();
    void setRoutineName(@NotNull String name);

    @Nullable
    @Deprecated
    String getArgumentsString();
    @Deprecated
    void setArgumentsString(@Nullable String v);

    @Nullable
    @Deprecated
    String getReturnString();
    @Deprecated
    void setReturnString(@Nullable String v);

    @Override
    @NotNull
    default Iterable<? extends DasArgument> getArguments() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Nullable
    @Override
    default DasArgument getReturnArgument() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Package name and routine kind are read through getters declared on a supertype, so only
     * their setters appear here.
     */
    void setPackageName(@Nullable String packageName);
    void setRoutineKind(@NotNull DasRoutine.Kind kind);

    /**
     * Language is nullable, so a routine may have no language recorded.
     */
    @Nullable
    String getLanguage();
    void setLanguage(@Nullable String language);
}
