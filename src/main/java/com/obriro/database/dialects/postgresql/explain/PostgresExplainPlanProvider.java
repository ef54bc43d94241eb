/*
 * Builds PostgreSQL EXPLAIN statements and reports support for ANALYZE, VERBOSE and JSON output,
 * placing each enabled option in a parenthesized list before the query.
 */
package com.obriro.database.dialects.postgresql.explain;

import com.obriro.database.explain.AbstractExplainPlanProvider;
import com.obriro.database.explain.ExplainPlanProvider;
import com.intellij.database.Dbms;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PostgresExplainPlanProvider extends AbstractExplainPlanProvider {

    public PostgresExplainPlanProvider(@NotNull Dbms dbms) {
        super(dbms);
    }

    @Override
    public boolean supportsAnalyze() {
        return true;
    }

    @Override
    public boolean supportsVerbose() {
        return true;
    }

    @Override
    public boolean supportsJsonFormat() {
        return true;
    }

    @NotNull
    @Override
    public String generateExplainPlanSql(@NotNull String originalSql,
            @NotNull ExplainPlanProvider.ExplainPlanOptions options) {
        // Options are added in a fixed order, ANALYZE, then VERBOSE, then FORMAT JSON, whatever
        // order they were set in.
        List<String> params = new ArrayList<>();
        if (options.analyze()) {
            params.add("ANALYZE");
        }
        if (options.verbose()) {
            params.add("VERBOSE");
        }
        if (options.jsonFormat()) {
            params.add("FORMAT JSON");
        }

        // With analyze and jsonFormat set, SELECT 1 becomes EXPLAIN (ANALYZE, FORMAT JSON) SELECT
        // 1, while with no options the parentheses are left out and the result is EXPLAIN SELECT
        // 1.
        return "EXPLAIN " + (params.isEmpty() ? "" : "(" + String.join(", ", params) + ") ") + originalSql;
    }

}
