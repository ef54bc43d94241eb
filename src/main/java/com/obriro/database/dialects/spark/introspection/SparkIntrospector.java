/*
 * Loads Spark function names into the routine model by running a function-listing query for each
 * schema, and reports tables, views and routines as the supported object types. All other
 * introspection steps are inherited unchanged from the Hive introspector.
 */
package com.obriro.database.dialects.spark.introspection;

import com.obriro.database.dialects.generic.model.GenericRoutine;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.hive.introspection.HiveIntrospector;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.model.family.NamedFamily;
import com.intellij.database.model.DasRoutine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class SparkIntrospector extends HiveIntrospector {

    private static final Logger LOG = Logger.getInstance(SparkIntrospector.class);

    @Override
    protected void doIntrospectRoutines(@NotNull IntrospectionContext context, @NotNull GenericSchema schema, @NotNull NamedFamily<? extends GenericRoutine> routines) {
        final String routinesSql = "show all functions from " + schema.getName();
        // Any SQLException from preparing, running or reading the query is logged at info level
        // and not rethrown. A schema whose functions can't be listed keeps any routines created
        // before the failure.
        try (PreparedStatement ps = context.getConnection().prepareStatement(routinesSql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String funcName = rs.getString(1);
                // Rows whose first column is null or empty are skipped, so they create no routine.
                if (StringUtil.isNotEmpty(funcName)) {
                    DasRoutine.Kind routineKind = DasRoutine.Kind.FUNCTION;
                    // Routines are keyed by schema plus function name: schema "default" with
                    // function "abs" gives the key "default__abs".
                    GenericRoutine routine = routines.createOrGet("%s__%s".formatted(schema.getName(), funcName));
                    routine.setRoutineName(funcName);
                    routine.setRoutineKind(routineKind);
                    // Only the name is known here, so the stored source is a placeholder statement
                    // with no real body.
                    routine.setSource("create function %s as ???;".formatted(funcName));
                    routine.resetSyncPending();
                }
            }
        } catch (SQLException e) {
            // log and ignore error
            LOG.info("Can't retrieve routines for schema " + schema.getName(), e);
        }
    }

    @Override
    public EnumSet<IntrospectionObjectType> getSupportedIntrospectionObjectTypes() {
        // Unlike the Hive parent's list, this set includes ROUTINES, which enables the routine
        // step above.
        return EnumSet.of(IntrospectionObjectType.TABLES, IntrospectionObjectType.VIEWS, IntrospectionObjectType.ROUTINES);
    }
}
