package com.intellij.database;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** DBMS detection and the DBMS-keyed extension points, read from plugin.xml as the launcher does. */
class DbmsExtensionTest {
  @Test
  void dbmsIsFoundFromUrlsDriversAndNames() {
    assertSame(Dbms.POSTGRES, Dbms.fromString("jdbc:postgresql://h2host:5432/h2"));
    assertSame(Dbms.MYSQL, Dbms.fromString("jdbc:mariadb://localhost/db"));
    assertSame(Dbms.H2, Dbms.fromString("org.h2.Driver"));
    assertSame(Dbms.H2, Dbms.fromString("jdbc:h2:~/postgres"));
    assertSame(Dbms.HIVE, Dbms.fromString("jdbc:hive2://spark:10000/default"));
    assertSame(Dbms.IGNITE, Dbms.fromString("jdbc:ignite:thin://127.0.0.1"));
    assertSame(Dbms.MONGO, Dbms.fromString("mongodb+srv://cluster/db"));
    assertSame(Dbms.GREENPLUM, Dbms.fromString("greenplum"));
    assertSame(Dbms.CLICKHOUSE, Dbms.fromString("ClickHouse JDBC Driver"));
    assertSame(Dbms.UNKNOWN, Dbms.fromString("jdbc:oracle:thin:@//host:1521/svc"));
    assertSame(Dbms.UNKNOWN, Dbms.fromString(null));
    // the stored name round-trips; unknown names give null
    for (Dbms dbms : DbmsSupport.getAllSupportedDbTypes()) assertSame(dbms, Dbms.byName(dbms.getName()));
    assertNull(Dbms.byName("ORACLE"));
  }

  @Test
  void dbmsWithoutOwnProviderGetsTheGenericOne() {
    // the DDL providers registered in plugin.xml: UNKNOWN (generic), POSTGRES, MYSQL, GREENPLUM, CLICKHOUSE, IGNITE
    DbmsExtension<Object> ddl = new DbmsExtension<>("com.obriro.database.ddl");
    Object generic = ddl.forDbms(Dbms.UNKNOWN);
    Object postgres = ddl.forDbms(Dbms.POSTGRES);
    assertEquals("PostgresDdlProvider", postgres.getClass().getSimpleName());
    assertSame(postgres, ddl.forDbms(Dbms.POSTGRES), "one instance per registration");
    // H2 has no DDL provider of its own: the generic (UNKNOWN) one serves it
    assertEquals("GenericDdlProvider", generic.getClass().getSimpleName());
    assertSame(generic, ddl.forDbms(Dbms.H2));
    DbmsExtension<Object> types = new DbmsExtension<>("com.obriro.database.typeService");
    assertSame(types.forDbms(Dbms.UNKNOWN), types.forDbms(Dbms.HIVE));
    // a point without a generic registration gives nothing for an unregistered DBMS
    assertNull(new DbmsExtension<>("com.obriro.database.noSuchPoint").forDbms(Dbms.MONGO));
  }
}
