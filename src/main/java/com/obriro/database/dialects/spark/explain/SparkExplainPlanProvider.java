/*
 * Builds Spark EXPLAIN statements, and all three option checks report false.
 */
package com.obriro.database.dialects.spark.explain;

import com.obriro.database.explain.AbstractExplainPlanProvider;
import com.obriro.database.explain.ExplainPlanProvider;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class SparkExplainPlanProvider extends AbstractExplainPlanProvider {

    public SparkExplainPlanProvider(@NotNull Dbms dbms) {
        super(dbms);
    }

    @Override
    public boolean supportsAnalyze() {
        return false;
    }

    @Override
    public boolean supportsVerbose() {
        return false;
    }

    @Override
    public boolean supportsJsonFormat() {
        return false;
    }

    @NotNull
    @Override
    public String generateExplainPlanSql(@NotNull String originalSql,
            @NotNull ExplainPlanProvider.ExplainPlanOptions options) {
        // The options argument is ignored, so even an enabled analyze, verbose or JSON flag yields
        // a plain EXPLAIN followed by the query.
        return "EXPLAIN " + originalSql;
    }

}
