package com.obriro.database.model.introspection;

import java.sql.SQLException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An error met while introspecting an element, kept on the element to be shown to the user.
 */
public final class IntrospectionError {
    @NotNull
    private final String description;
    @Nullable
    private final String sqlState;
    private final int errorCode;

    public IntrospectionError(@NotNull String description, @Nullable String sqlState, int errorCode) {
        this.description = description;
        this.sqlState = sqlState;
        this.errorCode = errorCode;
    }

    @NotNull
    public static IntrospectionError of(@NotNull SQLException e) {
        return new IntrospectionError(describe(e), e.getSQLState(), e.getErrorCode());
    }

    @NotNull
    public static IntrospectionError of(@NotNull Exception e) {
        return e instanceof SQLException sql ? of(sql) : new IntrospectionError(describe(e), null, 0);
    }

    @NotNull
    private static String describe(@NotNull Exception e) {
        String message = e.getMessage();
        return message == null || message.isBlank() ? e.getClass().getSimpleName() : message;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntrospectionError that && errorCode == that.errorCode
                && description.equals(that.description) && Objects.equals(sqlState, that.sqlState);
    }

    @Override
    public int hashCode() {
        return Objects.hash(description, sqlState, errorCode);
    }

    @Override
    public String toString() {
        return description;
    }
}
