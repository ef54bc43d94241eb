package com.obriro.database.execution.ui.mongo;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;
import com.intellij.idea.Main;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaDataSourceFactory;
import com.obriro.database.datasource.GigaDataSourceManager;
import com.obriro.database.datasource.GigaMongoDataSource;
import com.obriro.database.dialects.mongo.model.MongoCollection;
import com.obriro.database.dialects.mongo.model.MongoModel;
import com.obriro.database.execution.actions.OpenBasicElementData;
import com.obriro.database.execution.ui.editor.ResultViewEditor;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.introspection.IntrospectionManager;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The collection view of a global Mongo data source on an in-process server, from behind the licence check. */
class MongoCollectionViewTest {
    private static MongoServer server;
    private static MongoClient client;
    private static Project project;
    private static GigaMongoDataSource ds;

    @BeforeAll
    static void boot() throws Exception {
        // MongoDB is a full-mode DBMS: the test gives the state a valid licence would give
        Field fullMode = DbmsSupport.class.getDeclaredField("fullMode");
        fullMode.setAccessible(true);
        fullMode.set(null, true);
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        String url = "mongodb://" + address.getHostString() + ":" + address.getPort();
        client = MongoClients.create(url);
        List<Document> people = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            people.add(new Document("_id", i).append("name", "p" + i).append("age", 20 + i % 7)
                           .append("address", new Document("city", i % 2 == 0 ? "Oslo" : "Rome").append("zip", 1000 + i))
                           .append("tags", List.of("t" + i, i)));
        }
        client.getDatabase("i10_shop").getCollection("people").insertMany(people);
        client.getDatabase("i10_shop").getCollection("things").insertOne(
            new Document("_id", new ObjectId()).append("price", new org.bson.types.Decimal128(new java.math.BigDecimal("9.95")))
                .append("when", new java.util.Date(0)).append("blob", new Binary(new byte[]{1, 2, 3}))
                .append("code", new Code("function() { return 1; }")).append("nothing", null).append("ok", true)
                .append("big", 5_000_000_000L).append("re", new org.bson.BsonRegularExpression("^a", "i")));
        client.getDatabase("i10_other").getCollection("empty").insertOne(new Document("x", 1));

        Path dir = Files.createTempDirectory("mongo-view-test");
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        project = Main.openProject(dir.resolve("project"));
        ds = (GigaMongoDataSource) GigaDataSourceFactory.createDataSource(Dbms.MONGO);
        ds.setName("Mongo i10");
        ds.setGlobal(true);
        ds.setConnectionAuthentication(ConnectionAuthentication.NO_AUTHENTICATION);
        ((BasicConnectionConfig) ds.getConnectionConfig()).setUrl(url);
        ds.getIntrospectionSettings().setAutoStart(false);
        GigaDataSourceManager.getGlobalDataSourceManager(project).addDataSource(ds);
    }

    @AfterAll
    static void shutDown() {
        if (client != null) client.close();
        if (server != null) server.shutdownNow();
    }

    @Test
    void introspectionTwice() throws Exception {
        for (int run = 0; run < 2; run++) {
            MongoModel model = refresh();
            var shop = model.getRoot().getSchemas().get("i10_shop");
            assertNotNull(shop, "run " + run);
            MongoCollection people = shop.getCollections().get("people");
            assertNotNull(people.getColumns().get("address"));
            assertNotNull(model.getRoot().getSchemas().get("i10_other").getCollections().get("empty"));
        }
    }

    @Test
    void openAndPage() throws Exception {
        MongoModel model = refresh();
        MongoCollection people = model.getRoot().getSchemas().get("i10_shop").getCollections().get("people");
        DatabaseSession session = DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(ds.getUniqueId());
        DatabaseSessionManager.getInstance(project).connect(session).get(30, TimeUnit.SECONDS);
        SwingUtilities.invokeAndWait(() -> OpenBasicElementData.openData(project, ds, people));
        waitFor(() -> view() != null);
        MongoCollectionView view = view();
        System.out.println(view.getTable().getMyModel().getPaginationText());
    }

    private static MongoCollectionView view() {
        for (FileEditor editor : FileEditorManager.getInstance(project).getAllEditors()) {
            if (editor instanceof ResultViewEditor r && r.getViewer() instanceof MongoCollectionView v) return v;
        }
        return null;
    }

    private static MongoModel refresh() throws InterruptedException {
        CountDownLatch updated = new CountDownLatch(1);
        ds.addListener(source -> updated.countDown());
        IntrospectionManager.getInstance(project).refreshDataSource(ds, true);
        assertTrue(updated.await(60, TimeUnit.SECONDS), "introspection did not end");
        for (int i = 0; i < 600 && ds.getModel().getLockOwner() != null; i++) Thread.sleep(100);
        return (MongoModel) ds.getModel();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        boolean[] ok = new boolean[1];
        for (int i = 0; i < 300 && !ok[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
        }
        assertTrue(ok[0], "condition not reached in 30 s");
    }
}
