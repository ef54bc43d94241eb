/*
 * Reads PostgreSQL and Greenplum catalog metadata for the generic introspection framework by
 * overriding its hook methods for databases, view sources, partitions, routines, accessible
 * schemas and objects, extra table DDL, index rows, index column operator classes and index access
 * methods. Several hooks call isGreenPlum, which runs a catalog query, and pick different SQL for
 * each server type. Most fetch methods catch SQLException, log it and return what was collected so
 * far, so one failing query does not stop the rest of introspection. Routine ids from
 * createRoutineUniqueId are shared between loadAccessibleObjects and doIntrospectRoutines, so both
 * sides must build them the same way.
 */
package com.obriro.database.dialects.postgres.introspection;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.dialects.generic.introspection.GenericIntrospector;
import com.obriro.database.dialects.generic.model.GenericKey;
import com.obriro.database.dialects.generic.model.GenericLikeTable;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericRoutine;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.family.NamedFamily;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps no instance state of its own, so isGreenPlum is not cached: each method that needs it runs
 * the detection query again on the same connection.
 */
public class PostgresIntrospector extends GenericIntrospector {
  /**
   * Assigned once in the static initializer at the end of the class.
   */
  private static final Logger LOG;
  /**
   * System property name; the same literal is read through Boolean.getBoolean in
   * introspectDatabases, where a value of true skips the nested-loop session change on Greenplum.
   */
  private static final String SKIP_ENABLE_NESTLOOP = "com.obriro.database.introspection.greenplum.skip-enable-nestloop";
  /**
   * System property name; the same literal is read in fetchIndexColumnOptions, where a value of
   * true on Greenplum makes that method return an empty map without querying.
   */
  private static final String SKIP_GP_FETCH_INDEX_COLUMN_OPCLASSES = "com.obriro.database.introspection.greenplum.skip-index-column-opclasses";
  /**
   * Declarative partitions on PostgreSQL: children flagged relispartition whose parent has relkind
   * 'p', limited to the schema bound to the single parameter. partition_key falls back to 'N/A',
   * estimated_count to -1 when there is no statistics row, and ddl is always null.
   */
  private static final String SQL_PARTITIONS_QUERY_POSTGRES = "select PARENT.relname as table_name, PART.relname as partition_name, coalesce(pg_catalog.pg_get_partkeydef(PARENT.oid), 'N/A') as partition_key, pg_catalog.pg_get_expr(PART.relpartbound, PART.oid) as partition_expression, coalesce(STAT.n_live_tup, -1) as estimated_count, null as ddl from pg_catalog.pg_class PART inner join pg_catalog.pg_inherits INH on PART.oid = INH.inhrelid inner join pg_class PARENT on INH.inhparent = PARENT.oid left outer join pg_catalog.pg_stat_user_tables STAT on STAT.relid = PART.oid where PART.relispartition is true and PARENT.relkind = 'p' and PART.relnamespace = ( select oid from pg_catalog.pg_namespace NS where NS.nspname = ?)";
  /**
   * Lists every inheritance child in the schema, since it reads pg_inherits without checking
   * relispartition; the schema filter applies to the child relation.
   */
  private static final String SQL_PARTITIONS_QUERY_NAMES_ONLY_POSTGRES = "select c.relname from pg_catalog.pg_inherits i join pg_catalog.pg_class c on c.oid = i.inhrelid where relnamespace in (select oid from pg_catalog.pg_namespace where nspname = ?)\n";
  /**
   * Greenplum partitions joined to pg_partitions by table name. The constraint join can give
   * several rows per partition; distinct on (partition_name) together with ordering by coninhcount
   * ascending keeps the row with the lowest count. A partition without a constraint gets
   * 'DEFAULT', and ddl carries the parent's full partition definition.
   */
  private static final String SQL_PARTITIONS_QUERY_GREENPLUM = "select distinct on (partition_name) PARENT.relname as table_name, PART.relname as partition_name, GP_PART.partitiontype as partition_key, coalesce(CON.consrc, 'DEFAULT') as partition_expression, coalesce(STAT.n_live_tup, -1) as estimated_count, pg_get_partition_def(PARENT.oid, true, false) as ddl from pg_catalog.pg_class PART inner join pg_catalog.pg_inherits INH on PART.oid = INH.inhrelid inner join pg_catalog.pg_class PARENT on INH.inhparent = PARENT.oid left outer join pg_catalog.pg_constraint CON on PART.oid = CON.conrelid inner join pg_catalog.pg_partitions GP_PART on PART.relname = GP_PART.partitiontablename left outer join pg_catalog.pg_stat_user_tables STAT on STAT.relid = PART.oid where GP_PART.partitiontype is not null and PART.relnamespace = ( select oid from pg_catalog.pg_namespace NS where NS.nspname = ?) order by partition_name, CON.coninhcount asc, table_name";
  /**
   * Greenplum variant of the names-only lookup, filtered by partitionschemaname instead of a
   * namespace subquery.
   */
  private static final String SQL_PARTITIONS_QUERY_NAMES_ONLY_GREENPLUM = "select partitiontablename from pg_catalog.pg_partitions where partitionschemaname = ?\n";

  @NotNull
  public GenericModel initialize(@NotNull JdbcDataSource dataSource) {
    LOG.debug("Initialize PostgresIntrospector for dataSource %s (dialect: %s)".formatted(new Object[]{dataSource.getDistinctiveName(), dataSource.getDbms().getDisplayName()}));
    return super.initialize(dataSource);
  }

  /**
   * Both connection adjustments, the catalog pattern and the optional planner setting, are made
   * before delegating, so the parent's database pass runs with them in place.
   */
  protected void introspectDatabases(@NotNull GenericIntrospector.IntrospectionContext context, @NotNull GenericModel model) throws SQLException {
    String currentDatabase = this.tryGetCurrentDatabase(context.getConnection());
    if(currentDatabase != null) {
      // Pattern.quote makes the name match literally and flag 2 is Pattern.CASE_INSENSITIVE. For
      // example, "my.db" matches "MY.DB" but not "myXdb".
      Pattern p = Pattern.compile(Pattern.quote(currentDatabase), 2);
      // When the lookup returned null the catalog pattern is left as it was configured.
      context.getIntrospectionSettings().setCatalogPattern(p);
    }

    // Boolean.getBoolean is true only when the property is set to "true", ignoring case. Because
    // of the short-circuit, the Greenplum detection query runs only when the property is not set.
    if(!Boolean.getBoolean("com.obriro.database.introspection.greenplum.skip-enable-nestloop") && this.isGreenPlum(context)) {
      String sql = "set enable_nestloop = on";
      (new QueryRunner()).execute(context.getConnection(), sql, new Object[0]);
      LOG.info("GP:: executed \'%s\'.".formatted(new Object[]{sql}));
    }

    super.introspectDatabases(context, model);
  }

  @Nullable
  private String tryGetCurrentDatabase(@NotNull Connection conn) {
    String currentDatabase = null;

    try {
      currentDatabase = (String)(new QueryRunner()).query(conn, "select current_database()", new ScalarHandler());
    } catch (Exception ex) {
      LOG.warn("Could not get current database due to exception:", ex);
    }

    return currentDatabase;
  }

  @NotNull
  protected Map<String, String> fetchViewSources(@NotNull GenericIntrospector.IntrospectionContext context, @NotNull GenericSchema schema) {
    ProgressManager.progress2("Fetching view sources for schema " + schema.getName() + "...");
    Map result = new HashMap();

    try {
      // pg_get_viewdef with true returns the pretty-printed body; relkind 'v' is a view and 'm' a
      // materialized view, and the namespace subquery limits rows to the given schema.
      PreparedStatement stmt = context.getConnection().prepareStatement("select relname, pg_catalog.pg_get_viewdef(oid, true) as source_text, relkind from pg_catalog.pg_class where relkind in ('m', 'v') and relnamespace = (select oid from pg_catalog.pg_namespace where nspname = ?)");

      try {
        stmt.setString(1, schema.getName());
        ResultSet rs = stmt.executeQuery();

        try {
          // Column positions are resolved once before the loop instead of looking up names on
          // every row.
          int nameCol = rs.findColumn("relname");
          int sourceTextCol = rs.findColumn("source_text");
          int viewTypeCol = rs.findColumn("relkind");

          while(rs.next()) {
            String viewName = rs.getString(nameCol);
            String sourceText = rs.getString(sourceTextCol);
            String viewType = rs.getString(viewTypeCol);
            // A view whose definition is null or empty is left out of the map entirely.
            if(StringUtil.isNotEmpty(sourceText)) {
              // Normalizes Windows line endings so the stored source uses only \n.
              sourceText = sourceText.replace("\r\n", "\n");
              if("v".equals(viewType)) {
                // Names are inserted without quoting. For example, schema public, view v1 and body
                // "SELECT 1;" give "CREATE OR REPLACE VIEW public.v1 AS\nSELECT 1;".
                sourceText = String.format("CREATE OR REPLACE VIEW %s.%s AS\n%s",new Object[]{schema.getName(), viewName, sourceText});
              } else if("m".equals(viewType)) {
                // Materialized views get a plain CREATE without OR REPLACE; any other relkind
                // would keep the bare body, although the query selects only 'v' and 'm'.
                sourceText = String.format("CREATE MATERIALIZED VIEW %s.%s AS\n%s",new Object[]{schema.getName(), viewName, sourceText});
              }

              result.put(viewName, sourceText);
            }
          }
        } finally {
          if(rs != null) {
            rs.close();
          }

        }
      } finally {
        if(stmt != null) {
          stmt.close();
        }

      }
    } catch (SQLException e) {
      LOG.info("Can\'t retrieve view sources for schema " + schema.getName(), e);
    }

    return result;
  }

  @NotNull
  protected Map<String, GenericIntrospector.TablePartitionInfo> fetchTablePartitions(@NotNull GenericIntrospector.IntrospectionContext context, @NotNull GenericSchema schema, boolean partitionNamesOnly) {
    // Detected once per call, and the result chooses both the names-only SQL and the full SQL.
    boolean isGreenPlum = this.isGreenPlum(context);
    Map<String, GenericIntrospector.TablePartitionInfo> result = new HashMap<>();
    Iterator partitionIterator;
    if(partitionNamesOnly) {
      ProgressManager.progress2("Fetching partition names for schema " + schema.getName() + "...");

      try {
        // ColumnListHandler collects the first column of each row; the schema name is the query's
        // only parameter.
        List partitions = (List)(new QueryRunner()).query(context.getConnection(), isGreenPlum?"select partitiontablename from pg_catalog.pg_partitions where partitionschemaname = ?\n":"select c.relname from pg_catalog.pg_inherits i join pg_catalog.pg_class c on c.oid = i.inhrelid where relnamespace in (select oid from pg_catalog.pg_namespace where nspname = ?)\n", new ColumnListHandler(), new Object[]{schema.getName()});
        partitionIterator = partitions.iterator();

        while(partitionIterator.hasNext()) {
          String partition = (String)partitionIterator.next();
          result.put(partition, GenericIntrospector.TablePartitionInfo.createPartitionNameOnly(partition));
        }
      } catch (SQLException e) {
        LOG.info("Can\'t retrieve table partition names for schema " + schema.getName(), e);
      }

      // Names-only entries skip the subpartition linking done in full mode.
      return result;
    } else {
      ProgressManager.progress2("Fetching table partitions for schema " + schema.getName() + "...");
      String sql = isGreenPlum?"select distinct on (partition_name) PARENT.relname as table_name, PART.relname as partition_name, GP_PART.partitiontype as partition_key, coalesce(CON.consrc, \'DEFAULT\') as partition_expression, coalesce(STAT.n_live_tup, -1) as estimated_count, pg_get_partition_def(PARENT.oid, true, false) as ddl from pg_catalog.pg_class PART inner join pg_catalog.pg_inherits INH on PART.oid = INH.inhrelid inner join pg_catalog.pg_class PARENT on INH.inhparent = PARENT.oid left outer join pg_catalog.pg_constraint CON on PART.oid = CON.conrelid inner join pg_catalog.pg_partitions GP_PART on PART.relname = GP_PART.partitiontablename left outer join pg_catalog.pg_stat_user_tables STAT on STAT.relid = PART.oid where GP_PART.partitiontype is not null and PART.relnamespace = ( select oid from pg_catalog.pg_namespace NS where NS.nspname = ?) order by partition_name, CON.coninhcount asc, table_name":"select PARENT.relname as table_name, PART.relname as partition_name, coalesce(pg_catalog.pg_get_partkeydef(PARENT.oid), \'N/A\') as partition_key, pg_catalog.pg_get_expr(PART.relpartbound, PART.oid) as partition_expression, coalesce(STAT.n_live_tup, -1) as estimated_count, null as ddl from pg_catalog.pg_class PART inner join pg_catalog.pg_inherits INH on PART.oid = INH.inhrelid inner join pg_class PARENT on INH.inhparent = PARENT.oid left outer join pg_catalog.pg_stat_user_tables STAT on STAT.relid = PART.oid where PART.relispartition is true and PARENT.relkind = \'p\' and PART.relnamespace = ( select oid from pg_catalog.pg_namespace NS where NS.nspname = ?)";

      try {
        PreparedStatement stmt = context.getConnection().prepareStatement(sql);

        try {
          stmt.setString(1, schema.getName());
          ResultSet rs = stmt.executeQuery();

          try {
            int tableNameCol = rs.findColumn("table_name");
            int partitionNameCol = rs.findColumn("partition_name");
            int partitionKeyCol = rs.findColumn("partition_key");
            int partitionExpressionCol = rs.findColumn("partition_expression");
            int estimatedCountCol = rs.findColumn("estimated_count");
            int ddlCol = rs.findColumn("ddl");

            while(rs.next()) {
              String partitionName = rs.getString(partitionNameCol);
              // Always null on PostgreSQL, because that query selects null as ddl.
              String partitionsDdl = rs.getString(ddlCol);
              if(StringUtil.isNotEmpty(partitionsDdl)) {
                partitionsDdl = partitionsDdl.replace("\r\n", "\n");
              }

              // Rows without a partition name are dropped, so they can neither be looked up nor
              // act as parents.
              if(StringUtil.isNotEmpty(partitionName)) {
                // estimated_count is -1 rather than 0 when statistics are missing, because of the
                // coalesce in both queries; getLong would otherwise turn SQL NULL into 0.
                GenericIntrospector.TablePartitionInfo tablePartitionInfo = new GenericIntrospector.TablePartitionInfo(rs.getString(tableNameCol), partitionName, rs.getString(partitionKeyCol), rs.getString(partitionExpressionCol), rs.getLong(estimatedCountCol), partitionsDdl);
                // Keyed by partition name, so a later row with the same name replaces the earlier
                // one.
                result.put(partitionName, tablePartitionInfo);
              }
            }
          } finally {
            if(rs != null) {
              rs.close();
            }

          }
        } finally {
          if(stmt != null) {
            stmt.close();
          }

        }
      } catch (SQLException e) {
        LOG.info("Can\'t retrieve table partitions for schema " + schema.getName(), e);
      }

      // Attach to each partition the partitions whose parent table it is
      partitionIterator = result.values().iterator();

      // Scans every value for each entry, so n partitions cost n² comparisons. For example, p1
      // with table_name t plus p1a and p1b with table_name p1 gives p1 the list [p1a, p1b], while
      // t itself is not an entry.
      while(partitionIterator.hasNext()) {
        GenericIntrospector.TablePartitionInfo tpi = (GenericIntrospector.TablePartitionInfo)partitionIterator.next();
        String partitionName = tpi.getPartitionName();
        List subpartitions = (List)result.values().stream().filter((x) -> {
          return partitionName.equals(x.getTableName());
        }).toList();
        // Called for every entry, including those whose list is empty.
        tpi.addSubpartitions(subpartitions);
      }

      return result;
    }
  }

  /**
   * First probes whether pg_catalog.pg_proc has a prokind column, then loads functions and
   * procedures of the schema. Each one is stored under its unique id unless the accessible-object
   * set exists and lacks that id.
   */
  protected void doIntrospectRoutines(@NotNull GenericIntrospector.IntrospectionContext context, @NotNull GenericSchema schema, @NotNull NamedFamily<? extends GenericRoutine> routines) {
    // Stays false if the probe fails, which selects the query form without prokind.
    boolean prokindColumnExists = false;

    PreparedStatement stmt;
    ResultSet rs;
    try {
      stmt = context.getConnection().prepareStatement("SELECT EXISTS (SELECT 1 FROM information_schema.columns WHERE table_schema = ? AND table_name = ? AND column_name = ?)");

      try {
        stmt.setString(1, "pg_catalog");
        stmt.setString(2, "pg_proc");
        stmt.setString(3, "prokind");
        rs = stmt.executeQuery();

        try {
          // EXISTS always yields exactly one row, so the loop reads a single boolean.
          while(rs.next()) {
            prokindColumnExists = rs.getBoolean(1);
          }
        } finally {
          if(rs != null) {
            rs.close();
          }

        }
      } finally {
        if(stmt != null) {
          stmt.close();
        }

      }
    } catch (SQLException e) {
      LOG.info("Can\'t determine routine kind introspecting schema " + schema.getName(), e);
    }

    // May be null; the check below treats null as "no filtering" and keeps every routine.
    Set accessibleRoutines = this.getAccessibleObjects(context, schema, ObjectKind.ROUTINE);

    try {
      // With prokind, only 'p' and 'f' rows are read. Without it, every row is typed 'f' and
      // aggregates and window functions are excluded through the older flags. Ordering by name,
      // then by the number of named arguments (nulls last by PostgreSQL default), puts overloads
      // in a stable order.
      stmt = context.getConnection().prepareStatement("select p.proname as routine_name, " + (prokindColumnExists?"p.prokind":"\'f\'") + " as routine_type, pg_catalog.pg_get_functiondef(p.oid) as routine_source_full, pg_catalog.pg_get_function_arguments(p.oid) as routine_arguments, pg_catalog.pg_get_function_result(p.oid) as routine_result, l.lanname as routine_language from pg_catalog.pg_proc p left outer join pg_catalog.pg_language l on p.prolang = l.oid where " + (prokindColumnExists?"p.prokind in (\'p\', \'f\')":"not p.proisagg and not p.proiswindow") + " and p.pronamespace in (select oid from pg_catalog.pg_namespace where nspname = ?) order by p.proname asc,array_length(p.proargnames, 1) asc");

      try {
        stmt.setString(1, schema.getName());
        rs = stmt.executeQuery();

        try {
          int nameCol = rs.findColumn("routine_name");
          int typeCol = rs.findColumn("routine_type");
          int sourceFullCol = rs.findColumn("routine_source_full");
          int argsCol = rs.findColumn("routine_arguments");
          int resultCol = rs.findColumn("routine_result");
          int languageCol = rs.findColumn("routine_language");

          while(rs.next()) {
            String routineName = rs.getString(nameCol);
            String arguments = rs.getString(argsCol);
            String result = rs.getString(resultCol);
            // The id must be built exactly as in loadAccessibleObjects for the contains check to
            // match.
            String routineUniqueId = createRoutineUniqueId(routineName, arguments, result);
            // For example, a routine whose id is not in a non-null set is only logged and skipped,
            // and no model entry is created for it.
            if(accessibleRoutines != null && !accessibleRoutines.contains(routineUniqueId)) {
              LOG.info("Filtered out routine: " + schema.getName() + "." + routineName + " (" + arguments + ") : " + result);
            } else if(StringUtil.isNotEmpty(routineName)) {
              DasRoutine.Kind kind = DasRoutine.Kind.NONE;
              String kindStr = rs.getString(typeCol);
              // Only the first character of routine_type is passed to byChar; a null or empty
              // value keeps Kind.NONE.
              if(StringUtil.length(kindStr) > 0) {
                kind = DasRoutine.Kind.byChar(kindStr.charAt(0));
              }

              String language = rs.getString(languageCol);
              // Keyed by the unique id, so overloads of one name become separate entries, and a
              // repeated run updates the existing entry.
              GenericRoutine routine = (GenericRoutine)routines.createOrGet(routineUniqueId);
              routine.setRoutineName(routineName);
              routine.setRoutineKind(kind);
              String src = rs.getString(sourceFullCol);
              if(StringUtil.isNotEmpty(src)) {
                src = src.replace("\r\n", "\n");
              }

              routine.setSource(src);
              routine.setArgumentsString(arguments);
              routine.setReturnString(result);
              routine.setLanguage(language);
              // Called last, once every field of the routine has been assigned.
              routine.resetSyncPending();
            }
          }
        } finally {
          if(rs != null) {
            rs.close();
          }

        }
      } finally {
        if(stmt != null) {
          stmt.close();
        }

      }

    } catch (SQLException e) {
      // An error partway through the result set leaves the routines already filled in.
      LOG.info("Can\'t retrieve routines for schema " + schema.getName(), e);
    }
  }

  @NotNull
  protected Set<String> loadAccessibleSchemas(@NotNull GenericIntrospector.IntrospectionContext context, @Nullable BasicDatabase database) {
    Set<String> accessibleSchemas = new HashSet();
    String sql = "    select x.schema_name from (\n        SELECT\n        nspname AS schema_name,\n        has_schema_privilege(current_user, nspname, \'USAGE\') AS can_use_schema\n    FROM pg_namespace\n    WHERE nspname != \'information_schema\' ) x\n    where x.can_use_schema = true\n    order by x.schema_name\n";

    try {
      List schemas = (List)(new QueryRunner()).query(context.getConnection(), sql, new MapListHandler());
      Iterator schemaIterator = schemas.iterator();

      while(schemaIterator.hasNext()) {
        Map schema = (Map)schemaIterator.next();
        String schemaName = (String)schema.get("schema_name");
        // Rows with a null name are skipped rather than added to the set.
        if(schemaName != null) {
          accessibleSchemas.add(schemaName);
        }
      }
    } catch (SQLException e) {
      LOG.warn("Could not query accessible schemas", e);
      // Only a query failure falls back to the parent; a successful query with no rows returns an
      // empty set.
      return super.loadAccessibleSchemas(context, database);
    }

    return accessibleSchemas;
  }

  @NotNull
  protected Set<String> loadAccessibleObjects(@NotNull GenericIntrospector.IntrospectionContext context, @NotNull BasicSchema schema, @NotNull ObjectKind... kinds) {
    Set accessibleObjects = new HashSet();
    ObjectKind[] kindArray = kinds;
    int kindCount = kinds.length;

    // Label used to leave the row loop and move on to the next kind.
    nextKind:
    for(int i = 0; i < kindCount; ++i) {
      ObjectKind kind = kindArray[i];
      String sql;
      switch(kind.name()) {
      case "MATERIALIZED VIEW":
      case "VIEW":
        // VIEW and MATERIALIZED VIEW share one query over pg_catalog.pg_views, keeping names the
        // user may SELECT; quote_ident builds the qualified name so that mixed-case or special
        // names resolve.
        sql = "SELECT name FROM (SELECT\n    schemaname,\n    viewname    AS name,\n    has_table_privilege(current_user, quote_ident(schemaname) || \'.\' || quote_ident(viewname), \'SELECT\') AS can_select\nFROM pg_catalog.pg_views\nWHERE schemaname = ?) x\nWHERE x.can_select = true\n";
        break;
      case "ROUTINE":
        // Also returns argument and result text, because routine entries are identified by the
        // full signature.
        sql = "    SELECT name, args, res FROM (SELECT\n        p.proname as name,\n        pg_get_function_arguments(p.oid) as args,\n        pg_get_function_result(p.oid) as res,\n        has_function_privilege(current_user, p.oid, \'EXECUTE\') as can_execute\n    FROM pg_catalog.pg_proc p\n    JOIN pg_catalog.pg_namespace n ON n.oid = p.pronamespace\n    WHERE n.nspname = ?) x\nWHERE x.can_execute = true\n";
        break;
      case "SEQUENCE":
        // A sequence counts as accessible with either SELECT or USAGE privilege.
        sql = "SELECT name FROM (SELECT\n    sequence_schema,\n    sequence_name    AS name,\n    has_sequence_privilege(current_user, quote_ident(sequence_schema) || \'.\' || quote_ident(sequence_name), \'SELECT\') AS can_select,\n    has_sequence_privilege(current_user, quote_ident(sequence_schema) || \'.\' || quote_ident(sequence_name), \'USAGE\') AS can_usage\nFROM information_schema.sequences\nWHERE sequence_schema = ?) x\nWHERE x.can_select = true or x.can_usage = true\n";
        break;
      case "TABLE":
        // Tables come from pg_catalog.pg_tables, filtered by the same SELECT privilege check as
        // views.
        sql = "    SELECT name FROM (SELECT\n        schemaname,\n        tablename    AS name,\n        has_table_privilege(current_user, quote_ident(schemaname) || \'.\' || quote_ident(tablename), \'SELECT\') AS can_select\n    FROM pg_catalog.pg_tables\n    WHERE schemaname = ?) x\n    WHERE x.can_select = true\n";
        break;
      default:
        // Thrown before any query runs for this kind.
        throw new IllegalStateException("Unexpected value: " + kind.name());
      }

      try {
        QueryRunner runner = new QueryRunner();
        List objects = (List)runner.query(context.getConnection(), sql, new MapListHandler(), new Object[]{schema.getName()});
        Iterator objectIterator = objects.iterator();

        // The loops end only through continue nextKind once the iterator is exhausted.
        while(true) {
          while(true) {
            if(!objectIterator.hasNext()) {
              continue nextKind;
            }

            Map obj = (Map)objectIterator.next();
            String name = (String)obj.get("name");
            if(name != null) {
              // Routines are identified by name plus signature, as overloads share a name
              if(kind == ObjectKind.ROUTINE) {
                String args = (String)obj.get("args");
                String res = (String)obj.get("res");
                accessibleObjects.add(createRoutineUniqueId(name, args, res));
              } else {
                accessibleObjects.add(name);
              }
            }
          }
        }
      } catch (SQLException e) {
        // A failed kind is logged and skipped, so its names are simply missing from the returned
        // set.
        LOG.warn("Could not query accessible objects of kind " + kind, e);
      }
    }

    return accessibleObjects;
  }

  @NotNull
  private static String createRoutineUniqueId(@NotNull String routineName, @Nullable String arguments, @Nullable String result) {
    return "%s__%s__%s".formatted(new Object[]{routineName, arguments, result});
  }

  // Greenplum is recognized by the presence of pg_catalog.gp_segment_configuration
  private boolean isGreenPlum(GenericIntrospector.IntrospectionContext context) {
    boolean isGreenPlum = false;

    try {
      // Both names are bound as parameters, and the EXISTS query always returns exactly one
      // boolean row.
      PreparedStatement stmt = context.getConnection().prepareStatement("SELECT EXISTS (SELECT 1     FROM pg_catalog.pg_class c     JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace     WHERE n.nspname = ?    AND c.relname = ?)");

      try {
        stmt.setString(1, "pg_catalog");
        stmt.setString(2, "gp_segment_configuration");
        ResultSet rs = stmt.executeQuery();

        try {
          while(rs.next()) {
            isGreenPlum = rs.getBoolean(1);
          }
        } finally {
          if(rs != null) {
            rs.close();
          }

        }
      } finally {
        if(stmt != null) {
          stmt.close();
        }

      }
    } catch (SQLException e) {
      LOG.warn("Can\'t determine whether it is GreenPlum or not", e);
    }

    return isGreenPlum;
  }

  @NotNull
  protected Map<String, String> fetchTableExtraDdl(@NotNull GenericIntrospector.IntrospectionContext context, @NotNull GenericSchema schema) {
    if(!this.isGreenPlum(context)) {
      return super.fetchTableExtraDdl(context, schema);
    } else {
      Map extraDdl = new HashMap();

      try {
        PreparedStatement stmt = context.getConnection().prepareStatement("select t.relname as table_name, pg_get_table_distributedby(t.oid) as distributed_by from pg_catalog.pg_class t where relnamespace = (select oid from pg_catalog.pg_namespace NS where NS.nspname = ?) and relkind in (\'r\', \'m\', \'p\')");

        try {
          stmt.setString(1, schema.getName());
          ResultSet rs = stmt.executeQuery();

          try {
            int nameCol = rs.findColumn("table_name");
            int distributedByCol = rs.findColumn("distributed_by");

            while(rs.next()) {
              String distributedBy = rs.getString(distributedByCol);
              // Tables with no distribution text are left out of the map.
              if(StringUtil.isNotEmpty(distributedBy)) {
                extraDdl.put(rs.getString(nameCol), distributedBy.replace("\r\n", "\n"));
              }
            }
          } finally {
            if(rs != null) {
              rs.close();
            }

          }
        } finally {
          if(stmt != null) {
            stmt.close();
          }

        }
      } catch (SQLException e) {
        // On failure, the entries gathered before the error are still returned.
        LOG.info("Can\'t retrieve distibuted_by info for schema " + schema.getName(), e);
      }

      return extraDdl;
    }
  }

  @Nullable
  protected PreparedStatement prepareStatementForGetIndexInfo(@NotNull GenericIntrospector.IntrospectionContext context, @NotNull String schema) throws SQLException {
    // Produces one row per index per key position through _pg_expandarray(indkey). TYPE is 1 for a
    // clustered index, 2 for a hash index and 3 otherwise; schema is the only placeholder.
    String sql = "SELECT current_database() AS TABLE_CAT,  n.nspname AS TABLE_SCHEM,   ct.relname AS TABLE_NAME, NOT i.indisunique AS NON_UNIQUE,   NULL AS INDEX_QUALIFIER, ci.relname AS INDEX_NAME,   CASE i.indisclustered     WHEN true THEN 1    ELSE CASE am.amname       WHEN \'hash\' THEN 2      ELSE 3    END   END AS TYPE,   (information_schema._pg_expandarray(i.indkey)).n AS ORDINAL_POSITION,   ci.reltuples AS CARDINALITY,   ci.relpages AS PAGES,   pg_catalog.pg_get_expr(i.indpred, i.indrelid) AS FILTER_CONDITION,   ci.oid AS CI_OID,   i.indoption AS I_INDOPTION,   am.amname AS AM_NAME,   d.description AS REMARKS FROM pg_catalog.pg_class ct   JOIN pg_catalog.pg_namespace n ON (ct.relnamespace = n.oid)   JOIN pg_catalog.pg_index i ON (ct.oid = i.indrelid)   JOIN pg_catalog.pg_class ci ON (ci.oid = i.indexrelid)   JOIN pg_catalog.pg_am am ON (ci.relam = am.oid)   LEFT JOIN pg_catalog.pg_description d ON (ci.oid = d.objoid) WHERE n.nspname = ? ";
    // The outer query resolves column names and sort direction from the raw index rows
    sql = "SELECT     tmp.TABLE_CAT AS \"TABLE_CAT\",     tmp.TABLE_SCHEM AS \"TABLE_SCHEM\",     tmp.TABLE_NAME AS \"TABLE_NAME\",     tmp.NON_UNIQUE AS \"NON_UNIQUE\",     tmp.INDEX_QUALIFIER AS \"INDEX_QUALIFIER\",     tmp.INDEX_NAME AS \"INDEX_NAME\",     tmp.TYPE AS \"TYPE\",     tmp.ORDINAL_POSITION AS \"ORDINAL_POSITION\",     trim(both \'\"\' from pg_catalog.pg_get_indexdef(tmp.CI_OID, tmp.ORDINAL_POSITION, false)) AS \"COLUMN_NAME\",   CASE tmp.AM_NAME     WHEN \'btree\' THEN CASE tmp.I_INDOPTION[tmp.ORDINAL_POSITION - 1] & 1::smallint       WHEN 1 THEN \'D\'       ELSE \'A\'     END     ELSE NULL   END AS \"ASC_OR_DESC\",     tmp.CARDINALITY AS \"CARDINALITY\",     tmp.PAGES AS \"PAGES\",     tmp.FILTER_CONDITION AS \"FILTER_CONDITION\",     tmp.REMARKS AS \"REMARKS\"FROM (" + sql + ") AS tmp";
    // NON_UNIQUE sorts false before true, so unique indexes come first, followed by type, name and
    // column position.
    sql = sql + " ORDER BY \"NON_UNIQUE\", \"TYPE\", \"INDEX_NAME\", \"ORDINAL_POSITION\" ";
    PreparedStatement preparedStatement = context.getConnection().prepareStatement(sql);
    preparedStatement.setString(1, schema);
    return preparedStatement;
  }

  /**
   * Marks an index as auto-created when the table has a key with the same name, for example a
   * primary key "t_pkey" whose index is also named "t_pkey".
   */
  protected void updateIndices(@NotNull GenericTable table) {
    NamedFamily<? extends GenericKey> keys = table.getKeys();
    table.getIndices().forEach((index) -> {
      index.setAutoCreated(keys.get(index.getName(),false) != null);
    });
  }

  /**
   * Lists every object type for which this introspector overrides or relies on a fetch hook.
   */
  public EnumSet<IntrospectionObjectType> getSupportedIntrospectionObjectTypes() {
    return EnumSet.of(IntrospectionObjectType.TABLES, new IntrospectionObjectType[]{IntrospectionObjectType.VIEWS, IntrospectionObjectType.PARTITIONS, IntrospectionObjectType.VIEW_SOURCES, IntrospectionObjectType.PRIMARY_AND_UNIQUE_KEYS, IntrospectionObjectType.FOREIGN_KEYS, IntrospectionObjectType.TRIGGERS, IntrospectionObjectType.SEQUENCES, IntrospectionObjectType.INDICES, IntrospectionObjectType.ROUTINES});
  }

  /**
   * Maps index name to a map of column name to operator class name, covering only columns whose
   * operator class is not the default. With a table, results are limited to that table's indexes;
   * otherwise the whole schema is read.
   */
  protected Map<String, Map<String, String>> fetchIndexColumnOptions(@NotNull GenericIntrospector.IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable table) {
    String code = "fetchColumnOptions";
    // Returns empty if an earlier call already failed under this code, or on Greenplum when the
    // skip property is true. isGreenPlum runs only when there is no earlier failure.
    if(!context.wasFailedPreviously("fetchColumnOptions") && (!this.isGreenPlum(context) || !Boolean.getBoolean("com.obriro.database.introspection.greenplum.skip-index-column-opclasses"))) {
      if(schema == null && table == null) {
        // At least one of schema and table is required so that the schema name can be resolved.
        throw new IllegalStateException("Schema and table can not be null simultaneously");
      } else {
        if(schema == null) {
          schema = table.getSchema();
        }

        List<Map<String, Object>> queryResult;
        // generate_subscripts(...) + 1 gives k from 1 to n, matching attnum on the index relation,
        // while indclass is read zero-based at k - 1. Default operator classes become null and are
        // then filtered out.
        String sql = "select\n  *\nfrom\n  (\n    select\n      distinct ind_stor.relname as index_name,\n      col.attname as column_name,\n      case when opcdefault then null else opcname end as opclass_str\n    from\n      (\n        select\n          indexrelid,\n          indclass,\n          pg_catalog.generate_subscripts(indkey :: int[], 1) + 1 as k\n        from\n          pg_catalog.pg_index\n      ) ind_head\n      inner join pg_catalog.pg_class ind_stor on ind_stor.oid = ind_head.indexrelid\n      %s /* placeholder for single table filter */\n      left join pg_catalog.pg_opclass on pg_opclass.oid = ind_head.indclass[k - 1]\n      left join pg_catalog.pg_attribute col on col.attrelid = ind_head.indexrelid and col.attnum = ind_head.k\n    where\n      ind_stor.relnamespace = (\n        select\n          oid\n        from\n          pg_catalog.pg_namespace\n        where\n          nspname = ?\n      )\n      and ind_stor.relkind in (\'i\', \'I\')\n      %s /* placeholder for single table filter */\n    order by\n      ind_stor.relname,\n      column_name\n      ) r\nwhere\n  r.opclass_str is not null\n";
        Object[] params;
        if(table != null) {
          // Fills both placeholders at once: the first adds joins to the indexed table and the
          // second adds its name filter. Parameters follow placeholder order, with the schema
          // first and then the table.
          sql = sql.formatted(new Object[]{"    inner join pg_catalog.pg_index i on i.indexrelid = ind_stor.oid\n    inner join pg_catalog.pg_class t on t.oid = i.indrelid\n", "and t.relname = ? "});
          params = new Object[]{schema.getName(), table.getName()};
        } else {
          // Empty strings remove both placeholders, leaving only the schema parameter.
          sql = sql.formatted(new Object[]{"", ""});
          params = new Object[]{schema.getName()};
        }

        try {
          QueryRunner runner = new QueryRunner();
          queryResult = (List)runner.query(context.getConnection(), sql, new MapListHandler(), params);
        } catch (SQLException e) {
          LOG.warn(e);
          // Registers under the same code that the guard at the top checks, so later calls in this
          // context return an empty map without querying.
          context.registerFailure("fetchColumnOptions", Arrays.toString(params), e);
          return Collections.emptyMap();
        }

        Map result = new HashMap();
        Iterator rowIterator = queryResult.iterator();

        // Groups rows by index, rescanning all rows for each new index name. For example, rows
        // (ix1,a,x), (ix1,b,y) and (ix2,c,z) give {ix1:{a:x, b:y}, ix2:{c:z}}; a repeated column
        // keeps its last value.
        while(rowIterator.hasNext()) {
          Map map = (Map)rowIterator.next();
          String indexName = (String)map.get("index_name");
          if(!result.containsKey(indexName)) {
            HashMap col = new HashMap();
            result.put(indexName, col);
            queryResult.stream().filter((m) -> {
              return m.get("index_name").equals(indexName);
            }).forEach((m) -> {
              col.put(m.get("column_name"), m.get("opclass_str"));
            });
          }
        }

        return result;
      }
    } else {
      return Collections.emptyMap();
    }
  }

  @NotNull
  protected Map<String, String> fetchIndexAccessMethods(@NotNull GenericIntrospector.IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable table) {
    String code = "fetchIndexAccessMethods";
    if(context.wasFailedPreviously("fetchIndexAccessMethods")) {
      return Collections.emptyMap();
    } else {
      if(schema == null && table == null) {
        throw new IllegalStateException("Schema and table can not be null simultaneously");
      } else {
        if(schema == null) {
          schema = table.getSchema();
        }

        String sql = "select c.relname as index_name, a.amname as access_method\nfrom pg_catalog.pg_class c\n    inner join pg_catalog.pg_namespace n on c.relnamespace = n.oid\n    inner join pg_catalog.pg_am a on a.oid = c.relam\n    %s /* placeholder for single table filter */\nwhere a.amname <> \'heap\' /* heap is table access method */\n    and n.nspname = ?\n    %s /* placeholder for single table filter */\n";
        Object[] params;
        if(table != null) {
          // The same two-placeholder filter as in fetchIndexColumnOptions, with the schema bound
          // before the table name.
          sql = sql.formatted(new Object[]{"    inner join pg_catalog.pg_index i on i.indexrelid = c.oid\n    inner join pg_catalog.pg_class t on t.oid = i.indrelid\n", "and t.relname = ? "});
          params = new Object[]{schema.getName(), table.getName()};
        } else {
          sql = sql.formatted(new Object[]{"", ""});
          params = new Object[]{schema.getName()};
        }

        List<Map<String, Object>> queryResult;
        try {
          QueryRunner runner = new QueryRunner();
          queryResult = (List)runner.query(context.getConnection(), sql, new MapListHandler(), params);
        } catch (SQLException e) {
          LOG.warn(e);
          // A failure marks this code in the context, so the guard above skips the query on later
          // calls.
          context.registerFailure("fetchIndexAccessMethods", Arrays.toString(params), e);
          return Collections.emptyMap();
        }

        Map result = new HashMap();
        queryResult.forEach((m) -> {
          result.put(m.get("index_name"), m.get("access_method"));
        });

        return result;
      }
    }
  }

  static {
    // Runs once when the class loads, before any method can log.
    LOG = Logger.getInstance(PostgresIntrospector.class);
  }
}
