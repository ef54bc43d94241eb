/*
 * Adapts the generic JDBC introspector to Hive: the model gets one database named after the DBMS
 * display name, and only tables and views are reported as supported. Fast mode is turned off, and
 * columns are read table by table from DatabaseMetaData.getColumns. Keys, foreign keys and
 * triggers are skipped with only a debug log. Each family is marked sync-pending before it is
 * refreshed, every entry seen loses that mark, and the entries still marked are removed
 * afterwards, so objects no longer reported drop out of the model.
 */
package com.obriro.database.dialects.hive.introspection;

import com.obriro.database.dialects.generic.introspection.GenericIntrospector;
import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericLikeColumn;
import com.obriro.database.dialects.generic.model.GenericLikeTable;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericTableColumn;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.introspection.IntrospectionState;
import com.obriro.database.types.DasSimpleType;
import com.intellij.database.model.DataType;
import com.intellij.database.types.DasSimpleTypeClass;
import com.intellij.openapi.diagnostic.Logger;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HiveIntrospector extends GenericIntrospector {
    private static final Logger LOG = Logger.getInstance(HiveIntrospector.class);

    /**
     * Hive does not support fast introspection mode
     */
    @Override
    protected boolean isFastIntrospectionModeEnabled(@NotNull IntrospectionContext context) {
        return false;
    }

    /**
     * Introspects a single database named after the DBMS display name.
     */
    @Override
    protected void introspectDatabases(@NotNull IntrospectionContext context, @NotNull GenericModel model) throws SQLException {
        final var databaseInstanceName = model.getRoot().getDbms().getDisplayName();
        final NamedFamily<? extends GenericDatabase> databases = model.getRoot().getDatabases();

        // Marking every existing database pending first means any database other than the one
        // named below is removed at the end.
        databases.markChildrenSyncPending();

        final GenericDatabase genericDatabase = databases.createOrGet(databaseInstanceName);

        // A stale error is cleared and the state is set to RUNNING before the work; COMPLETE is
        // reached only if introspectDatabase returns without throwing.
        genericDatabase.clearIntrospectionError();
        genericDatabase.setIntrospectionState(IntrospectionState.RUNNING);

        introspectDatabase(context, genericDatabase);

        // Clearing the pending mark keeps this database from being removed on the next line.
        genericDatabase.resetSyncPending();
        genericDatabase.setIntrospectionState(IntrospectionState.COMPLETE);

        databases.removeSyncPendingChildren();
    }

    /**
     * Reads the columns of the given table through {@link DatabaseMetaData#getColumns}.
     * A failure while reading is logged and not rethrown.
     */
    @Override
    protected void introspectColumns(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable table) throws SQLException {
        // A null table is refused with an unchecked exception rather than an SQLException,
        // matching the fast mode this class turns off.
        if (table == null) throw new UnsupportedOperationException("Fast introspection method is not supported in Hive introspection");

        final PositionedNamedFamily<? extends GenericLikeColumn> columnFamily = table.getColumns();
        columnFamily.markChildrenSyncPending();

        final DatabaseMetaData md = context.getConnection().getMetaData();
        // The catalog is passed as null, and the column pattern % matches every column of the
        // table.
        try (final ResultSet rs = md.getColumns(null, getSchemaName(table), table.getName(), "%")) {
            // Each index is looked up once by label, outside the loop; findColumn throws if the
            // driver's result lacks a label, and that lands in the catch below.
            final int columnNameIndex = rs.findColumn("COLUMN_NAME");
            final int columnDataTypeIndex = rs.findColumn("DATA_TYPE");
            final int columnTypeNameIndex = rs.findColumn("TYPE_NAME");
            final int columnSizeIndex = rs.findColumn("COLUMN_SIZE");
            final int decimalDigitsIndex = rs.findColumn("DECIMAL_DIGITS");
            final int remarksIndex = rs.findColumn("REMARKS");
            final int columnDefIndex = rs.findColumn("COLUMN_DEF");
            final int ordinalPositionIndex = rs.findColumn("ORDINAL_POSITION");
            final int isNullableIndex = rs.findColumn("IS_NULLABLE");
            final int isAutoincrementIndex = rs.findColumn("IS_AUTO_INCREMENT");

            while (rs.next()) {
                final String columnName = rs.getString(columnNameIndex);
                final GenericLikeColumn column = columnFamily.createOrGet(columnName);
                // TYPE_NAME serves as both the type class and the type name, alongside
                // COLUMN_SIZE, DECIMAL_DIGITS and the java.sql.Types code from DATA_TYPE; getInt
                // yields 0 where these are NULL.
                column.setDasType(new DasSimpleType(
                        new DasSimpleTypeClass(rs.getString(columnTypeNameIndex)),
                        new DataType(
                                null,
                                rs.getString(columnTypeNameIndex),
                                rs.getInt(columnSizeIndex),
                                rs.getInt(decimalDigitsIndex),
                                null,
                                false,
                                null,
                                false,
                                rs.getInt(columnDataTypeIndex)
                        )
                ));
                column.setComment(rs.getString(remarksIndex));
                column.setDefaultExpression(rs.getString(columnDefIndex));
                // ORDINAL_POSITION counts from 1 in JDBC metadata and is narrowed to a short here.
                column.setPosition(rs.getShort(ordinalPositionIndex));
                // Only an explicit YES counts as nullable, so NO, an unknown answer or a NULL
                // value all mark the column not null.
                column.setNotNull(!"YES".equals(rs.getString(isNullableIndex)));

                // Auto-increment is stored only on table columns; other column kinds skip it.
                if (column instanceof GenericTableColumn) {
                    ((GenericTableColumn) column).setAutoIncrement("YES".equals(rs.getString(isAutoincrementIndex)));
                }

                column.resetSyncPending();
            }
        } catch (SQLException sqle) {
            LOG.warn("Introspection of table %s failed".formatted(table.getName()), sqle);
        }

        // This also runs after a failure, so when the query fails, every column not refreshed in
        // this pass, possibly all of them, is removed from the model.
        columnFamily.removeSyncPendingChildren();
    }

    @Override
    protected void introspectKeys(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericTable table) throws SQLException {
        LOG.debug("No support for table keys in Hive");
    }

    @Override
    protected void introspectForeignKeys(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericTable table) {
        LOG.debug("No support for table foreign keys in Hive");
    }

    @Override
    protected void introspectTriggers(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable table) {
        LOG.debug("No support for triggers in Hive");
    }

    /**
     * Only tables and views are introspected for Hive.
     *
     * @return includes the object types that are supported.
     */
    @Override
    public EnumSet<IntrospectionObjectType> getSupportedIntrospectionObjectTypes() {
        return EnumSet.of(IntrospectionObjectType.TABLES, IntrospectionObjectType.VIEWS);
    }
}
