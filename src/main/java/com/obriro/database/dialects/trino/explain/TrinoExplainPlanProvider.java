/*
 * Builds Trino EXPLAIN statements by prefixing the user's SQL. ANALYZE and VERBOSE are advertised
 * as supported and JSON output is not.
 */
package com.obriro.database.dialects.trino.explain;

import com.obriro.database.explain.AbstractExplainPlanProvider;
import com.obriro.database.explain.ExplainPlanProvider;
import com.intellij.database.Dbms;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TrinoExplainPlanProvider extends AbstractExplainPlanProvider {
    public TrinoExplainPlanProvider(@NotNull Dbms dbms) {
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
        return false;
    }

    @Override
    @NotNull
    public String generateExplainPlanSql(@NotNull String originalSql, @NotNull ExplainPlanProvider.ExplainPlanOptions options) {
        final List<String> params = new ArrayList<>();
        // VERBOSE always brings in ANALYZE: analyze=false with verbose=true gives "EXPLAIN ANALYZE
        // VERBOSE <sql>". With neither option set, the result is just "EXPLAIN <sql>".
        if (options.analyze() || options.verbose()) {
            params.add("ANALYZE");
        }
        if (options.verbose()) {
            params.add("VERBOSE");
        }

        return "EXPLAIN " +
                (params.isEmpty() ? "" : String.join(" ", params) + " ") +
                originalSql;
    }
}
