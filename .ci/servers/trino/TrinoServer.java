// Starts the Trino server that the tests use: TestingTrinoServer with the memory catalog, on 127.0.0.1 at the port of
// the first argument. Run by .ci/servers.sh as a single-file program on the class path of pom.xml beside it.
import io.trino.plugin.memory.MemoryPlugin;
import io.trino.server.testing.TestingTrinoServer;

import java.util.Map;

public class TrinoServer {
    public static void main(String[] args) throws Exception {
        TestingTrinoServer server = TestingTrinoServer.builder()
            .setProperties(Map.of("http-server.http.port", args[0]))
            .build();
        server.installPlugin(new MemoryPlugin());
        server.createCatalog("memory", "memory", Map.of());
        System.out.println("Trino ready at " + server.getBaseUrl());
    }
}
