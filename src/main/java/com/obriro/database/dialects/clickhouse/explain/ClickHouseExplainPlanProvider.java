package com.obriro.database.dialects.clickhouse.explain;

import com.obriro.database.explain.AbstractExplainPlanProvider;
import com.obriro.database.explain.ExplainPlanProvider;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

/**
 * ClickHouse-specific implementation of the execution plan provider.
 * 提供ClickHouse执行计划功能的实现。
 *
 */
public class ClickHouseExplainPlanProvider extends AbstractExplainPlanProvider {

    /**
     * 构造函数。
     *
     * @param dbms 数据库管理系统
     */
    public ClickHouseExplainPlanProvider(@NotNull Dbms dbms) {
        super(dbms);
    }

    /**
     * ClickHouse 不支持分析功能。
     *
     * @return 始终为 false
     */
    @Override
    public boolean supportsAnalyze() {
        return false;
    }

    /**
     * ClickHouse 不支持详细信息功能。
     *
     * @return 始终为 false
     */
    @Override
    public boolean supportsVerbose() {
        return false;
    }

    /**
     * ClickHouse 不支持JSON格式功能。
     *
     * @return 始终为 false
     */
    @Override
    public boolean supportsJsonFormat() {
        return false;
    }

    /**
     * The options are ignored, matching the supports methods that all return false, so no ANALYZE,
     * VERBOSE or JSON modifiers are ever added.
     */
    @Override
    public @NotNull String generateExplainPlanSql(@NotNull String originalSql, @NotNull ExplainPlanProvider.ExplainPlanOptions options) {
        StringBuilder explainSql = new StringBuilder("EXPLAIN ");

        // The query is appended unchanged, so "SELECT 1" becomes "EXPLAIN SELECT 1".
        return explainSql.append(originalSql).toString();
    }
}
