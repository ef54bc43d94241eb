package com.obriro.database.toolWindow.utils;

import com.obriro.database.toolWindow.driver.mongo.ReadPreference;
import com.intellij.database.Dbms;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** How the connection panel splits a URL into host, port and database and builds it back. */
class JdbcUrlParserTest {
    private final JdbcUrlParser jdbc = new JdbcUrlParser();
    private final MongoUrlParser mongo = new MongoUrlParser();

    @Test
    void jdbcUrlIsSplitIntoItsParts() {
        JdbcUrl url = jdbc.parseJdbcUrl("jdbc:postgresql://db.local:5433/sales?ssl=true&user=a%20b");
        assertEquals("postgresql", url.getSubprotocol());
        assertEquals("db.local", url.getHost());
        assertEquals("5433", url.getPort());
        assertEquals("sales", url.getDatabase());
        assertEquals("ssl=true&user=a%20b", url.getParameters());
        assertEquals(Map.of("ssl", List.of("true"), "user", List.of("a b")), jdbc.getRawParameters("jdbc:postgresql://db.local:5433/sales?ssl=true&user=a%20b"));
        assertNull(jdbc.parseJdbcUrl("postgresql://db.local/sales"));
        assertFalse(jdbc.isValidCommonUrl("http://db.local"));
        assertEquals("jdbc:mysql://h:3306/db", jdbc.removeCredsAndParams("jdbc:mysql://h:3306/db?useSSL=false"));
    }

    @Test
    void jdbcUrlIsBuiltFromFieldsKeepingParameters() {
        String current = "jdbc:postgresql://old:5432/old?ssl=true";
        assertEquals("jdbc:postgresql://new:6543/sales?ssl=true", jdbc.buildUrl(current, "new", "6543", "sales", Dbms.POSTGRES));
        assertEquals("jdbc:mysql://new:3306/shop?ssl=true", jdbc.buildUrl(current, "new", "3306", "shop", Dbms.MYSQL));
        // a generic database keeps the subprotocol the URL has
        assertEquals("jdbc:postgresql://new:7000/db?ssl=true", jdbc.buildUrl(current, "new", "7000", "db", Dbms.UNKNOWN));
    }

    @Test
    void mongoUrlIsSplitAndBuiltWithCredentialsAndOptions() {
        String url = "mongodb://alice:secret@m1:27017/shop?readPreference=secondary&appName=x";
        MongoJdbcUrl parsed = mongo.parseJdbcUrl(url);
        assertEquals("mongodb", parsed.getSubprotocol());
        assertEquals("m1", parsed.getHost());
        assertEquals("27017", parsed.getPort());
        assertEquals("shop", parsed.getDatabase());
        assertEquals(ReadPreference.secondary, parsed.getReadPreference());
        assertEquals("mongodb://m1:27017/shop", mongo.removeCredsAndParams(url));
        assertEquals("mongodb://alice:secret@m2:27018/stock?readPreference=secondary&appName=x",
                mongo.buildUrl(url, "m2", "27018", "stock", Dbms.MONGO));
        assertEquals("mongodb+srv://cluster.example/", mongo.buildUrl("mongodb+srv://old.example/", "cluster.example", "", "", Dbms.MONGO));
        assertNull(mongo.parseJdbcUrl("jdbc:postgresql://h/db"));
        assertNull(mongo.parseJdbcUrl("mongodb://m1:27017/shop").getReadPreference());
    }
}
