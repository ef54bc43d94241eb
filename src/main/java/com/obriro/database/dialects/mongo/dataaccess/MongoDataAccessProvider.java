/*
 * Registers a converter factory for seven value classes: six from the BSON library plus
 * java.util.Date. The base provider can then pick a converter by a value's class. Each factory
 * ignores the class and data source it receives and builds a new converter per call. Only the Date
 * converter uses the format registry. The constructor is protected, so instances come from
 * subclasses or from code in this package.
 */
package com.obriro.database.dialects.mongo.dataaccess;

import com.obriro.database.dataaccess.AbstractDataAccessProvider;
import com.obriro.database.dialects.mongo.dataaccess.converters.MongoBinaryConverter;
import com.obriro.database.dialects.mongo.dataaccess.converters.MongoBsonRegularExpressionConverter;
import com.obriro.database.dialects.mongo.dataaccess.converters.MongoBsonTimestampConverter;
import com.obriro.database.dialects.mongo.dataaccess.converters.MongoCodeConverter;
import com.obriro.database.dialects.mongo.dataaccess.converters.MongoDateConverter;
import com.obriro.database.dialects.mongo.dataaccess.converters.MongoDecimal128Converter;
import com.obriro.database.dialects.mongo.dataaccess.converters.MongoObjectIdConverter;
import com.intellij.database.Dbms;

import java.util.Date;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.jetbrains.annotations.NotNull;

public class MongoDataAccessProvider extends AbstractDataAccessProvider {

  protected MongoDataAccessProvider(@NotNull Dbms dbms) {
    super(dbms);

    // Registration happens after the base constructor has been set up for the given DBMS.
    registerConverterFactory(Decimal128.class, (aClass, dataSource, formatRegistry) -> new MongoDecimal128Converter());
    registerConverterFactory(Binary.class, (aClass, dataSource, formatRegistry) -> new MongoBinaryConverter());
    // This is the only factory that passes the format registry on to its converter.
    registerConverterFactory(Date.class, (aClass, dataSource, formatRegistry) -> new MongoDateConverter(formatRegistry));
    registerConverterFactory(BsonTimestamp.class, (aClass, dataSource, formatRegistry) -> new MongoBsonTimestampConverter());
    registerConverterFactory(BsonRegularExpression.class, (aClass, dataSource, formatRegistry) -> new MongoBsonRegularExpressionConverter());
    registerConverterFactory(Code.class, (aClass, dataSource, formatRegistry) -> new MongoCodeConverter());
    registerConverterFactory(ObjectId.class, (aClass, dataSource, formatRegistry) -> new MongoObjectIdConverter());
  }
}
