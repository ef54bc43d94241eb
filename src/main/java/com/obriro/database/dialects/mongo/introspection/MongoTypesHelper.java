/*
 * Turns a sampled field's MongoFieldInfo into a DAS type. The BSON type name from
 * determineBsonType is used both as the simple type class and as the name of a DataType whose type
 * code is JDBCType.OTHER's ordinal.
 */
package com.obriro.database.dialects.mongo.introspection;

import com.obriro.database.types.DasSimpleType;
import com.intellij.database.model.DataType;
import com.intellij.database.model.LengthUnit;
import com.intellij.database.types.DasSimpleTypeClass;
import com.intellij.database.types.DasType;

import java.sql.JDBCType;

import org.jetbrains.annotations.NotNull;

public class MongoTypesHelper {

    @NotNull
    static DasType createDasType(@NotNull MongoFieldInfo fieldInfoType) {
        var dataType = new DataType(null, fieldInfoType.determineBsonType(), -1, 0, LengthUnit.NONE, false, null, false, JDBCType.OTHER.ordinal());
        return new DasSimpleType(new DasSimpleTypeClass(fieldInfoType.determineBsonType()), dataType);
    }

}
