/*
 * Loads the primary, foreign or unique keys of one catalog and schema, optionally for one table,
 * and yields one Key per next() call. Primary and foreign keys come from JDBC DatabaseMetaData,
 * and unique keys come from an information_schema query. Rows are read in result-set order and
 * grouped while a NextRowChecker sees the same table, or for unique keys the same key name.
 * Foreign-key groups are split again by referencing table and FK name, and the extra groups wait
 * in pendingKeys. Each group is sorted by KEY_SEQ and built into a PrimaryKey, ForeignKey or
 * UniqueKey.
 */
package com.obriro.database.dialects.generic.introspection.loaders.impl;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.dialects.generic.introspection.loaders.KeyLoader;
import com.obriro.database.introspection.IntrospectionContext;
import com.obriro.database.model.CascadeRule;
import com.intellij.openapi.diagnostic.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.lang3.ObjectUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericKeyLoader extends AbstractMultipleRowsLoader<KeyLoader.Key> implements KeyLoader {
    private static final Logger LOG = Logger.getInstance(GenericKeyLoader.class);

    /**
     * The %s slot gets either a table-name predicate or nothing, so the query binds three or two
     * parameters. Ordering by catalog, schema, table, key name and position keeps each key's rows
     * adjacent, which the grouping in loadOneKey needs.
     */
    public static final String UNIQUE_KEYS_QUERY_TEMPLATE =
        """
        SELECT
          con.table_catalog as TABLE_CAT,
          con.table_schema as TABLE_SCHEM,
          con.table_name as TABLE_NAME,
          con.constraint_name as KEY_NAME,
          col.ordinal_position as KEY_SEQ,
          col.column_name,
          con.constraint_type,
          con.is_deferrable,
          con.initially_deferred
          FROM information_schema.table_constraints con
            JOIN information_schema.key_column_usage col
              ON con.constraint_catalog = col.constraint_catalog
                and con.constraint_schema = col.constraint_schema
                and con.constraint_name = col.constraint_name
                and con.table_catalog = col.table_catalog
                and con.table_schema = col.table_schema
                and con.table_name = col.table_name
          WHERE con.table_catalog = ?
            AND con.table_schema = ?
            %s /* placeholder for con.table_name */
            AND con.constraint_type = 'UNIQUE'
          order by 1, 2, 3, 4, 5
        """;

    protected final @NotNull KeyType keyType;

    private final @NotNull String catalogName;
    protected final @NotNull String schemaName;
    /**
     * When null, the unique-key query gets no table predicate and only two parameters are bound.
     */
    protected final @Nullable String tableName;

    /**
     * Set once the cursor has been moved onto the first row; hasMoreData then tells whether the
     * cursor stands on a row not yet collected.
     */
    private boolean initialized;
    private boolean hasMoreData;
    /**
     * Foreign-key groups already read from the result set but not yet returned, in the order they
     * were first seen.
     */
    private final Deque<List<Map<String, Object>>> pendingKeys = new ArrayDeque<>();

    public GenericKeyLoader(final @NotNull KeyType keyType, final @NotNull IntrospectionContext<Connection, JdbcDataSource> context, final @NotNull String catalogName, final @NotNull String schemaName, @Nullable String tableName) throws SQLException {
        super(context);

        this.keyType = keyType;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    @Override
    protected ResultSet createResultSet() throws SQLException {
        return switch (keyType) {
            case PRIMARY_KEY -> context.getConnection().getMetaData().getPrimaryKeys(catalogName, schemaName, tableName);
            case FOREIGN_KEY -> context.getConnection().getMetaData().getImportedKeys(catalogName, schemaName, tableName);
            case UNIQUE_KEY -> {
                // With tableName "orders", the predicate is inserted and "orders" is bound as the
                // third parameter; with null, only catalog and schema are bound.
                final String sql = UNIQUE_KEYS_QUERY_TEMPLATE.formatted(tableName != null ? " AND con.table_name = ? " : "");
                PreparedStatement ps = createPreparedStatement(sql);
                ps.setString(1, this.catalogName);
                ps.setString(2, this.schemaName);
                if (tableName != null) {
                    ps.setString(3, this.tableName);
                }
                ps.closeOnCompletion();
                yield ps.executeQuery();
            }
        };
    }

    @Override
    protected @Nullable Key readNextOrderedRows() throws SQLException {
        // Queued groups are served first without touching the cursor, so rows already consumed for
        // them are not lost.
        if (!pendingKeys.isEmpty()) {
            return processData(keyType, pendingKeys.poll());
        }
        NextRowChecker checker;
        switch (keyType) {
            case PRIMARY_KEY -> checker = new NextRowChecker("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME");
            // getImportedKeys orders rows by the referenced table and then KEY_SEQ, so foreign
            // keys are first grouped by that referenced table and separated afterwards.
            case FOREIGN_KEY -> checker = new NextRowChecker("PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME");
            case UNIQUE_KEY -> checker = new NextRowChecker("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "KEY_NAME");
            default -> throw new MatchException(null, null);
        }
        NextRowChecker rowChecker = checker;
        List<Map<String, Object>> rows = loadOneKey(rowChecker);

        // An empty list means the cursor has run out, and null tells next() to stop.
        if (rows.isEmpty()) {
            return null;
        }
        if (keyType == KeyType.FOREIGN_KEY) {
            // Example: fk_a over (a1, a2) and fk_b over (b1), both from one table to the same
            // referenced table, come back as fk_a seq 1, fk_b seq 1, fk_a seq 2. The split gives
            // [fk_a 1, fk_a 2] and [fk_b 1]; the first is returned now and the second is queued.
            pendingKeys.addAll(splitByForeignKey(rows));
            rows = pendingKeys.poll();
        }
        Key k = processData(keyType, rows);
        LOG.debug("----- " + k);
        return k;
    }

    protected List<Map<String, Object>> loadOneKey(NextRowChecker checker) throws SQLException {
        List<Map<String, Object>> result = new ArrayList<>();
        // move to the first row on the first call only
        if (!initialized) {
            initialized = true;
            hasMoreData = resultSet.next();
        }
        if (!hasMoreData) {
            return Collections.emptyList();
        }
        // remember the key of the current row
        checker.init();
        // collect rows while they belong to the same key
        do {
            // BasicRowProcessor.toMap gives a case-insensitive map keyed by column label, so
            // lookups such as "KEY_SEQ" and "initially_deferred" match whatever case the driver
            // reports.
            Map<String, Object> map = BasicRowProcessor.instance().toMap(resultSet);
            result.add(map);
            // The loop exits with the cursor already on the first row of the next key, and the
            // next call's init() reads that row.
            hasMoreData = resultSet.next();
        } while (hasMoreData && checker.nextRowAcceptedForKey());
        return result;
    }

    @SuppressWarnings({"MismatchedReadAndWriteOfArray", "FieldCanBeLocal"})
    public class NextRowChecker {
        private final String tableCatColName;
        private final String tableSchemaColName;
        private final String tableNameColName;
        private final String uniqueKeyNameColName;

        private String tableCat;
        private String tableSchema;
        private String tableName;
        private String uniqueKeyName;


        // Without a key-name column, only catalog, schema and table decide whether a row continues
        // the key.
        public NextRowChecker(final String tableCatColName, final String tableSchemaColName, final String tableNameColName) {
            this(tableCatColName, tableSchemaColName, tableNameColName, null);
        }

        public NextRowChecker(final String tableCatColName, final String tableSchemaColName, final String tableNameColName, final String uniqueKeyNameColName) {
            this.tableCatColName = tableCatColName;
            this.tableSchemaColName = tableSchemaColName;
            this.tableNameColName = tableNameColName;
            this.uniqueKeyNameColName = uniqueKeyNameColName;
        }

        public void init() throws SQLException {
            this.tableCat = resultSet.getString(this.tableCatColName);
            this.tableSchema = resultSet.getString(this.tableSchemaColName);
            this.tableName = resultSet.getString(this.tableNameColName);
            if (this.uniqueKeyNameColName != null) {
                this.uniqueKeyName = resultSet.getString(this.uniqueKeyNameColName);
            }
        }

        public boolean nextRowAcceptedForKey() throws SQLException {
            // Objects.equals lets null catalogs or schemas match each other, which drivers
            // commonly report.
            return Objects.equals(tableCat, resultSet.getString(tableCatColName)) &&
                    Objects.equals(tableSchema, resultSet.getString(tableSchemaColName)) &&
                    Objects.equals(tableName, resultSet.getString(tableNameColName)) &&
                    (uniqueKeyNameColName == null ||  Objects.equals(uniqueKeyName, resultSet.getString(uniqueKeyNameColName)));
        }
    }

    /**
     * Groups by referencing catalog, schema, table and FK name. Arrays.asList compares element by
     * element and accepts nulls, and LinkedHashMap keeps the groups in first-seen order.
     */
    private static List<List<Map<String, Object>>> splitByForeignKey(final List<Map<String, Object>> rows) {
        Map<List<Object>, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            List<Object> id = Arrays.asList(row.get("FKTABLE_CAT"), row.get("FKTABLE_SCHEM"), row.get("FKTABLE_NAME"), row.get("FK_NAME"));
            groups.computeIfAbsent(id, x -> new ArrayList<>()).add(row);
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Returns null for a null or empty group, which ends the iteration when it is the result of
     * readNextOrderedRows.
     */
    private Key processData(final KeyType kType, final List<Map<String, Object>> rawRes) {
        if (rawRes == null || rawRes.isEmpty()) {
            return null;
        }

        // Every row of a group shares the table and key names, so the first row supplies them.
        Map<String, Object> r = rawRes.getFirst();
        List<String> columns = new ArrayList<>();
        List<String> fkColumns = new ArrayList<>();
        // getPrimaryKeys rows are ordered by column name, so sorting by KEY_SEQ restores the key's
        // column order. Rows without a numeric KEY_SEQ sort first as -1, and the stable sort keeps
        // their read order.
        rawRes.stream().sorted(Comparator.comparingLong(v -> {
            Object value = v.get("KEY_SEQ");
            return value instanceof Number numb ? numb.longValue() : -1;
        })).forEach(v -> {
            if (kType == KeyType.FOREIGN_KEY) {
                // For foreign keys, columns holds the referencing columns and fkColumns the
                // referenced ones, pairwise by position.
                columns.add((String) v.get("FKCOLUMN_NAME"));  // fk
                fkColumns.add((String) v.get("PKCOLUMN_NAME")); // "pkTable" a.k.a "referenced" table
            } else { // pk, uk
                // Falls back to PKCOLUMN_NAME when COLUMN_NAME is absent.
                columns.add((String)ObjectUtils.firstNonNull(v.get("COLUMN_NAME"), v.get("PKCOLUMN_NAME")));
            }
        });

        return doCreateKey(kType, r, columns, fkColumns);
    }

    /**
     * Maps one group's shared first row and ordered column lists to the concrete key. Subclasses
     * can override it to read extra columns.
     */
    protected @NotNull Key doCreateKey(final @NotNull KeyType kType, final @NotNull Map<String, Object> r, final @NotNull List<String> columns, final @NotNull List<String> fkColumns) {
        final Key key;
        switch (kType) {
            case PRIMARY_KEY -> key = PrimaryKey.create(
                    // qualifier
                    (String)r.get("TABLE_CAT"), (String)r.get("TABLE_SCHEM"), (String)r.get("TABLE_NAME"),
                    // name
                    (String) r.get(kType.getConstraintColumnName()),
                    // creators comment for Primary Key
                    null,
                    // src columns
                    columns);
            case FOREIGN_KEY -> {
                String refCatalog = (String)ObjectUtils.firstNonNull(r.get("TABLE_CAT"), r.get("PKTABLE_CAT"));
                String refSchema = (String)ObjectUtils.firstNonNull(r.get("TABLE_SCHEM"), r.get("PKTABLE_SCHEM"));
                String refTable = (String)r.get("PKTABLE_NAME");
                CascadeRule updateRule = cascadeRule(r.get("UPDATE_RULE"));
                CascadeRule deleteRule = cascadeRule(r.get("DELETE_RULE"));
                // Both flags stay null when DEFERRABILITY is missing or not an Integer. With 6,
                // the JDBC importedKeyInitiallyImmediate value, the key is deferrable but not
                // initially deferred.
                Boolean isDeferrable = null;
                Boolean isInitiallyDeferred = null;
                Object deferrability = r.get("DEFERRABILITY");
                if (deferrability instanceof Integer defInt) {
                    isDeferrable = defInt != 7; // DatabaseMetaData.importedKeyNotDeferrable), // =7
                    isInitiallyDeferred = defInt == 5; // = DatabaseMetaData.importedKeyInitiallyDeferred),  //=5
                }

                key = ForeignKey.create(
                        // qualifier
                        (String)r.get("FKTABLE_CAT"), (String)r.get("FKTABLE_SCHEM"), (String)r.get("FKTABLE_NAME"),
                        // name
                        (String) r.get(kType.getConstraintColumnName()),
                        // creators comment for Foreign Key
                        null,
                        // referenced information
                        refCatalog, refSchema, refTable, updateRule, deleteRule, isDeferrable, isInitiallyDeferred,
                        // src columns
                        columns, fkColumns);
            }
            case UNIQUE_KEY -> {
                // A missing value or anything other than "YES", in any case, yields false.
                Boolean initiallyDeferred = "YES".equalsIgnoreCase((String)r.get("initially_deferred"));
                Boolean isDeferrable = "YES".equalsIgnoreCase((String)r.get("is_deferrable"));
                key = UniqueKey.create(
                        // qualifier
                        (String)r.get("TABLE_CAT"), (String)r.get("TABLE_SCHEM"), (String)r.get("TABLE_NAME"),
                        // name
                        (String) r.get(kType.getConstraintColumnName()),
                        // constraint properties
                        initiallyDeferred, isDeferrable,
                        // creators comment for Unique Key
                        null,
                        // src columns
                        columns);
            }
            default -> throw new MatchException(null, null);
        }
        return key;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Key> T getKey() throws SQLException {
        // The caller chooses T, so asking for the wrong subtype fails with ClassCastException at
        // the caller. With no current key, getCurrent throws first.
        return (T) getCurrent();
    }

    /**
     * A null rule means no_action. A string is parsed, and unparseable text is logged and becomes
     * no_action. An Integer follows the DatabaseMetaData importedKey constants, with 3
     * (importedKeyNoAction) and any unknown number falling to no_action. Any other type throws
     * IllegalArgumentException.
     */
    private static @NotNull CascadeRule cascadeRule(final @Nullable Object rule) {
        if (rule == null) {
            return CascadeRule.no_action;
        } else if (rule instanceof String ruleString) {
            try {
                return CascadeRule.valueOfFormatted(ruleString);
            } catch (IllegalArgumentException ex) {
                LOG.warn("While mapping CascadeRule from " + rule);
                return CascadeRule.no_action;
            }
        } else if (rule instanceof Integer ruleNumber) {
            return switch (ruleNumber) {
                case 0 /*importedKeyCascade*/ ->  CascadeRule.cascade;
                case 1 /*importedKeyRestrict*/ ->  CascadeRule.restrict;
                case 2 /*importedKeySetNull*/ ->  CascadeRule.set_null;
                case 4 /*importedKeySetDefault*/ -> CascadeRule.set_default;
                default ->  CascadeRule.no_action;
            };
        }
        throw new IllegalArgumentException("Foreign Key Constraint Rule of type " + rule.getClass() + " is not supported!");
    }
}
