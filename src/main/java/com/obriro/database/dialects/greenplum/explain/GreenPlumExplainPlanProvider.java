/*
 * Greenplum explain-plan support that reuses the PostgreSQL provider unchanged, passing the given
 * Dbms straight through.
 */
package com.obriro.database.dialects.greenplum.explain;

import com.obriro.database.dialects.postgresql.explain.PostgresExplainPlanProvider;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class GreenPlumExplainPlanProvider extends PostgresExplainPlanProvider {

    public GreenPlumExplainPlanProvider(@NotNull Dbms dbms) {
        super(dbms);
    }
}
