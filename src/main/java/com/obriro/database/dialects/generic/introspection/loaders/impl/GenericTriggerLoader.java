/*
 * Lists the triggers on objects of one catalog and schema, optionally narrowed to one table or
 * view, by querying the standard information_schema.triggers view. The rows come sorted by trigger
 * catalog, schema and name, and readNextOrderedRows turns each run of consecutive rows that share
 * that key into one Trigger through createTrigger, so a trigger that fires on several events is
 * reported once. The initialized and hasMoreData flags carry the cursor position from one call to
 * the next.
 */
package com.obriro.database.dialects.generic.introspection.loaders.impl;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.dialects.generic.introspection.loaders.TriggerLoader;
import com.obriro.database.introspection.IntrospectionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericTriggerLoader extends AbstractMultipleRowsLoader<TriggerLoader.Trigger> implements TriggerLoader {

    @NotNull
    protected final String catalog;
    @NotNull
    protected final String schema;
    @Nullable
    protected final String tableOrView;

    /**
     * initialized records that the cursor was moved to its first row, and hasMoreData records
     * whether the cursor now sits on an unread row.
     */
    private boolean initialized;
    private boolean hasMoreData;

    public GenericTriggerLoader(@NotNull final IntrospectionContext<Connection, JdbcDataSource> context, @NotNull final String catalog,
                                @NotNull final String schema, @Nullable final String tableOrView) throws SQLException {
        super(context);

        this.catalog = catalog;
        this.schema = schema;
        this.tableOrView = tableOrView;
    }

    @Override
    public TriggerLoader.Trigger getTrigger() throws SQLException {
        return getCurrent();
    }

    @Override
    protected ResultSet createResultSet() throws SQLException {
        // The event_object_table predicate and its third placeholder appear only when tableOrView
        // is set, so the binds below must follow the same condition.
        final String sql = """
                        SELECT * FROM information_schema.triggers
                        WHERE event_object_catalog = ?
                        AND event_object_schema = ? %s
                        ORDER BY trigger_catalog, trigger_schema, trigger_name
""".formatted(tableOrView == null ? "" : " AND event_object_table = ? ");
        final PreparedStatement preparedStatement = createPreparedStatement(sql);
        preparedStatement.setString(1, catalog);
        preparedStatement.setString(2, schema);
        if (tableOrView != null) {
            preparedStatement.setString(3, tableOrView);
        }

        return preparedStatement.executeQuery();
    }

    @Override
    @Nullable
    protected TriggerLoader.Trigger readNextOrderedRows() throws SQLException {

        final List<Map<String, Object>> result = new ArrayList<>();

        // Only the first call moves to the first row. Later calls begin on the row that ended the
        // previous group, which is already the first row of the next trigger.
        if (!initialized) {
            initialized = true;
            hasMoreData = resultSet.next();
        }

        if (!hasMoreData) {
            return null;
        }

        final String triggerCatalog = resultSet.getString("trigger_catalog");
        final String triggerSchema = resultSet.getString("trigger_schema");
        final String triggerName = resultSet.getString("trigger_name");
        // The current row always belongs to the group, and rows are added until the key changes or
        // the rows run out; Objects.equals lets null catalogs or schemas compare equal. For rows
        // (c, s, t1, INSERT), (c, s, t1, UPDATE), (c, s, t2, DELETE), the first call yields t1
        // with [INSERT, UPDATE] and stops on the t2 row, the second yields t2 with [DELETE], and
        // the third returns null.
        do {
            final Map<String, Object> map = BasicRowProcessor.instance().toMap(resultSet);
            result.add(map);

            hasMoreData = resultSet.next();
        } while (hasMoreData
                && Objects.equals(triggerCatalog, resultSet.getString("trigger_catalog"))
                && Objects.equals(triggerSchema, resultSet.getString("trigger_schema"))
                && Objects.equals(triggerName, resultSet.getString("trigger_name")));
        return createTrigger(result);
    }

    @Nullable
    protected TriggerLoader.Trigger createTrigger(List<Map<String, Object>> triggerRows) {
        if (triggerRows.isEmpty()) {
            // nothing to do...
            return null;
        }

        final TriggerLoader.Trigger t = new TriggerLoader.Trigger();
        t.setEventManipulation(triggerRows.stream()
                .map(m -> (String) m.get("event_manipulation"))
                .toList());

        // Every field except event_manipulation is taken from the first row of the group only.
        final Map<String, Object> row = triggerRows.getFirst();

        t.setCatalog((String) row.get("trigger_catalog"));
        t.setSchema((String) row.get("trigger_schema"));
        t.setName((String) row.get("trigger_name"));

        t.setTableOrView((String) row.get("event_object_table"));
        t.setCondition((String) row.get("action_condition"));
        t.setActionOrientation((String) row.get("action_orientation"));
        t.setActionTiming((String) row.get("action_timing"));

        // Carriage-return line feeds become plain line feeds, and a null statement leaves the
        // source unset.
        final String source = (String) row.get("action_statement");
        if (source != null) {
            t.setSource(source.replace("\r\n", "\n"));
        }
        return t;
    }
}
