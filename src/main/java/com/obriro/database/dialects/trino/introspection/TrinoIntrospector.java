/*
 * Wraps generic JDBC introspection for Trino with timing logs and per-level error handling. The
 * sequence, index, key, foreign-key and trigger steps become debug-logged no-ops. If listing a
 * catalog's schemas fails, the error is recorded on that database and its pending schemas are
 * dropped. If one schema fails, the error is recorded on that schema. In both cases the
 * SQLException is not rethrown, so introspection of the remaining objects continues.
 */
package com.obriro.database.dialects.trino.introspection;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.dialects.generic.introspection.GenericIntrospector;
import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericLikeTable;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.model.introspection.IntrospectionError;
import com.obriro.database.util.TimeMark;
import com.intellij.openapi.diagnostic.Logger;

import java.sql.SQLException;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrinoIntrospector extends GenericIntrospector {

    private static final Logger LOG = Logger.getInstance(TrinoIntrospector.class);

    @Override
    public @NotNull GenericModel initialize(@NotNull JdbcDataSource dataSource) {
        // The "TRINO::" prefix marks this class's messages in the shared IDE log.
        LOG.info("TRINO:: Initialize introspector for dataSource " +
                dataSource.getDistinctiveName() + " (dialect: " + dataSource.getDbms().getDisplayName() + ")");
        return super.initialize(dataSource);
    }

    @Override
    protected void introspectSchemas(@NotNull IntrospectionContext context, @NotNull GenericDatabase database) throws SQLException {
        // The timer starts before delegating, so the elapsed time covers the whole inherited
        // schema pass. The finish message is logged only when that pass succeeds.
        final TimeMark timeMark = TimeMark.mark();
        LOG.info("TRINO:: Started introspecting schemas for database " + database.getName() + "...");

        try {
            // Only SQLException is handled; any other exception from the inherited logic
            // propagates to the caller.
            super.introspectSchemas(context, database);
            LOG.info("TRINO:: Finished introspecting schemas for database " + database.getName() + " (took " + TimeMark.elapsedNowString(timeMark) + ")");
        } catch (SQLException ex) {
            // Record the error, drop pending schemas and log a warning.
            database.setIntrospectionError(IntrospectionError.of(ex));
            database.getSchemas().removeSyncPendingChildren();
            LOG.warn("Could not get access to schemas in catalog: " + database.getName(), ex);
        }
    }

    @Override
    protected void introspectSchema(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) throws SQLException {
        final TimeMark timeMark = TimeMark.mark();
        LOG.info("TRINO:: Started introspecting schema " + schema.getName() + "...");

        try {
            // The error is recorded on this schema alone, so the other schemas of the same catalog
            // are still introspected.
            super.introspectSchema(context, schema);
            LOG.info("TRINO:: Finished introspecting schema " + schema.getName() + " (took " + TimeMark.elapsedNowString(timeMark) + ")");
        } catch (SQLException ex) {
            // Record the error on the schema and log a warning.
            schema.setIntrospectionError(IntrospectionError.of(ex));
            // The schema's parent database is named as the catalog in the warning.
            LOG.warn("Could not introspect schema " + schema.getName() + " in catalog: " + schema.getDatabase().getName(), ex);
        }
    }

    /**
     * Because this override never calls the base method, no sequence query is sent for this
     * dialect, and the declared SQLException is never thrown.
     */
    @Override
    protected void introspectSequences(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) throws SQLException {
        // Sequences not supported in Trino
        LOG.debug("No support for sequences in Trino");
    }

    /**
     * Both schema and table may be null and are ignored; nothing is queried whatever they hold.
     */
    @Override
    protected void introspectIndices(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable table) throws SQLException {
        // Indices not supported in Trino
        LOG.debug("No support for table indices in Trino");
    }

    /**
     * Like the other empty overrides here, this only writes a debug message and leaves the model
     * untouched.
     */
    @Override
    protected void introspectKeys(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericTable table) throws SQLException {
        // Keys not supported in Trino
        LOG.debug("No support for table keys in Trino");
    }

    @Override
    protected void introspectForeignKeys(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericTable table) throws SQLException {
        // Foreign keys not supported in Trino
        LOG.debug("No support for table foreign key in Trino");
    }

    @Override
    protected void introspectTriggers(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable table) throws SQLException {
        // Triggers not supported in Trino
        LOG.debug("No support for triggers in Trino");
    }

    @Override
    public EnumSet<IntrospectionObjectType> getSupportedIntrospectionObjectTypes() {
        // Routines are left out of this set, so they are not reported as supported for Trino.
        return EnumSet.of(IntrospectionObjectType.TABLES, IntrospectionObjectType.VIEWS);
    }
}
