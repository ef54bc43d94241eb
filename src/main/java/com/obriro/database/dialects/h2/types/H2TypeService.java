/*
 * Loads column type metadata for one schema from H2's INFORMATION_SCHEMA and turns it into
 * IntelliJ model types. getDataTypeSpecifications picks one of two queries by server version and
 * reads each row into an H2ColumnInfo keyed by table and column name. createDasType then builds a
 * DasSimpleType from such an H2ColumnInfo, using its precision to decide which
 * CommonDataTypeFactory overload applies. Null column info goes to the generic superclass, and any
 * other ColumnInfo type is rejected.
 */
package com.obriro.database.dialects.h2.types;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;
import com.obriro.database.dialects.generic.types.GenericTypeService;
import com.obriro.database.dialects.h2.H2Utils;
import com.obriro.database.dialects.h2.H2Version;
import com.obriro.database.types.CommonDataTypeFactory;
import com.obriro.database.types.DasSimpleType;
import com.intellij.database.model.DataType;
import com.intellij.database.model.LengthUnit;
import com.intellij.database.types.DasSimpleTypeClass;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeClass;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Assign data types specified by information schema to intellij model
 */
public class H2TypeService extends GenericTypeService {

  /**
   * The left join to ELEMENT_TYPES matches on catalog, schema, object name and DTD_IDENTIFIER, so
   * _ARRAY_ELEMENT_TYPE is filled only for array columns. _PRECISION takes the first non-null of
   * numeric precision, datetime precision and character length. COLUMN_DEFAULT falls back to the
   * generation expression. The three flags are computed as SQL booleans. The one parameter is the
   * schema name.
   */
  private static final String TYPE_SPEC_V2_QUERY =
          "select C.TABLE_NAME, C.COLUMN_NAME, C.ORDINAL_POSITION,\n" +
          "    C.DATA_TYPE _TYPE_NAME,\n" +
          "    E.DATA_TYPE AS _ARRAY_ELEMENT_TYPE,\n" +
          "    C.INTERVAL_TYPE _INTERVAL_TYPE,\n" +
          "    C.NUMERIC_PRECISION, C.DATETIME_PRECISION, C.CHARACTER_MAXIMUM_LENGTH,\n" +
          "    COALESCE(C.NUMERIC_PRECISION, C.DATETIME_PRECISION, C.CHARACTER_MAXIMUM_LENGTH) _PRECISION,\n" +
          "    C.NUMERIC_SCALE _SCALE,\n" +
          "    C.GEOMETRY_TYPE, C.GEOMETRY_SRID,\n" +
          "    C.MAXIMUM_CARDINALITY,\n" +
          "    C.DTD_IDENTIFIER, C.DOMAIN_SCHEMA, C.DOMAIN_NAME,\n" +
          "    COALESCE(C.COLUMN_DEFAULT, C.GENERATION_EXPRESSION) COLUMN_DEFAULT,\n" +
          "    C.IS_GENERATED = 'ALWAYS' as IS_GENERATED,\n" +
          "    C.COLUMN_ON_UPDATE,\n" +
          "    C.IS_NULLABLE = 'YES' as is_nullable,\n" +
          "    C.IS_IDENTITY = 'YES' as is_identity,\n" +
          "    C.IDENTITY_GENERATION, C.IDENTITY_START, C.IDENTITY_INCREMENT, C.IDENTITY_MAXIMUM,\n" +
          "    C.IDENTITY_MINIMUM, C.IDENTITY_CYCLE, C.IDENTITY_BASE, C.IDENTITY_CACHE,\n" +
          "    C.REMARKS\n" +
          "from INFORMATION_SCHEMA.COLUMNS C\n"+
          "left join INFORMATION_SCHEMA.ELEMENT_TYPES E\n" +
          "    on C.TABLE_CATALOG = E.OBJECT_CATALOG\n" +
          "    and C.TABLE_SCHEMA = E.OBJECT_SCHEMA\n" +
          "    and C.TABLE_NAME = E.OBJECT_NAME\n" +
          "    and C.DTD_IDENTIFIER = E.COLLECTION_TYPE_IDENTIFIER\n" +
          " where C.TABLE_SCHEMA = ?\n" +
          "order by C.TABLE_NAME, C.ORDINAL_POSITION\n";

  // Fallback query for H2 versions other than V2; unsupported columns are selected as constants
  private static final String TYPE_SPEC_V1_QUERY =
          "SELECT\n" +
          "    TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION,\n" +
          "    TYPE_NAME AS _TYPE_NAME,\n" +
          "    CAST(NULL AS VARCHAR(100)) AS _ARRAY_ELEMENT_TYPE,\n" +
          "    CAST(NULL AS VARCHAR(50)) AS _INTERVAL_TYPE,\n" +
          "    CAST(NULL AS INTEGER) AS NUMERIC_PRECISION,\n" +
          "    CAST(NULL AS INTEGER) AS DATETIME_PRECISION,\n" +
          "    CAST(NULL AS INTEGER) AS CHARACTER_MAXIMUM_LENGTH,\n" +
          "    CAST(NULL AS INTEGER) AS _PRECISION,\n" +
          "    CAST(NULL AS INTEGER) AS _SCALE,\n" +
          "    CAST(NULL AS VARCHAR(100)) AS GEOMETRY_TYPE,\n" +
          "    CAST(NULL AS INTEGER) AS GEOMETRY_SRID,\n" +
          "    CAST(NULL AS INTEGER) AS MAXIMUM_CARDINALITY,\n" +
          "    CAST(NULL AS VARCHAR(128)) AS DTD_IDENTIFIER,\n" +
          "    CAST(NULL AS VARCHAR(128)) AS DOMAIN_SCHEMA,\n" +
          "    CAST(NULL AS VARCHAR(128)) AS DOMAIN_NAME,\n" +
          "    CAST(NULL AS VARCHAR(4000)) AS COLUMN_DEFAULT,\n" +
          "    CAST(0 AS BOOLEAN) AS IS_GENERATED,\n" +
          "    CAST(NULL AS VARCHAR(50)) AS COLUMN_ON_UPDATE,\n" +
          "    CASE WHEN NULLABLE = 0 THEN 'NO' ELSE 'YES' END AS is_nullable,\n" +
          "    CAST(0 AS BOOLEAN) AS is_identity,\n" +
          "    CAST(NULL AS VARCHAR(50)) AS IDENTITY_GENERATION,\n" +
          "    CAST(NULL AS BIGINT) AS IDENTITY_START,\n" +
          "    CAST(NULL AS BIGINT) AS IDENTITY_INCREMENT,\n" +
          "    CAST(NULL AS BIGINT) AS IDENTITY_MAXIMUM,\n" +
          "    CAST(NULL AS BIGINT) AS IDENTITY_MINIMUM,\n" +
          "    CAST(NULL AS BOOLEAN) AS IDENTITY_CYCLE,\n" +
          "    CAST(NULL AS BIGINT) AS IDENTITY_BASE,\n" +
          "    CAST(NULL AS BIGINT) AS IDENTITY_CACHE,\n" +
          "    REMARKS\n" +
          "FROM INFORMATION_SCHEMA.COLUMNS\n" +
          "WHERE TABLE_SCHEMA = ?\n" +
          "ORDER BY TABLE_NAME, ORDINAL_POSITION\n";

  @Override
  public @NotNull Map<DataTypeColumnKey, ? extends ColumnInfo> getDataTypeSpecifications(
          @NotNull Connection connection, @NotNull GenericSchema schema) throws SQLException {
    // Only V2 selects the V2 query; every other version returned here runs the V1 query.
    H2Version version = H2Utils.getVersion(connection);
    String query = version == H2Version.V2 ? TYPE_SPEC_V2_QUERY : TYPE_SPEC_V1_QUERY;
    // Values are kept as H2ColumnInfo so the wildcard return type can expose them while
    // createDasType still accepts them.
    Map<DataTypeColumnKey, H2ColumnInfo> result = new HashMap<>();
    try (PreparedStatement stmt = connection.prepareStatement(query)) {
      // The schema name must match TABLE_SCHEMA exactly, because both queries compare with plain
      // equality.
      stmt.setString(1, schema.getName());
      try (ResultSet rs = stmt.executeQuery()) {
        // Cache column indexes
        int tableNameCol = rs.findColumn("TABLE_NAME");
        int columnNameCol = rs.findColumn("COLUMN_NAME");
        // These labels are aliases that both queries define, so each findColumn lookup succeeds
        // whichever query ran; a missing label would make findColumn throw SQLException.
        int typeSpecCol = rs.findColumn("_TYPE_NAME");
        int arrayElementTypeSpecCol = rs.findColumn("_ARRAY_ELEMENT_TYPE");
        int intervalTypeCol = rs.findColumn("_INTERVAL_TYPE");
        int maximumCardinalityCol = rs.findColumn("MAXIMUM_CARDINALITY");
        int numericPrecisionCol = rs.findColumn("NUMERIC_PRECISION");
        int datetimePrecisionCol = rs.findColumn("DATETIME_PRECISION");
        int characterMaximumLengthCol = rs.findColumn("CHARACTER_MAXIMUM_LENGTH");
        int precisionCol = rs.findColumn("_PRECISION");
        int scaleCol = rs.findColumn("_SCALE");
        int domainSchemaCol = rs.findColumn("DOMAIN_SCHEMA");
        int domainNameCol = rs.findColumn("DOMAIN_NAME");
        int columnDefaultCol = rs.findColumn("COLUMN_DEFAULT");
        int isGeneratedCol = rs.findColumn("IS_GENERATED");
        int isNullableCol = rs.findColumn("is_nullable");
        int isIdentityCol = rs.findColumn("is_identity");
        int remarksCol = rs.findColumn("REMARKS");

        // Rows arrive ordered by table and ordinal position. A later row with the same table and
        // column key replaces the earlier entry in the map.
        while (rs.next()) {
          String tableName = rs.getString(tableNameCol);
          String columnName = rs.getString(columnNameCol);
          // Rows with a null column name are skipped entirely and produce no entry.
          if (columnName != null) {
            // getLong returns 0 for SQL NULL, so the V1 query's null precision, scale and
            // cardinality all arrive as 0 rather than null. IDENTITY_GENERATION is read by label
            // instead of a cached index.
            result.put(DataTypeColumnKey.of(tableName, columnName),
                    new H2ColumnInfo(DataTypeColumnKey.of(tableName, columnName),
                            rs.getString(typeSpecCol), rs.getString(arrayElementTypeSpecCol),
                            rs.getLong(maximumCardinalityCol),
                            rs.getString(intervalTypeCol),
                            rs.getLong(precisionCol), rs.getLong(numericPrecisionCol),
                            rs.getLong(datetimePrecisionCol), rs.getLong(characterMaximumLengthCol),
                            rs.getLong(scaleCol), rs.getString(domainSchemaCol),
                            rs.getString(domainNameCol), rs.getString(columnDefaultCol),
                            rs.getBoolean(isGeneratedCol), rs.getBoolean(isNullableCol),
                            rs.getBoolean(isIdentityCol), rs.getString("IDENTITY_GENERATION"), rs.getString(remarksCol)));
          }
        }
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      // Wrapping the exception lets callers handle a single SQLException type for any failure
      // while reading rows.
      throw new SQLException(e);
    }
    // A schema with no matching columns yields an empty map, not null.
    return result;
  }

  @Override
  public <T extends ColumnInfo> @NotNull DasType createDasType(
          @Nullable T columnInfo, @NotNull Map<String, Object> metadataProperties) {
    if (columnInfo instanceof H2ColumnInfo h2ColumnInfo) {
      String typeName = h2ColumnInfo.typeName();
      String normalizedTypeName = CommonDataTypeFactory.getNormalizedTypeName(typeName);
      // A negative precision selects the overload without precision or scale. Otherwise precision
      // and scale are passed with LengthUnit.NONE. For example, precision 10 and scale 2 are
      // passed as 10 and 2. DATA_TYPE defaults to 0 when absent, and the (int) cast needs the
      // stored value to be an Integer.
      DataType dataType = h2ColumnInfo.getPrecision() < 0 ?
              CommonDataTypeFactory.of(
                      h2ColumnInfo.enrichTypeName(normalizedTypeName),
                      (int) metadataProperties.getOrDefault("DATA_TYPE", 0),
                      false, false, null, false
              ) :
              CommonDataTypeFactory.of(null, null,
                      h2ColumnInfo.enrichTypeName(normalizedTypeName),
                      h2ColumnInfo.getPrecision(), h2ColumnInfo.scale().intValue(),
                      LengthUnit.NONE, null, false, false,
                      (int) metadataProperties.getOrDefault("DATA_TYPE", 0)
              );
      // The type class is named with the normalized type name, while the DataType receives the
      // enriched name.
      DasTypeClass dasTypeClass = new DasSimpleTypeClass(normalizedTypeName);
      return new DasSimpleType(dasTypeClass, dataType);
    }
    // Only a null argument reaches the superclass; a non-null H2ColumnInfo has already returned
    // above.
    if (columnInfo == null) {
      return super.createDasType(columnInfo, metadataProperties);
    }
    // Any ColumnInfo that is not an H2ColumnInfo fails here, and its string form is included in
    // the message.
    throw new IllegalArgumentException("ColumnInfo param value must be of type H2ColumnInfo or derived from it, columnInfo="
            + columnInfo);
  }

}
