package com.obriro.database.dialects;

import com.obriro.database.dataaccess.DataAccessProvider;
import com.obriro.database.ddl.DdlProvider;
import com.obriro.database.execution2.DatabaseSessionSupport;
import com.obriro.database.explain.ExplainPlanProvider;
import com.obriro.database.introspection.Introspector;
import com.obriro.database.types.TypeService;
import com.obriro.database.util.DataSourceUtil;
import com.intellij.database.dialects.DatabaseDialect;
import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceFactory;
import com.obriro.database.datasource.GigaDataSourceManager;
import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.datasource.JdbcIntrospectionSettings;
import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.introspection.IntrospectionManager;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.introspection.IntrospectionErrorAware;
import com.obriro.database.toolWindow.cred.DatabaseCredentialManager;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverLibrary;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.util.DdlUtil;
import com.intellij.database.Dbms;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Loads the structure of real databases through a global JDBC data source as the program makes one
 * (driver jar as the driver's library file, IntrospectionManager.refreshDataSource), then checks the DDL of
 * the loaded objects by running it on a fresh schema.
 */
public class JdbcIntrospectionTest {

    public static Project project;

    @BeforeAll
    public static void boot() throws Exception {
        Path dir = Files.createTempDirectory("dialects-test");
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        project = Main.openProject(dir.resolve("project"));
    }

    // ---------------------------------------------------------------- H2

    private static final String[] H2_SCRIPT = {
        "CREATE SCHEMA S1", "CREATE SCHEMA S2",
        "CREATE TABLE S1.DEPT (ID INT PRIMARY KEY, NAME VARCHAR(50) NOT NULL, CONSTRAINT DEPT_NAME_UK UNIQUE (NAME))",
        "CREATE TABLE S1.EMP (ID INT NOT NULL, DEPT_ID INT, SALARY NUMERIC(10, 2) DEFAULT 0,"
        + " CONSTRAINT EMP_PK PRIMARY KEY (ID), CONSTRAINT EMP_DEPT_FK FOREIGN KEY (DEPT_ID) REFERENCES S1.DEPT (ID),"
        + " CONSTRAINT EMP_SALARY_CK CHECK (SALARY >= 0), CONSTRAINT EMP_SALARY_UK UNIQUE (SALARY, ID))",
        "CREATE INDEX EMP_SALARY_IDX ON S1.EMP (SALARY)",
        "COMMENT ON TABLE S1.EMP IS 'Employees'", "COMMENT ON COLUMN S1.EMP.SALARY IS 'Monthly'",
        "CREATE VIEW S1.EMP_V AS SELECT ID, SALARY FROM S1.EMP",
        "CREATE SEQUENCE S1.EMP_SEQ START WITH 10 INCREMENT BY 5",
        "CREATE TRIGGER S1.EMP_TRG BEFORE INSERT ON S1.EMP FOR EACH ROW CALL '" + NoopTrigger.class.getName() + "'",
        "CREATE ALIAS S1.TO_BIN FOR 'java.lang.Integer.toBinaryString'",
        "CREATE TABLE S2.ITEM (ID INT PRIMARY KEY)"
    };

    @Test
    void h2() throws Exception {
        Path dir = Files.createTempDirectory("h2");
        String url = "jdbc:h2:" + dir.resolve("db") + ";AUTO_SERVER=TRUE";
        try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
            run(c, H2_SCRIPT);
            GigaJdbcDataSource ds = dataSource(Dbms.H2, url, "sa", "sa", org.h2.Driver.class);

            GenericModel model = refresh(ds, true);
            GenericSchema s1 = schema(model, "S1");
            assertNotNull(schema(model, "S2").getTables().get("ITEM"));
            GenericTable emp = checkLoaded(s1, "EMP", "DEPT", "EMP_PK", "DEPT_NAME_UK", "EMP_DEPT_FK", "EMP_SALARY_IDX");
            assertEquals("Monthly", emp.getColumns().get("SALARY").getComment());
            assertEquals("0", emp.getColumns().get("SALARY").getDefaultExpression());
            assertNotNull(emp.getTriggers().get("EMP_TRG"));
            assertEquals(List.of("SALARY", "ID"), emp.getKeys().get("EMP_SALARY_UK").getColumnNames());
            assertNotNull(s1.getViews().get("EMP_V").getSource());
            assertNotNull(s1.getSequences().get("EMP_SEQ"));
            assertFalse(s1.getRoutines().isEmpty());

            // DDL of the loaded objects, run on fresh schemas
            run(c, "CREATE SCHEMA S1_COPY", "SET SCHEMA S1_COPY");
            UnaryOperator<String> copy = sql -> sql.replace("\"S1\".", "\"S1_COPY\".").replace("S1.", "S1_COPY.");
            runDdl(c, copy, s1.getTables().get("DEPT"), emp, s1.getViews().get("EMP_V"), s1.getSequences().get("EMP_SEQ"),
                   s1.getRoutines().iterator().next());

            // schema list only: a new data source loads the schemas without their objects
            GenericModel shallow = refresh(dataSource(Dbms.H2, url, "sa", "sa", org.h2.Driver.class), false);
            assertTrue(schema(shallow, "S1").getTables().isEmpty());

            // object types left out are not loaded
            GigaJdbcDataSource some = dataSource(Dbms.H2, url, "sa", "sa", org.h2.Driver.class);
            some.getIntrospectionSettings().setIntrospectableDbObjectTypes(
                EnumSet.of(IntrospectionObjectType.TABLES, IntrospectionObjectType.VIEWS, IntrospectionObjectType.INDICES));
            GenericSchema partial = schema(refresh(some, true), "S1");
            GenericTable partialEmp = partial.getTables().get("EMP");
            assertFalse(partialEmp.getIndices().isEmpty());
            assertTrue(partialEmp.getKeys().isEmpty());
            assertTrue(partialEmp.getForeignKeys().isEmpty());
            assertTrue(partialEmp.getTriggers().isEmpty());
            assertTrue(partial.getSequences().isEmpty());
            assertTrue(partial.getRoutines().isEmpty());

            // a refresh drops a dropped key, updates a recreated index; two foreign keys to one table keep their columns
            run(c, "ALTER TABLE S1.EMP DROP CONSTRAINT EMP_SALARY_UK", "DROP INDEX S1.EMP_SALARY_IDX",
                "CREATE UNIQUE INDEX EMP_SALARY_IDX ON S1.EMP (SALARY)", "CREATE TABLE S1.P (A INT, B INT, PRIMARY KEY (A, B))",
                "CREATE TABLE S1.C (X INT, Y INT, U INT, V INT, CONSTRAINT C_FK1 FOREIGN KEY (X, Y) REFERENCES S1.P (A, B),"
                + " CONSTRAINT C_FK2 FOREIGN KEY (U, V) REFERENCES S1.P (A, B))");
            GenericSchema refreshed = schema(refresh(ds, true), "S1");
            assertNull(refreshed.getTables().get("EMP").getKeys().get("EMP_SALARY_UK"));
            assertTrue(refreshed.getTables().get("EMP").getIndices().get("EMP_SALARY_IDX").isUnique());
            assertEquals(List.of("X", "Y"), refreshed.getTables().get("C").getForeignKeys().get("C_FK1").getColumnNames());
        }
    }

    // ---------------------------------------------------------------- PostgreSQL (PGHOST, PGPORT, PGUSER, PGPASSWORD)

    @Test
    void postgres() throws Exception {
        Map<String, String> env = env("PGHOST", "PGPORT", "PGUSER", "PGPASSWORD");
        String server = "jdbc:postgresql://" + env.get("PGHOST") + ":" + env.get("PGPORT") + "/";
        String user = env.get("PGUSER"), password = env.get("PGPASSWORD");
        String db = "dialects_" + System.nanoTime();
        try (Connection c = DriverManager.getConnection(server + "postgres", user, password)) {
            run(c, "CREATE DATABASE " + db);
        }
        try (Connection c = DriverManager.getConnection(server + db, user, password)) {
            run(c, "CREATE SCHEMA s1", "CREATE SCHEMA s2",
                "CREATE TABLE s1.dept (id int PRIMARY KEY, name varchar(50) NOT NULL, CONSTRAINT dept_name_uk UNIQUE (name))",
                "CREATE TABLE s1.emp (id int NOT NULL, dept_id int, salary numeric(10, 2) DEFAULT 0,"
                + " CONSTRAINT emp_pk PRIMARY KEY (id), CONSTRAINT emp_dept_fk FOREIGN KEY (dept_id) REFERENCES s1.dept (id),"
                + " CONSTRAINT emp_salary_ck CHECK (salary >= 0))",
                "CREATE INDEX emp_salary_idx ON s1.emp (salary)",
                "CREATE INDEX dept_id_name_idx ON s1.dept (id, name varchar_pattern_ops)",
                "COMMENT ON TABLE s1.emp IS 'Employees'", "COMMENT ON COLUMN s1.emp.salary IS 'Monthly'",
                "CREATE VIEW s1.emp_v AS SELECT id, salary FROM s1.emp",
                "CREATE SEQUENCE s1.emp_seq START 10 INCREMENT 5",
                "CREATE FUNCTION s1.emp_trg_fn() RETURNS trigger LANGUAGE plpgsql AS $$ BEGIN RETURN NEW; END $$",
                "CREATE TRIGGER emp_trg BEFORE INSERT ON s1.emp FOR EACH ROW EXECUTE FUNCTION s1.emp_trg_fn()",
                "CREATE FUNCTION s1.twice(x int) RETURNS int LANGUAGE sql AS 'SELECT x * 2'",
                "CREATE TABLE s2.item (id int PRIMARY KEY)");
            GigaJdbcDataSource ds = dataSource(Dbms.POSTGRES, server + db, user, password, org.postgresql.Driver.class);

            GenericModel model = refresh(ds, true);
            GenericSchema s1 = schema(model, "s1");
            assertNotNull(schema(model, "s2").getTables().get("item"));
            GenericTable emp = checkLoaded(s1, "emp", "dept", "emp_pk", "dept_name_uk", "emp_dept_fk", "emp_salary_idx");
            assertEquals("Monthly", emp.getColumns().get("salary").getComment());
            assertEquals(Map.of("name", "varchar_pattern_ops"),
                         s1.getTables().get("dept").getIndices().get("dept_id_name_idx").getColumnOptions());
            assertNotNull(emp.getTriggers().get("emp_trg"));
            assertNotNull(s1.getViews().get("emp_v").getSource());
            assertNotNull(s1.getSequences().get("emp_seq"));

            run(c, "CREATE SCHEMA s1_copy", "SET search_path TO s1_copy");
            UnaryOperator<String> copy = sql -> sql.replace("\"s1\".", "\"s1_copy\".").replace("s1.", "s1_copy.");
            runDdl(c, copy, s1.getTables().get("dept"), s1.getRoutines().jbi().find(r -> r.getName().startsWith("emp_trg_fn")),
                   emp, s1.getViews().get("emp_v"), s1.getSequences().get("emp_seq"),
                   s1.getRoutines().jbi().find(r -> r.getName().startsWith("twice")));

            assertTrue(schema(refresh(dataSource(Dbms.POSTGRES, server + db, user, password, org.postgresql.Driver.class), false), "s1")
                           .getTables().isEmpty());
        } finally {
            try (Connection c = DriverManager.getConnection(server + "postgres", user, password)) {
                run(c, "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
            }
        }
    }

    // ---------------------------------------------------------------- MariaDB (MYSQL_HOST, MYSQL_PORT, MYSQL_USER, MYSQL_PASSWORD)

    @Test
    void mariadb() throws Exception {
        Map<String, String> env = env("MYSQL_HOST", "MYSQL_PORT", "MYSQL_USER", "MYSQL_PASSWORD");
        String url = "jdbc:mariadb://" + env.get("MYSQL_HOST") + ":" + env.get("MYSQL_PORT") + "/?allowMultiQueries=true";
        String user = env.get("MYSQL_USER"), password = env.get("MYSQL_PASSWORD");
        String s1 = "dl" + System.nanoTime() + "_s1", s2 = s1.replace("_s1", "_s2");
        try (Connection c = DriverManager.getConnection(url, user, password)) {
            run(c, "CREATE DATABASE " + s1, "CREATE DATABASE " + s2,
                "CREATE TABLE " + s1 + ".dept (id INT PRIMARY KEY, name VARCHAR(50) NOT NULL, CONSTRAINT dept_name_uk UNIQUE (name))",
                "CREATE TABLE " + s1 + ".emp (id INT NOT NULL, dept_id INT, salary DECIMAL(10, 2) DEFAULT 0 COMMENT 'Monthly',"
                + " CONSTRAINT emp_pk PRIMARY KEY (id), CONSTRAINT emp_dept_fk FOREIGN KEY (dept_id) REFERENCES " + s1 + ".dept (id),"
                + " CONSTRAINT emp_salary_ck CHECK (salary >= 0)) COMMENT 'Employees'",
                "CREATE INDEX emp_salary_idx ON " + s1 + ".emp (salary)",
                "CREATE VIEW " + s1 + ".emp_v AS SELECT id, salary FROM " + s1 + ".emp",
                "CREATE TRIGGER " + s1 + ".emp_trg BEFORE INSERT ON " + s1 + ".emp FOR EACH ROW SET NEW.salary = COALESCE(NEW.salary, 0)",
                "CREATE FUNCTION " + s1 + ".twice(x INT) RETURNS INT DETERMINISTIC RETURN x * 2",
                "CREATE TABLE " + s2 + ".item (id INT PRIMARY KEY)");
            GigaJdbcDataSource ds = dataSource(Dbms.MYSQL, url, user, password, org.mariadb.jdbc.Driver.class);

            GenericModel model = refresh(ds, true);
            GenericSchema schema = schema(model, s1);
            assertNotNull(schema(model, s2).getTables().get("item"));
            GenericTable emp = checkLoaded(schema, "emp", "dept", "PRIMARY", "dept_name_uk", "emp_dept_fk", "emp_salary_idx");
            assertEquals("Monthly", emp.getColumns().get("salary").getComment());
            assertNotNull(emp.getTriggers().get("emp_trg"));
            assertNotNull(schema.getViews().get("emp_v").getSource());
            assertNotNull(schema.getRoutines().get("twice"));

            String copyName = s1 + "_copy";
            run(c, "CREATE DATABASE " + copyName, "USE " + copyName);
            UnaryOperator<String> copy = sql -> sql.replace("`" + s1 + "`", "`" + copyName + "`").replace(s1 + ".", copyName + ".");
            runDdl(c, copy, schema.getTables().get("dept"), emp, schema.getViews().get("emp_v"), schema.getRoutines().get("twice"));

            assertTrue(schema(refresh(dataSource(Dbms.MYSQL, url, user, password, org.mariadb.jdbc.Driver.class), false), s1)
                           .getTables().isEmpty());

            // table by table (not fast mode): each table keeps its own indices
            GigaJdbcDataSource slow = dataSource(Dbms.MYSQL, url, user, password, org.mariadb.jdbc.Driver.class);
            slow.getIntrospectionSettings().setFastMode(false);
            GenericSchema slowSchema = schema(refresh(slow, true), s1);
            assertNotNull(slowSchema.getTables().get("dept").getIndices().get("dept_name_uk"));
            assertNotNull(slowSchema.getTables().get("emp").getIndices().get("emp_salary_idx"));
        } finally {
            try (Connection c = DriverManager.getConnection(url, user, password)) {
                run(c, "DROP DATABASE IF EXISTS " + s1, "DROP DATABASE IF EXISTS " + s2, "DROP DATABASE IF EXISTS " + s1 + "_copy");
            }
        }
    }

    @Test
    void unreachableServerEndsInIntrospectionError() throws Exception {
        GigaJdbcDataSource ds = dataSource(Dbms.POSTGRES, "jdbc:postgresql://127.0.0.1:1/none", "u", "p",
                                           org.postgresql.Driver.class);
        GenericModel model = refresh(ds, true);
        assertTrue(((IntrospectionErrorAware) model.getRoot()).hasIntrospectionError());
        assertTrue(model.getRoot().getDatabases().isEmpty());
    }

    @Test
    void everyJdbcDbmsGetsItsProvidersOrTheGenericOnes() {
        for (Dbms dbms : Dbms.allValues()) {
            if (dbms == Dbms.MONGO) continue;
            for (Object provider : new Object[]{DatabaseDialect.EP.forDbms(dbms), DataAccessProvider.findByDbms(dbms),
                DdlProvider.findByDbms(dbms), TypeService.findByDbms(dbms), Introspector.findByDbms(dbms),
                ExplainPlanProvider.findByDbms(dbms), DatabaseSessionSupport.findByDbms(dbms)}) {
                assertNotNull(provider, dbms.getName());
            }
        }
        ExplainPlanProvider.ExplainPlanOptions all = new ExplainPlanProvider.ExplainPlanOptions(true, true, true);
        assertEquals("EXPLAIN (ANALYZE, VERBOSE, FORMAT JSON) SELECT 1",
                     ExplainPlanProvider.findByDbms(Dbms.GREENPLUM).generateExplainPlanSql("SELECT 1", all));
        assertEquals("EXPLAIN SELECT 1", ExplainPlanProvider.findByDbms(Dbms.MYSQL).generateExplainPlanSql("SELECT 1", all));
        assertEquals("`a``b`", DatabaseDialect.EP.forDbms(Dbms.MYSQL).escapeAndQuoteName("a`b"));
        assertEquals("\"a\"\"b\"", DatabaseDialect.EP.forDbms(Dbms.H2).escapeAndQuoteName("a\"b"));
        assertTrue(DataSourceUtil.isDateTimeTzPatternValid("yyyy-MM-dd HH:mm:ss XXX"));
        assertFalse(DataSourceUtil.isTimePatternValid("yyyy-MM-dd"));
    }

    /** An H2 trigger doing nothing. */
    public static class NoopTrigger implements org.h2.api.Trigger {
        @Override
        public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Creates a global JDBC data source with the driver jar of the given class as the driver's library file. */
    public static GigaJdbcDataSource dataSource(Dbms dbms, String url, String user, String password,
                                         Class<? extends java.sql.Driver> driverClass) throws Exception {
        return dataSource(project, dbms, dbms.getDisplayName() + " " + System.nanoTime(), url, user, password, driverClass);
    }

    /** A global JDBC data source of the project as the program makes one, the driver jar of the class as the driver's library file. */
    public static GigaJdbcDataSource dataSource(Project project, Dbms dbms, String name, String url, String user, String password,
                                                Class<? extends java.sql.Driver> driverClass) throws Exception {
        String jar = Path.of(driverClass.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        DatabaseDriver driver = new DatabaseDriver(new DatabaseDriverLibrary(List.of(jar), false), driverClass.getName());
        driver.setName(dbms.getDisplayName() + " test driver");
        driver.setDbType(dbms.getName());
        DatabaseDriverManager.getInstance().addDriver(driver);
        DatabaseDriverManager.getInstance().markArtifacts(driver.getId());

        GigaDataSource ds = GigaDataSourceFactory.createDataSource(dbms);
        ds.setName(name);
        ds.setGlobal(true);
        BasicConnectionConfig config = (BasicConnectionConfig) ds.getConnectionConfig();
        config.setUrl(url);
        config.setDriver(driver);
        DatabaseCredentialManager.getInstance().storePassword(ds.getUniqueId(), user, password, true);
        ((JdbcIntrospectionSettings) ds.getIntrospectionSettings()).setAutoStart(false);
        GigaDataSourceManager.getGlobalDataSourceManager(project).addDataSource(ds);
        return (GigaJdbcDataSource) ds;
    }

    /** Refreshes the data source as the explorer's Reload / Rescan do, and waits for the model. */
    public static GenericModel refresh(GigaJdbcDataSource ds, boolean deep) throws InterruptedException {
        CountDownLatch updated = new CountDownLatch(1);
        ds.addListener(source -> updated.countDown());
        IntrospectionManager.getInstance(project).refreshDataSource(ds, deep);
        assertTrue(updated.await(120, TimeUnit.SECONDS), "introspection did not end");
        for (int i = 0; i < 1200 && ds.getModel().getLockOwner() != null; i++) {
            Thread.sleep(100);
        }
        return (GenericModel) ds.getModel();
    }

    public static GenericSchema schema(GenericModel model, String name) {
        for (GenericDatabase database : model.getRoot().getDatabases()) {
            GenericSchema schema = database.getSchemas().get(name);
            if (schema != null) return schema;
        }
        throw new AssertionError("No schema " + name + " in " + model.getRoot().getDatabases());
    }

    /** Checks what every dialect loads of the test tables and returns the child table. */
    static GenericTable checkLoaded(GenericSchema schema, String child, String parent,
                                    String pk, String uk, String fk, String index) {
        GenericTable table = schema.getTables().get(child);
        assertNotNull(table, "table " + child);
        assertEquals("Employees", table.getComment());
        assertEquals(List.of("ID", "DEPT_ID", "SALARY"),
                     table.getColumns().jbi().map(BasicElement::getName).map(String::toUpperCase).toList());
        assertTrue(table.getColumns().get(table.getColumns().first().getName()).isNotNull());
        String salaryType = table.getColumns().jbi().last().getDasType().getSpecification().toLowerCase();
        assertTrue(salaryType.matches("(numeric|decimal)\\(10, ?2\\)"), salaryType);
        assertTrue(table.getKeys().jbi().filter(k -> k.isPrimary()).isEmpty() == false, "primary key " + pk);
        assertTrue(schema.getTables().get(parent).getKeys().jbi().filter(k -> !k.isPrimary()).isEmpty() == false, "unique key " + uk);
        assertEquals(parent, table.getForeignKeys().get(fk).getRefTableName());
        assertNotNull(table.getIndices().get(index), "index " + index);
        return table;
    }

    /** Runs the DDL of each element (names moved to the fresh schema by {@code copy}). */
    public static void runDdl(Connection c, UnaryOperator<String> copy, BasicElement... elements) throws SQLException {
        for (BasicElement element : elements) {
            assertTrue(DdlUtil.canCreateDdL(element), "no DDL for " + element);
            String ddl = copy.apply(DdlUtil.createDdL(element));
            try (Statement st = c.createStatement()) {
                st.execute(ddl);
            } catch (SQLException e) {
                fail("DDL of " + element.getKind() + " " + element.getName() + " is not valid:\n" + ddl, e);
            }
        }
    }

    public static void run(Connection c, String... sql) throws SQLException {
        try (Statement st = c.createStatement()) {
            for (String s : sql) st.execute(s);
        }
    }

    public static Map<String, String> env(String... names) {
        java.util.HashMap<String, String> values = new java.util.HashMap<>();
        for (String name : names) {
            String value = System.getProperty(name, System.getenv(name));
            assumeTrue(value != null, name + " is not set");
            values.put(name, value);
        }
        return values;
    }
}
