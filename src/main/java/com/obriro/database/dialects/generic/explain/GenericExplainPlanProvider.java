/*
 * Builds explain plans for databases without a dedicated provider by putting the EXPLAIN keyword
 * in front of the query, and reports analyze, verbose and JSON output as unsupported.
 */
package com.obriro.database.dialects.generic.explain;

import com.obriro.database.explain.AbstractExplainPlanProvider;
import com.obriro.database.explain.ExplainPlanProvider;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class GenericExplainPlanProvider extends AbstractExplainPlanProvider {
    
    public GenericExplainPlanProvider(final @NotNull Dbms dbms) {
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
    
    @Override
    public @NotNull String generateExplainPlanSql(final @NotNull String originalSql, final @NotNull ExplainPlanProvider.ExplainPlanOptions options) {
        // Options are ignored; for example "SELECT 1" becomes "EXPLAIN SELECT 1", with no
        // terminator added.
        return "EXPLAIN " + originalSql;
    }
}
