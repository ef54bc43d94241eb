/*
 * Treats Spark as the Hive dialect in every respect except the reported Dbms, which is SPARK.
 */
package com.obriro.database.dialects.spark;

import com.obriro.database.dialects.hive.HiveDatabaseDialect;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class SparkDatabaseDialect extends HiveDatabaseDialect {

    @Override
    public @NotNull Dbms getDbms() {
        return Dbms.SPARK;
    }

}
