package com.obriro.database.execution2;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The values bound to the parameters of one statement of an execution, in order.
 */
public final class DatabaseExecutionParameters {
    @NotNull
    private final List<Object> statementParameters;

    public DatabaseExecutionParameters(@NotNull List<Object> statementParameters) {
        this.statementParameters = statementParameters;
    }

    @NotNull
    public List<Object> getStatementParameters() {
        return statementParameters;
    }
}
