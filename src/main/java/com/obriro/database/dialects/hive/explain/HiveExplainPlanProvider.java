/*
 * Builds Hive EXPLAIN statements by prefixing the query, with ANALYZE as the only option; verbose
 * and JSON output are reported as unsupported.
 */
package com.obriro.database.dialects.hive.explain;

import com.obriro.database.explain.AbstractExplainPlanProvider;
import com.obriro.database.explain.ExplainPlanProvider;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class HiveExplainPlanProvider extends AbstractExplainPlanProvider {

    public HiveExplainPlanProvider(@NotNull Dbms dbms) {
        super(dbms);
    }

    @Override
    public boolean supportsAnalyze() {
        return true;
    }

    @Override
    public boolean supportsVerbose() {
        return false;
    }

    @Override
    public boolean supportsJsonFormat() {
        return false;
    }

    @Override
    public @NotNull String generateExplainPlanSql(@NotNull String originalSql, @NotNull ExplainPlanProvider.ExplainPlanOptions options) {
        StringBuilder explainSql = new StringBuilder("EXPLAIN ");
        // ANALYZE goes between EXPLAIN and the query, so with analyze set, SELECT 1 becomes
        // EXPLAIN ANALYZE SELECT 1; no other option is read here.
        if (options.analyze()) explainSql.append("ANALYZE ");
        explainSql.append(originalSql);
        return explainSql.toString();
    }

}
