package com.obriro.database.explain;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the EXPLAIN statement of a DBMS for a given SQL statement.
 */
public interface ExplainPlanProvider {

    DbmsExtension<ExplainPlanProvider> EP = new DbmsExtension<>("com.obriro.database.explainPlan");

    static @Nullable ExplainPlanProvider findByDbms(@Nullable Dbms dbms) {
        return dbms == null ? null : EP.forDbms(dbms);
    }

    @NotNull Dbms getDbms();

    boolean supportsAnalyze();

    boolean supportsVerbose();

    boolean supportsJsonFormat();

    @NotNull String generateExplainPlanSql(@NotNull String originalSql, @NotNull ExplainPlanOptions options);

    /**
     * Options the user chose for the explain plan.
     */
    record ExplainPlanOptions(boolean analyze, boolean verbose, boolean jsonFormat) {
    }
}
