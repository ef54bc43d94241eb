package com.obriro.database.datasource;

import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.idea.Main;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.obriro.database.toolWindow.state.MongoDataSourceState;
import com.obriro.database.toolWindow.test.ConnectionTester;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** "Test connection" of a MongoDB data source as the connection dialog runs it, on an in-process server. */
class GigaMongoDataSourceTestConnectionTest {

    private static String test(String url, String user, String password, ConnectionAuthentication authentication) {
        MongoDataSourceState state = new MongoDataSourceState();
        state.setJdbcUrl(url);
        return ConnectionTester.test(state, user, password, authentication);
    }

    @Test
    void testConnection() throws Exception {
        System.setProperty("idea.config.path", Files.createTempDirectory("mongo-test-connection").toString());
        Main.closeApplication();
        MongoServer server = new MongoServer(new MemoryBackend());
        try {
            InetSocketAddress address = server.bind();
            String url = "mongodb://" + address.getHostString() + ":" + address.getPort() + "/auth_test";
            // no credentials at all, or the user mode with no user typed (no password is passed on)
            assertNull(test(url, null, null, ConnectionAuthentication.NO_AUTHENTICATION));
            assertNull(test(url, "", null, ConnectionAuthentication.USER));
            // the in-process server has no authentication: a typed user is sent as a credential, which it refuses
            assertTrue(test(url, "tester", "secret", ConnectionAuthentication.USER_AND_PASSWORD).contains("saslStart"));
            assertTrue(test(url, "tester", null, ConnectionAuthentication.USER).contains("saslStart"));
        } finally {
            server.shutdownNow();
        }
        // a port nobody listens on
        int free;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            free = socket.getLocalPort();
        }
        assertEquals(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.mongo.network.unavailable"),
                     test("mongodb://127.0.0.1:" + free + "/?serverSelectionTimeoutMS=1000", null, null,
                          ConnectionAuthentication.NO_AUTHENTICATION));
        // a malformed URL is reported with its reason
        String malformed = test("mongodb:/nohost", null, null, ConnectionAuthentication.NO_AUTHENTICATION);
        assertTrue(malformed.startsWith("Cannot connect: ") && malformed.length() > "Cannot connect: ".length(), malformed);
    }
}
