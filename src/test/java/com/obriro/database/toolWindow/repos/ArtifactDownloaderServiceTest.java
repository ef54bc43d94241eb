package com.obriro.database.toolWindow.repos;

import com.obriro.database.toolWindow.DatabaseDriverDialog;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.toolWindow.driver.DatabaseDriverLibrary;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.panels.DriverLibraryPanel;
import com.obriro.database.toolWindow.popups.driver.AddRemoteArtifact;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.obriro.database.toolWindow.popups.driver.RemoteArtifact;
import com.obriro.database.toolWindow.state.JdbcDataSourceState;
import com.obriro.database.toolWindow.test.ConnectionTester;
import com.obriro.database.toolWindow.utils.DriverIntrospectionUtil;
import com.intellij.database.Dbms;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Driver artifacts from a Maven repository layout served on loopback: the preset repository's URL is the setting
 * com.obriro.database.maven.repository.url; versions come from maven-metadata.xml, kept only where the jar exists.
 */
class ArtifactDownloaderServiceTest {
    private static final String METADATA = "com/example/demo-driver/maven-metadata.xml";
    private static HttpServer server;
    private static byte[] jar;
    @TempDir
    static Path dir;
    private static String oldConfig;

    @BeforeAll
    static void serveRepository() throws Exception {
        oldConfig = System.setProperty("idea.config.path", dir.resolve("config").toString());
        Main.closeApplication();
        jar = Files.readAllBytes(Path.of(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        String metadata = "<metadata><groupId>com.example</groupId><artifactId>demo-driver</artifactId><versioning><versions>"
                + "<version>1.0</version><version>1.1</version><version>2.0</version></versions></versioning></metadata>";
        Map<String, byte[]> files = Map.of(
                METADATA, metadata.getBytes(StandardCharsets.UTF_8),
                "com/example/demo-driver/1.0/demo-driver-1.0.jar", jar,
                "com/example/demo-driver/2.0/demo-driver-2.0.jar", jar,
                "com/h2database/h2/2.3.232/h2-2.3.232.jar", jar);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/open/", exchange -> serve(exchange, files, "/open/", null));
        String secret = "Basic " + Base64.getEncoder().encodeToString("reader:s3cret".getBytes(StandardCharsets.UTF_8));
        server.createContext("/secure/", exchange -> serve(exchange, files, "/secure/", secret));
        server.start();
        System.setProperty("com.obriro.database.maven.repository.url", base() + "/open/");
    }

    private static void serve(HttpExchange exchange, Map<String, byte[]> files, String prefix, String authorization) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath().substring(prefix.length()));
        int status = authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 401
                : body == null ? 404 : 200;
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, status != 200 || head ? -1 : body.length);
        if (status == 200 && !head) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String base() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        System.clearProperty("com.obriro.database.maven.repository.url");
        Main.closeApplication();
        if (oldConfig == null) System.clearProperty("idea.config.path");
        else System.setProperty("idea.config.path", oldConfig);
    }

    private static Repository presetAsDefault() {
        RepositoryManager repositories = RepositoryManager.getInstance();
        Repository preset = repositories.getRepositories().stream().filter(Repository::isPreset).findFirst().orElseThrow();
        repositories.setDefaultRepository(preset);
        return preset;
    }

    @Test
    void versionsAreLookedUpDownloadedAndScannedForDrivers() throws Exception {
        Project project = Main.openProject(Files.createDirectories(dir.resolve("project")));
        try {
            Repository preset = presetAsDefault();
            assertEquals(base() + "/open", preset.getUrl());
            ArtifactDownloaderService downloader = ArtifactDownloaderService.getInstance();
            assertEquals(List.of("2.0", "1.0"), downloader.getArtifactVersions(preset, "com.example", "demo-driver", "", null, null));
            assertEquals(List.of(), downloader.getArtifactVersions(preset, "com.example", "missing", "", null, null));

            RemoteArtifact artifact = new RemoteArtifact("com.example", "demo-driver", "2.0", "");
            artifact.download(null, null);
            Path downloaded = Path.of(artifact.getPath());
            assertTrue(downloaded.endsWith(Path.of("com", "example", "demo-driver", "2.0", "demo-driver-2.0.jar")), artifact.getPath());
            assertArrayEquals(jar, Files.readAllBytes(downloaded));
            assertTrue(DriverIntrospectionUtil.introspectDriver(List.of(artifact.getPath()), project).contains("org.h2.Driver"));
        } finally {
            Main.closeProject(project);
        }
    }

    @Test
    void defaultDriverIsDownloadedFromTheDefaultRepositoryAndConnects() throws Exception {
        presetAsDefault();
        DatabaseDriverManager drivers = DatabaseDriverManager.getInstance();
        assertEquals(Set.of("POSTGRES", "GREENPLUM", "MYSQL", "H2", "CLICKHOUSE", "HIVE", "SPARK", "IGNITE", "TRINO"),
                drivers.getDrivers().stream().filter(DatabaseDriver::isReadOnly).map(DatabaseDriver::getDbType).collect(Collectors.toSet()));
        DatabaseDriver h2 = drivers.getDriver("default-h2").orElseThrow();
        for (Artifact artifact : h2.getLibrary().getArtifacts()) {
            artifact.download(null, null);
        }
        drivers.markArtifacts(h2.getId());
        assertTrue(h2.isReady());
        JdbcDataSourceState state = new JdbcDataSourceState();
        state.setJdbcUrl("jdbc:h2:mem:downloaded");
        state.setDbType("H2");
        state.setJdbcDriverId(h2.getId());
        assertEquals("", ConnectionTester.test(state, "sa", "", ConnectionAuthentication.USER_AND_PASSWORD));
    }

    @Test
    void artifactDownloadedInTheDriversDialogIsSaved() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the drivers dialog needs a display");
        Project project = Main.openProject(Files.createDirectories(dir.resolve("project")));
        try {
            presetAsDefault();
            String h2Jar = Path.of(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
            DatabaseDriver driver = new DatabaseDriver(new DatabaseDriverLibrary(List.of(h2Jar), false), "org.h2.Driver");
            driver.setName("Local H2");
            driver.setDbType("H2");
            DatabaseDriverManager.getInstance().addDriver(driver);
            SwingUtilities.invokeAndWait(() -> {
                DatabaseDriverDialog d = new DatabaseDriverDialog(project, driver, Dbms.H2);
                DriverLibraryPanel library = d.getDriverDetailsPanel().getDriverLibraryPanel();
                // Add > Remote Artifact... as its OK adds it, then Download All
                AddRemoteArtifact.checkAndAdd(new RemoteArtifact("com.example", "demo-driver", "1.0", ""), find(library.getPanel(), JBList.class),
                                              (DatabaseDriverDto) find(d.getContentPanel(), JBList.class).getSelectedValue(), project, null);
                library.recalculateDriverClassNames();
                find(library.getPanel(), AbstractButton.class, b -> "Download All Artifacts".equals(b.getToolTipText())).doClick();
                d.getOKAction().actionPerformed(null);
            });
            assertEquals(2, DatabaseDriverManager.getInstance().getDriver(driver.getId()).orElseThrow().getLibrary().getArtifacts().size());
        } finally {
            Main.closeProject(project);
        }
    }

    @Test
    void repositoryWithAuthenticationSendsBasicCredentials() {
        Repository secure = new Repository();
        secure.setUrl(base() + "/secure");
        secure.setAuthentication(ConnectionAuthentication.USER_AND_PASSWORD);
        ArtifactDownloaderService downloader = ArtifactDownloaderService.getInstance();
        assertEquals(List.of(), downloader.getArtifactVersions(secure, "com.example", "demo-driver", "", "reader", "wrong"));
        assertEquals(List.of("2.0", "1.0"), downloader.getArtifactVersions(secure, "com.example", "demo-driver", "", "reader", "s3cret"));
    }
}
