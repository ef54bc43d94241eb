/*
 * Builds H2 EXPLAIN statements and tells callers which EXPLAIN options this dialect accepts:
 * ANALYZE only, with no VERBOSE or JSON output.
 */
package com.obriro.database.dialects.h2.explain;

import com.obriro.database.explain.AbstractExplainPlanProvider;
import com.obriro.database.explain.ExplainPlanProvider;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class H2ExplainPlanProvider extends AbstractExplainPlanProvider {

    public H2ExplainPlanProvider(@NotNull Dbms dbms) {
        super(dbms);
    }

    @Override
    public boolean supportsAnalyze() {
        return true; // H2 supports EXPLAIN ANALYZE
    }

    @Override
    public boolean supportsVerbose() {
        return false; // H2 doesn't support VERBOSE option in EXPLAIN
    }

    @Override
    public boolean supportsJsonFormat() {
        return false; // H2 doesn't support JSON format for EXPLAIN
    }

    @Override
    public @NotNull String generateExplainPlanSql(@NotNull String originalSql, @NotNull ExplainPlanProvider.ExplainPlanOptions options) {
        // Only the analyze flag is read, and every other option is ignored. For example, analyze
        // on with "SELECT 1" yields "EXPLAIN ANALYZE SELECT 1".
        StringBuilder explainSql = new StringBuilder("EXPLAIN ");

        if (options.analyze()) {
            explainSql.append("ANALYZE ");
        }

        // The original SQL is appended as is, with no quoting or trimming.
        explainSql.append(originalSql);

        return explainSql.toString();
    }
}
