package com.obriro.database.explain;

import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractExplainPlanProvider implements ExplainPlanProvider {

    private final Dbms dbms;

    protected AbstractExplainPlanProvider(@NotNull Dbms dbms) {
        this.dbms = dbms;
    }

    @Override
    public @NotNull Dbms getDbms() {
        return dbms;
    }
}
