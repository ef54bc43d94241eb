/*
 * Top of the MongoDB model: a single-database root whose schemas are databases. The DBMS is fixed
 * to MONGO, and the comment and naming flags have fixed values whose setters are ignored.
 */
package com.obriro.database.dialects.mongo.model;

import com.obriro.database.model.basic.BasicSingleDatabaseRoot;
import com.obriro.database.model.family.NamedFamily;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MongoRoot extends BasicSingleDatabaseRoot {

    @Override
    @NotNull
    NamedFamily<? extends MongoDatabase> getSchemas();

    @Override
    default void setComment(@Nullable String comment) {
    }

    @Override
    default void setNameQuoted(boolean quoted) {
    }

    @Override
    default void setNameSurrogate(boolean nameSurrogate) {
    }

    @Override
    default void setOutdated(boolean outdated) {
    }

    @Override
    default boolean isOutdated() {
        return false;
    }

    /**
     * Unlike the other flags, the root reports a surrogate name, and setNameSurrogate still
     * ignores its argument.
     */
    @Override
    default boolean isNameSurrogate() {
        return true;
    }

    @Override
    default boolean isNameQuoted() {
        return false;
    }

    @Override
    default @NotNull Dbms getDbms() {
        return Dbms.MONGO;
    }

    /**
     * Ignores the argument so that getDbms stays MONGO.
     */
    @Override
    default void setDbms(@NotNull Dbms dbms) {
    }
}
