/*
 * Reads an H2 database's structure into the generic model by overriding the generic introspector's
 * steps with H2-specific queries and version checks. Columns come from JDBC column metadata merged
 * with the type specifications of the dialect's TypeService. View sources, trigger rows and
 * sequences for non-V2 servers, generated-index flags and routines are read from
 * INFORMATION_SCHEMA tables. Where this class keeps a family current, it marks the existing
 * children sync-pending, creates or reuses one child per row and clears its mark, then removes the
 * children still pending, so objects gone from the database drop out. The version checks go
 * through H2Utils, whose cache is cleared when a run starts.
 */
package com.obriro.database.dialects.h2.introspection;

import com.obriro.database.dialects.generic.introspection.GenericIntrospector;
import com.obriro.database.dialects.generic.introspection.loaders.KeyLoader;
import com.obriro.database.dialects.generic.introspection.loaders.TriggerLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.GenericTriggerLoader;
import com.obriro.database.dialects.generic.model.GenericLikeColumn;
import com.obriro.database.dialects.generic.model.GenericLikeTable;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericRoutine;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericSequence;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericTableColumn;
import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;
import com.obriro.database.dialects.h2.H2Utils;
import com.obriro.database.dialects.h2.H2Version;
import com.obriro.database.dialects.h2.introspection.loaders.impl.H2KeyLoader;
import com.obriro.database.dialects.h2.types.H2ColumnInfo;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.basic.BasicTableOrView;
import com.obriro.database.model.basic.BasicTrigger;
import com.obriro.database.model.family.ModifiableFamily;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.types.TypeService;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.TrigEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;

import java.math.BigInteger;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each override either picks between the generic behaviour and its own by H2 version, or replaces
 * the generic query. Many steps catch SQLException, log it at info level and keep whatever was
 * loaded, rather than ending the whole run.
 */
public class H2Introspector extends GenericIntrospector {

    private static final Logger LOG = Logger.getInstance(H2Introspector.class);

    @Override
    public void introspect(@NotNull final IntrospectionContext context, @NotNull final GenericModel model) {
        // Clears the H2Utils version cache before delegating, so the H2Utils.getVersion checks
        // made by the overrides below run after that reset.
        H2Utils.cleanupVersionCache();
        super.introspect(context, model);
    }

    @Override
    protected TriggerLoader loadTriggers(@NotNull final IntrospectionContext context,
                                         @NotNull final GenericSchema schema,
                                         @Nullable final BasicLikeTable table) throws SQLException {
        // A null table makes the loader cover every trigger of the schema. A schema without a
        // database fails here with a NullPointerException.
        return new GenericTriggerLoader(context, Objects.requireNonNull(schema.getDatabase()).getName(), schema.getName(), table == null ? null : table.getName()) {

            @Nullable
            @Override
            protected Trigger createTrigger(final List<Map<String, Object>> triggerRows) {
                final var trigger = super.createTrigger(triggerRows);
                // When the generic loader builds no trigger, none is returned and no source is
                // set.
                if (trigger == null) {
                    return null;
                }
                // Only the first row of the trigger's rows is read for the class name.
                final var row = triggerRows.getFirst();
                // the trigger's source is taken from the JAVA_CLASS column
                String javaClass = (String) row.get("JAVA_CLASS");
                if (javaClass != null) {
                    // For example, a JAVA_CLASS of my.pkg.AuditTrigger gives the source CALL
                    // 'my.pkg.AuditTrigger'. When the column is null, the source the generic
                    // loader set is kept.
                    trigger.setSource("CALL '" + javaClass + "'");
                }
                return trigger;
            }
        };
    }

    @Override
    protected void introspectColumns(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable concreteTableOrView) throws SQLException {
        // The caller must pass a schema or a table; with both null the requireNonNull calls throw.
        // When a table is given, the database comes from the table, and the schema parameter is
        // replaced only if it is null.
        final BasicDatabase database = (concreteTableOrView != null) ? concreteTableOrView.getDatabase() : Objects.requireNonNull(schema).getDatabase();
        String databaseNameFilteringMask = Objects.requireNonNull(database).getName();
        if (schema == null) {
            schema = Objects.requireNonNull(concreteTableOrView).getSchema();
        }
        String schemaNameFilteringMask = Objects.requireNonNull(schema).getName();
        // With no table, "%" matches every table and view of the schema in one metadata query.
        String tableNameFilteringMask = (concreteTableOrView == null) ? "%" : concreteTableOrView.getName();
        String columnNameFilteringMask = "%";
        final DatabaseMetaData metaData = context.getConnection().getMetaData();
        try (final var rs = metaData.getColumns(databaseNameFilteringMask, schemaNameFilteringMask, tableNameFilteringMask, columnNameFilteringMask)) {

            // findColumn throws SQLException when a label is absent, so each of these columns must
            // be present in the result set.
            final int tableNameCol = rs.findColumn("TABLE_NAME");
            final int columnNameCol = rs.findColumn("COLUMN_NAME");
            final int dataTypeCol = rs.findColumn("DATA_TYPE");
            final int typeNameCol = rs.findColumn("TYPE_NAME");
            final int columnSizeCol = rs.findColumn("COLUMN_SIZE");
            final int decimalDigitsCol = rs.findColumn("DECIMAL_DIGITS");
            final int remarksCol = rs.findColumn("REMARKS");
            final int columnDefCol = rs.findColumn("COLUMN_DEF");
            final int ordinalPositionCol = rs.findColumn("ORDINAL_POSITION");
            final int isNullableCol = rs.findColumn("IS_NULLABLE");
            final int isAutoincrementCol = rs.findColumn("IS_AUTOINCREMENT");

            // IS_GENERATEDCOLUMN is looked up without failing: -1 marks it absent, and the
            // computed flag below checks for that before reading it.
            final int isGeneratedCol = findColumnSafe(rs, "IS_GENERATEDCOLUMN");

            final Dbms dbms = schema.getModel().getRoot().getDbms();
            // Throws a NullPointerException when no TypeService is registered for this dbms.
            final TypeService service = Objects.requireNonNull(TypeService.findByDbms(dbms));
            Map<DataTypeColumnKey, ? extends ColumnInfo> dataTypesForColumns;
            try {
                dataTypesForColumns = service.getDataTypeSpecifications(context.getConnection(), schema);
            } catch (SQLException e) {
                // Missing type specifications do not stop the column scan. Every lookup then
                // yields null, createDasType works from the metadata properties alone, and the
                // error is recorded on the schema.
                dataTypesForColumns = Map.of();
                LOG.info("Can't retrieve type specifications from database for schema " + DatabaseDialect.EP.forDbms(dbms).getQualifiedName(schema, false), e);
                schema.setIntrospectionError(e);
            }

            // Maps each table or view name to its column family. The first row of a name marks
            // that family's columns pending exactly once, so later rows of the same table do not
            // undo the resetSyncPending calls already made.
            Map<String, PositionedNamedFamily<? extends GenericLikeColumn>> columnsToTables = new HashMap<>();

            while (rs.next()) {
                String tableOrViewName = rs.getString(tableNameCol);
                if (!columnsToTables.containsKey(tableOrViewName)) {
                    // Tables are searched before views. Rows for names that are neither in the
                    // model are skipped, and no family is marked for them.
                    GenericLikeTable tableOrView = schema.getTables().get(tableOrViewName);
                    if (tableOrView == null) {
                        tableOrView = schema.getViews().get(tableOrViewName);
                        if (tableOrView == null) continue;
                    }
                    PositionedNamedFamily<? extends GenericLikeColumn> columns = tableOrView.getColumns();
                    columns.markChildrenSyncPending();
                    columnsToTables.put(tableOrViewName, columns);
                }
                final String columnName = rs.getString(columnNameCol);
                // createOrGet reuses an existing column of that name, so its other properties stay
                // in place while the ones below are overwritten.
                final GenericLikeColumn column = columnsToTables.get(tableOrViewName).createOrGet(columnName);

                // The key is built from the table name in the row and the column's model name, and
                // must match the keys the TypeService returned.
                final DataTypeColumnKey dataTypeColumnKey = DataTypeColumnKey.of(tableOrViewName, column.getName());
                final Map<String, Object> metadataProperties = new HashMap<>();
                metadataProperties.put("TYPE_NAME", rs.getString(typeNameCol));
                metadataProperties.put("COLUMN_SIZE", rs.getInt(columnSizeCol));
                metadataProperties.put("DECIMAL_DIGITS", rs.getInt(decimalDigitsCol));
                metadataProperties.put("DATA_TYPE", rs.getInt(dataTypeCol));
                // A column with no specification gets a null ColumnInfo, which H2ColumnInfo's
                // instanceof check below treats as not an identity.
                final ColumnInfo typeForColumn = dataTypesForColumns.getOrDefault(dataTypeColumnKey, null);
                column.setDasType(service.createDasType(typeForColumn, metadataProperties));

                column.setComment(rs.getString(remarksCol));
                column.setDefaultExpression(rs.getString(columnDefCol));
                // The ordinal position is read as a short.
                column.setPosition(rs.getShort(ordinalPositionCol));
                // Only the exact value "YES" makes the column nullable. Both "NO" and the empty
                // string, which JDBC uses for unknown, give notNull true.
                column.setNotNull(!"YES".equals(rs.getString(isNullableCol)));
                // an identity GENERATED ALWAYS cannot be assigned either
                column.setComputed(isGeneratedCol != -1 && "YES".equals(rs.getString(isGeneratedCol))
                    || typeForColumn instanceof H2ColumnInfo info && "ALWAYS".equals(info.identityGeneration()));
                // Only table columns carry the auto-increment flag; view columns skip it.
                if (column instanceof GenericTableColumn) {
                    ((GenericTableColumn) column).setAutoIncrement("YES".equals(rs.getString(isAutoincrementCol)));
                }
                // Clears the pending mark so the removal below keeps this column.
                column.resetSyncPending();
            }
            // Only families seen in the result are cleaned. A table that returned no rows at all
            // keeps its previous columns.
            columnsToTables.values().forEach(ModifiableFamily::removeSyncPendingChildren);
        }
    }

    /**
     * Returns the 1-based index of the column, or -1 when findColumn throws. The failure is logged
     * at debug level only.
     */
    private static int findColumnSafe(@NotNull final ResultSet resultSet, @NotNull final String columnName) {
        try {
            return resultSet.findColumn(columnName);
        } catch (SQLException e) {
            LOG.debug("Could not find " + columnName, e);
            return -1;
        }
    }

    @Override
    protected @NotNull Map<String, String> fetchViewSources(@NotNull final IntrospectionContext context, @NotNull final GenericSchema schema) {
        ProgressManager.progress2("Fetching view sources for schema " + schema.getName() + "...");
        final Map<String, String> result = new HashMap<>();
        try (
            PreparedStatement stmt = context.getConnection().prepareStatement("select table_name, view_definition from information_schema.views where view_definition is not null and table_schema = ?")
        ) {
            stmt.setString(1, schema.getName());
            // Version 1 is detected from the JDBC major version here, not through H2Utils.
            boolean isH2Version1 = context.getConnection().getMetaData().getDatabaseMajorVersion() == 1;
            try (final ResultSet rs = stmt.executeQuery()) {
                final int nameCol = rs.findColumn("table_name");
                final int sourceTextCol = rs.findColumn("view_definition");
                while (rs.next()) {
                    String viewName = rs.getString(nameCol);
                    String sourceText = rs.getString(sourceTextCol);
                    if (sourceText != null) {
                        // For servers other than major version 1, a definition that does not
                        // already start with "create" (any case) gets a header. For example,
                        // schema PUBLIC, view V and definition "SELECT 1" become "CREATE OR
                        // REPLACE VIEW PUBLIC.V AS\nSELECT 1".
                        if (!isH2Version1 && !sourceText.toLowerCase().startsWith("create")) {
                            sourceText = "CREATE OR REPLACE VIEW %s.%s AS\n".formatted(schema.getName(),viewName)+sourceText;
                        }
                        // Windows line endings become "\n", so the stored source has the same line
                        // endings whatever the server returned.
                        sourceText = sourceText.replace("\r\n", "\n");
                    }
                    result.put(viewName, sourceText);
                }
            }
        } catch (SQLException e) {
            LOG.info("Can't retrieve view sources for schema " + schema.getName(), e);
        }
        return result;
    }

    @Override
    protected KeyLoader loadKeys(@NotNull final IntrospectionContext context, @NotNull final GenericSchema schema, @Nullable final BasicTable table, @NotNull final KeyLoader.KeyType keyType) throws SQLException {
        String schemaNameFilteringMask = Objects.requireNonNull(schema).getName();
        final String databaseNameFilteringMask = getDatabaseName(schema);
        // A null table loads the keys of the whole schema through H2KeyLoader, with a null table
        // filter. A single table goes to the generic loader.
        if (table == null) {
            return new H2KeyLoader(keyType, context, databaseNameFilteringMask, schemaNameFilteringMask, null);
        }
        // generic:
        return super.loadKeys(context, schema, table, keyType);
    }

    @Override
    protected void introspectForeignKeys(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericTable table) throws SQLException {
        // At least one of schema or table must be given.
        if (schema == null && table == null) throw new RuntimeException("Must be defined schema or table!");
        if (table != null) {
            // A single table is loaded with a null schema argument, and its SQLException
            // propagates to the caller.
            super.introspectForeignKeys(context, null, table);
        } else {
            // The schema is processed one table at a time through the generic code. A table whose
            // foreign keys fail is logged and skipped, and the remaining tables are still
            // processed. The catch sits inside the lambda because forEach cannot throw the checked
            // SQLException.
            schema.getTables().forEach(t -> {
                try {
                    super.introspectForeignKeys(context, null, t);
                } catch (SQLException e) {
                    LOG.info("Can't retrieve foreign keys from " + schema.getDatabase() + "." + schema.getName() + "." + t.getName(), e);
                }
            });
        }
    }

    @Override
    protected void introspectIndices(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable table) throws SQLException {
        // The generated-index flags are set only after the generic code has loaded the indices,
        // because they are applied to the loaded index objects.
        if (table != null) { // table selected
            super.introspectIndices(context, schema, table);
            markGeneratedIndices(context, table);
        } else { // introspect all tables
            // Schema-wide, only the schema's tables are visited, not its views, and an
            // SQLException from any table ends the loop and propagates. A null schema throws here.
            for (GenericTable t : Objects.requireNonNull(schema).getTables()) {
                super.introspectIndices(context, null, t);
                markGeneratedIndices(context, t);
            }
        }
    }

    /**
     * H2 makes the indices of primary, unique and foreign keys itself: they are marked auto-created
     * (left out of the table's DDL, which creates the keys).
     */
    private static void markGeneratedIndices(@NotNull IntrospectionContext context, @NotNull GenericLikeTable table) {
        // Servers that are not version 2, and tables with no loaded indices, are left as the
        // generic code set them.
        if (H2Utils.getVersion(context.getConnection()) != H2Version.V2 || table.getIndices().isEmpty()) return;
        try (PreparedStatement stmt = context.getConnection().prepareStatement(
                "select INDEX_NAME from INFORMATION_SCHEMA.INDEXES where TABLE_SCHEMA = ? and TABLE_NAME = ? and IS_GENERATED")) {
            stmt.setString(1, table.getSchema().getName());
            stmt.setString(2, table.getName());
            List<String> generated = new java.util.ArrayList<>();
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) generated.add(rs.getString(1));
            }
            // Every loaded index gets a flag. Indices not in the IS_GENERATED list are set to
            // false, which overwrites any earlier value.
            table.getIndices().forEach(index -> index.setAutoCreated(generated.contains(index.getName())));
        } catch (SQLException e) {
            // On failure the flags stay as they were before this method.
            LOG.info("H2:: Can't tell the generated indices of " + table.getName(), e);
        }
    }

    @Override
    protected void doIntrospectRoutines(@NotNull IntrospectionContext context, @NotNull GenericSchema schema, @NotNull NamedFamily<? extends GenericRoutine> routines) {
        // routines are introspected only for H2 version 2
        H2Version version = H2Utils.getVersion(context.getConnection());
        // Other versions leave the routine family untouched.
        if (version != H2Version.V2) return;
        // COALESCE yields the routine definition when there is one, and the external name
        // otherwise. ROUTINE_DEFINITION is also selected by itself so the two cases can be told
        // apart below.
        try (PreparedStatement stmt = context.getConnection().prepareStatement("""
                    select ROUTINE_NAME,
                           ROUTINE_TYPE,
                           COALESCE(ROUTINE_DEFINITION, EXTERNAL_NAME) as routine_source_full,
                           ROUTINE_DEFINITION,
                           ''                                          as routine_arguments, /* TODO */
                           DATA_TYPE                                   as routine_result,
                           EXTERNAL_LANGUAGE                           as routine_language
                    from INFORMATION_SCHEMA.ROUTINES
                    where ROUTINE_SCHEMA = ?
                    order by ROUTINE_NAME asc
                """)) {
            stmt.setString(1, schema.getName());

            try (final ResultSet rs = stmt.executeQuery()) {
                final int nameCol = rs.findColumn("routine_name");
                final int typeCol = rs.findColumn("routine_type");
                final int sourceFullCol = rs.findColumn("routine_source_full");
                final int argsCol = rs.findColumn("routine_arguments");
                final int resultCol = rs.findColumn("routine_result");
                final int languageCol = rs.findColumn("routine_language");

                while (rs.next()) {
                    final String routineName = rs.getString(nameCol);
                    // Rows with a null or empty routine name are skipped.
                    if (StringUtil.isNotEmpty(routineName)) {
                        DasRoutine.Kind kind = DasRoutine.Kind.NONE;
                        String kindStr = rs.getString(typeCol);
                        if (StringUtil.length(kindStr) > 0) {
                            // The kind comes from the first character of ROUTINE_TYPE alone. A
                            // null or empty type leaves Kind.NONE.
                            kind = DasRoutine.Kind.byChar(kindStr.charAt(0));
                        }
                        final String arguments = rs.getString(argsCol);
                        final String result = rs.getString(resultCol);
                        final String language = rs.getString(languageCol);

                        // The id combines name, arguments and result type. Routines with the same
                        // name but different result types become separate entries, while a
                        // repeated combination reuses the same routine.
                        final GenericRoutine routine = routines.createOrGet(createRoutineUniqueId(routineName, arguments, result));
                        routine.setRoutineName(routineName);
                        routine.setRoutineKind(kind);
                        String src = rs.getString(sourceFullCol);
                        // A null or empty source is stored unchanged, without a CREATE ALIAS
                        // wrapper.
                        if (StringUtil.isNotEmpty(src)) {
                            src = src.replace("\r\n", "\n");
                            // H2 keeps the Java source or method of an alias: the routine's source is its CREATE ALIAS
                            String alias = "\"%s\".\"%s\"".formatted(schema.getName(), routineName);
                            // A null ROUTINE_DEFINITION means the COALESCE above returned
                            // EXTERNAL_NAME. For example, schema PUBLIC, routine F and external
                            // name my.pkg.Funcs.f give CREATE ALIAS "PUBLIC"."F" FOR
                            // 'my.pkg.Funcs.f'. A stored body is wrapped as AS $$body$$ instead.
                            src = rs.getString("ROUTINE_DEFINITION") == null ? "CREATE ALIAS %s FOR '%s'".formatted(alias, src)
                                    : "CREATE ALIAS %s AS $$%s$$".formatted(alias, src);
                        }
                        routine.setSource(src);
                        routine.setArgumentsString(arguments);
                        routine.setReturnString(result);
                        routine.setLanguage(language);
                        // Clears the routine's sync-pending mark, following the mark-and-remove
                        // pattern used elsewhere in this class.
                        routine.resetSyncPending();
                    }
                }
            }
        } catch (SQLException e) {
            // Routines handled before the failure keep their new values.
            LOG.info("Can't retrieve routines for schema " + schema.getName(), e);
        }

    }

    @NotNull
    private static String createRoutineUniqueId(@NotNull final String routineName, @Nullable final String arguments, @Nullable final String result) {
        // Joins the parts with "__", and null parts print as "null". For example, ("ADD", "",
        // "INTEGER") gives "ADD____INTEGER", and ("ADD", "", null) gives "ADD____null".
        return "%s__%s__%s".formatted(routineName, arguments, result);
    }

    @Override
    protected void introspectTriggers(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable tableOrView) throws SQLException {
        // H2 version 2 uses the generic trigger introspection. Older versions read
        // information_schema.triggers below.
        if (H2Version.V2 == H2Utils.getVersion(context.getConnection())) {
            super.introspectTriggers(context, schema, tableOrView);
            return;
        }

        // With no table the schema is required, and the database and schema names used as query
        // filters come from it.
        final BasicDatabase database = (tableOrView != null) ? tableOrView.getDatabase() : Objects.requireNonNull(schema).getDatabase();
        final String tableDatabaseName = tableOrView == null ? database.getName() : tableOrView.getDatabase().getName();
        final String tableSchemaName = tableOrView == null ? schema.getName() : tableOrView.getSchema().getName();
        // Mark all sync pending
        if (tableOrView == null) {
            // Schema-wide, the triggers of every table are marked pending, so triggers no longer
            // reported are removed at the end.
            Objects.requireNonNull(schema).getTables().forEach(t -> t.getTriggers().markChildrenSyncPending());
        } else tableOrView.getTriggers().markChildrenSyncPending();
        // The optional filter adds a third placeholder, which is bound below only when a table is
        // given. The text and the binding must change together.
        String sql = """
                SELECT * FROM information_schema.triggers
                WHERE trigger_catalog = ?
                AND trigger_schema = ? %s
                ORDER BY trigger_catalog, trigger_schema, trigger_name
                """.formatted(tableOrView == null ? "" : " AND table_name = ? ");
        try (PreparedStatement stmt = context.getConnection().prepareStatement(sql)) {
            stmt.setString(1, tableDatabaseName);
            stmt.setString(2, tableSchemaName);
            if (tableOrView != null) stmt.setString(3, tableOrView.getName());

            try (final ResultSet rs = stmt.executeQuery()) {
                final int triggerCatalogCol = rs.findColumn("TRIGGER_CATALOG");
                final int triggerSchemaCol = rs.findColumn("TRIGGER_SCHEMA");
                final int triggerNameCol = rs.findColumn("TRIGGER_NAME");
                final int eventObjectTableCol = rs.findColumn("TABLE_NAME");
                final int eventManipulationCol = rs.findColumn("TRIGGER_TYPE");
                rs.findColumn("BEFORE");

                // trigger events
                Map<String, EnumSet<TrigEvent>> triggerEvents = new HashMap<>();

                while (rs.next()) {
                    // Fetch columns:
                    final String triggerCatalog = rs.getString(triggerCatalogCol);
                    final String triggerSchema = rs.getString(triggerSchemaCol);
                    final String triggerName = rs.getString(triggerNameCol);
                    final String tableName = rs.getString(eventObjectTableCol);
                    // Rows from any other catalog or schema are ignored. Objects.equals also
                    // handles null values.
                    if (!Objects.equals(triggerCatalog, tableDatabaseName) || !Objects.equals(triggerSchema, tableSchemaName)) {
                        continue;
                    }
                    BasicTrigger trigger;
                    if (tableOrView != null) {
                        // With a table given, the query's table filter means each row belongs to
                        // it, so TABLE_NAME is not checked.
                        trigger = (BasicTrigger) tableOrView.getTriggers().createOrGet(triggerName);
                    } else {
                        // find the table or view the trigger belongs to
                        BasicTableOrView triggerTableOrView = schema.getTables().get(tableName);
                        if (triggerTableOrView == null) {
                            triggerTableOrView = schema.getViews().get(tableName);
                        }
                        if (triggerTableOrView == null) {
                            LOG.warn("Could not find table or view " + tableName + " while introspecting trigger " + triggerName + " (according to value in EVENT_OBJECT_TABLE column in information_schema.triggers)");
                            continue;
                        }
                        trigger = (BasicTrigger) triggerTableOrView.getTriggers().createOrGet(triggerName);
                    }

                    // Clears the pending mark so the removal at the end keeps this trigger.
                    trigger.resetSyncPending();

                    if (!triggerEvents.containsKey(triggerName)) {
                        triggerEvents.put(triggerName, EnumSet.noneOf(TrigEvent.class));
                    }

                    String eventManipulation = rs.getString(eventManipulationCol);
                    addTriggerEvent(triggerEvents.get(triggerName), eventManipulation);
                    trigger.setEvents(triggerEvents.get(triggerName));

                    LOG.debug("filling additional properties of H2 trigger");
                    // The column is read by label. A null JAVA_CLASS leaves the trigger's source
                    // unchanged.
                    String javaClass = rs.getString("JAVA_CLASS");
                    if (javaClass != null) {
                        trigger.setSource("CALL '" + javaClass + "'");
                    }
                }
            }
        } catch (SQLException e) {
            // The cleanup below also runs after a failure, so triggers that were marked pending
            // and not reached by the row loop are removed.
            if (tableOrView != null) {
                LOG.info("H2:: Can't retrieve triggers from %s.%s.%s".formatted(tableDatabaseName, tableSchemaName, tableOrView.getName()), e);
            } else {
                LOG.info("H2:: Can't retrieve triggers from %s.%s".formatted(tableDatabaseName, tableSchemaName), e);
            }
        }
        // Remove sync pending elements
        if (tableOrView == null) {
            schema.getTables().forEach(t -> {
                t.getTriggers().removeSyncPendingChildren();
                // The remaining triggers are ordered by display name.
                t.getTriggers().sort(Comparator.comparing(BasicElement::getDisplayName));
            });
        } else {
            tableOrView.getTriggers().removeSyncPendingChildren();
            tableOrView.getTriggers().sort(Comparator.comparing(BasicElement::getDisplayName));
        }
    }

    @Override
    protected void addTriggerEvent(@NotNull EnumSet<TrigEvent> events, String eventManipulation) {
        // Matching is by case-insensitive substring, so "INSERT,UPDATE" adds both INSERT and
        // UPDATE, and a null string adds nothing.
        if (eventManipulation == null) return;
        String emu = eventManipulation.toUpperCase();
        if (emu.contains("INSERT")) events.add(TrigEvent.INSERT);
        if (emu.contains("UPDATE")) events.add(TrigEvent.UPDATE);
        if (emu.contains("DELETE")) events.add(TrigEvent.DELETE);
        if (emu.contains("SELECT")) events.add(TrigEvent.SELECT);
        if (emu.contains("TRUNCATE")) events.add(TrigEvent.TRUNCATE);
        // The warning checks the whole accumulated set, so it is logged only when neither this
        // string nor an earlier row of the same trigger yielded an event.
        if (events.isEmpty()) {
            LOG.warn("H2:: could not parse trigger event from string: " + eventManipulation);
        }
    }

    @Override
    protected void introspectSequences(@NotNull final IntrospectionContext context, @NotNull final GenericSchema schema) throws SQLException {
        // H2 version 2 uses the generic sequence introspection. Older versions read
        // information_schema.sequences below.
        if (H2Version.V2 == H2Utils.getVersion(context.getConnection())) {
            super.introspectSequences(context, schema);
            return;
        }
        // older H2 versions: read sequences from information_schema.sequences
        NamedFamily<? extends GenericSequence> sequences = schema.getSequences();
        // Marks every existing sequence pending; those not returned by the query are removed after
        // the loop.
        sequences.markChildrenSyncPending();
        try (PreparedStatement stmt = context.getConnection().prepareStatement("SELECT * FROM information_schema.sequences WHERE sequence_catalog = ? AND sequence_schema = ?")) {
            stmt.setString(1, schema.getDatabase().getName());
            stmt.setString(2, schema.getName());
            try (final ResultSet rs = stmt.executeQuery()) {
                final int sequenceNameCol = rs.findColumn("SEQUENCE_NAME");
                final int startValueCol = rs.findColumn("MIN_VALUE");
                final int minimumValueCol = rs.findColumn("MIN_VALUE");
                final int maximumValueCol = rs.findColumn("MAX_VALUE");
                final int incrementCol = rs.findColumn("INCREMENT");
                final int cycleOptionCol = rs.findColumn("IS_CYCLE");

                while (rs.next()) {
                    final String sequenceName = rs.getString(sequenceNameCol);
                    GenericSequence sequence = sequences.createOrGet(sequenceName);
                    // refresh progress text
                    ProgressManager.progress2("Sequence " + sequence.getDatabase().getName() + "." + sequence.getSchema().getName() + "." + sequence.getName());
                    // The values are parsed from their text form into BigInteger. A null or
                    // non-numeric value throws NumberFormatException, which the SQLException
                    // handler below does not catch.
                    BigInteger startValue = new BigInteger(rs.getString(startValueCol));
                    BigInteger minimumValue = new BigInteger(rs.getString(minimumValueCol));
                    BigInteger maximumValue = new BigInteger(rs.getString(maximumValueCol));
                    BigInteger increment = new BigInteger(rs.getString(incrementCol));
                    // The arguments are passed in the order minimum, start, increment, maximum,
                    // which differs from the order the values are read above.
                    sequence.setSequenceSpecification(SequenceSpecification.of(minimumValue, startValue, increment, maximumValue));
                    sequence.setStartValue(startValue);
                    // IS_CYCLE is read as a boolean.
                    sequence.setCycled(rs.getBoolean(cycleOptionCol));
                    sequence.resetSyncPending();
                }
            }
        } catch (SQLException e) {
            LOG.info("Can't retrieve sequences from " + schema.getDatabase().getName() + "." + schema.getName(), e);
        }
        // Remove sync pending elements
        sequences.removeSyncPendingChildren();
        sequences.sort(Comparator.comparing(BasicElement::getDisplayName));
    }

    @Override
    public EnumSet<IntrospectionObjectType> getSupportedIntrospectionObjectTypes() {
        // EnumSet.of builds a new set on every call, so a caller may change the returned set
        // without affecting later calls. It lists nine object types.
        return EnumSet.of(IntrospectionObjectType.TABLES, IntrospectionObjectType.VIEWS, IntrospectionObjectType.VIEW_SOURCES, IntrospectionObjectType.PRIMARY_AND_UNIQUE_KEYS, IntrospectionObjectType.FOREIGN_KEYS, IntrospectionObjectType.TRIGGERS, IntrospectionObjectType.SEQUENCES, IntrospectionObjectType.INDICES, IntrospectionObjectType.ROUTINES);
    }

}
