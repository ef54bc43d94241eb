package com.obriro.database.execution.ui.mongo;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;
import com.intellij.ide.DataManager;
import com.intellij.idea.Main;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooserDialog;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialogManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.LanguageTextField;
import com.intellij.ui.UiInterceptors;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaDataSourceFactory;
import com.obriro.database.datasource.GigaDataSourceManager;
import com.obriro.database.datasource.GigaMongoDataSource;
import com.obriro.database.dialects.mongo.language.json.psi.MongoFilterItem;
import com.obriro.database.dialects.mongo.model.MongoCollection;
import com.obriro.database.dialects.mongo.model.MongoModel;
import com.obriro.database.execution.actions.OpenBasicElementData;
import com.obriro.database.execution.ui.datagrid.comands.model.GoToLastPageCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.SetPageSizeCommand;
import com.obriro.database.execution.ui.datagrid.importexport.ExportScope;
import com.obriro.database.execution.ui.editor.ResultViewEditor;
import com.obriro.database.execution.ui.mongo.commands.tree.SetNodeValueCommand;
import com.obriro.database.execution.ui.mongo.dialogs.MongoCodeEditorDialog;
import com.obriro.database.execution.ui.mongo.dialogs.MongoObjectIdEditDialog;
import com.obriro.database.execution.ui.mongo.dialogs.MongoRenameFieldDialog;
import com.obriro.database.execution.ui.mongo.exportimport.MongoExportDialog;
import com.obriro.database.execution.ui.mongo.exportimport.MongoImportDialog;
import com.obriro.database.execution.ui.mongo.model.MongoCollectionTableModel;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoFieldTreeNode;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.introspection.IntrospectionManager;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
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
        client.getDatabase("shop").getCollection("people").insertMany(people);
        client.getDatabase("shop").getCollection("things").insertOne(
            new Document("_id", new ObjectId()).append("price", new org.bson.types.Decimal128(new java.math.BigDecimal("9.95")))
                .append("when", new java.util.Date(0)).append("blob", new Binary(new byte[]{1, 2, 3}))
                .append("code", new Code("function() { return 1; }")).append("nothing", null).append("ok", true)
                .append("big", 5_000_000_000L).append("ref", new ObjectId()).append("re", new org.bson.BsonRegularExpression("^a", "i")));
        client.getDatabase("other").getCollection("empty").insertOne(new Document("x", 1));

        Path dir = Files.createTempDirectory("mongo-view-test");
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        project = Main.openProject(dir.resolve("project"));
        ds = (GigaMongoDataSource) GigaDataSourceFactory.createDataSource(Dbms.MONGO);
        ds.setName("Mongo shop");
        ds.setGlobal(true);
        ds.setConnectionAuthentication(ConnectionAuthentication.NO_AUTHENTICATION);
        ((BasicConnectionConfig) ds.getConnectionConfig()).setUrl(url);
        ds.getIntrospectionSettings().setAutoStart(false);
        GigaDataSourceManager.getGlobalDataSourceManager(project).addDataSource(ds);
        SwingUtilities.invokeAndWait(() -> Main.showFrame(project));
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
            var shop = model.getRoot().getSchemas().get("shop");
            assertNotNull(shop, "run " + run);
            MongoCollection people = shop.getCollections().get("people");
            // nested fields and the BSON type of each ("Mixed" where the documents differ)
            assertEquals("Int32", people.getColumns().get("address").getColumns().get("zip").getDasType().getSpecification());
            assertEquals("Array", people.getColumns().get("tags").getDasType().getSpecification());
            assertEquals("Decimal128", shop.getCollections().get("things").getColumns().get("price").getDasType().getSpecification());
            assertNotNull(model.getRoot().getSchemas().get("other").getCollections().get("empty"));
        }
    }

    @Test
    void openPageFilterAndSort() throws Exception {
        MongoCollectionView view = open("people");
        MongoCollectionTableModel model = view.getTable().getMyModel();
        assertEquals("1 - 10 of 20", model.getPaginationText());
        SwingUtilities.invokeAndWait(() -> new SetPageSizeCommand(model, 5, model.getLimit()).run());
        SwingUtilities.invokeAndWait(() -> new GoToLastPageCommand(model, model.getFrom()).run());
        assertEquals("16 - 20 of 20", model.getPaginationText());
        assertEquals(5, model.getRoot().getChildCount());

        // the fields are of the filter language, their text parsed by its parser
        JFrame frame = new JFrame();
        List<LanguageTextField> fields = new ArrayList<>();
        List<Notification> notes = new CopyOnWriteArrayList<>();
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(Notifications.TOPIC, notes::add);
        SwingUtilities.invokeAndWait(() -> {
            frame.add(view);
            frame.setSize(540, 600);
            frame.setVisible(true);
            collect(view, LanguageTextField.class, fields);
        });
        LanguageTextField filter = fields.get(0), sort = fields.get(1);
        // at the editor area's width in the start's frame (1200 less the side tool windows) both fields can be typed in
        waitFor(() -> filter.getEditor() != null && filter.getWidth() > 150 && sort.getWidth() > 150);
        for (LanguageTextField field : fields) {
            JComponent text = field.getEditor().getContentComponent();
            assertTrue(text.getVisibleRect().width > 100 && text.getVisibleRect().height >= text.getFontMetrics(text.getFont()).getHeight(),
                       "the typed text is visible: " + text.getVisibleRect());
        }
        PsiFile psi = PsiDocumentManager.getInstance(project).getPsiFile(filter.getDocument());
        assertEquals("MongoFilterLanguage", psi.getLanguage().getID());

        // a filter that does not parse is refused with its message; a good one and a sort are applied
        enter(filter, "{age: ");
        waitFor(() -> notes.stream().anyMatch(n -> n.getContent().equals("Wrong filter text")));
        assertEquals("16 - 20 of 20", model.getPaginationText());
        enter(sort, "{_id: -1}");
        enter(filter, "{\"address.city\": \"Oslo\", _id: {$gt: NumberInt(4)}}");
        waitFor(() -> model.getPaginationText().equals("1 - 5 of 8"));
        assertEquals("20", model.getRoot().getChildAt(0).toString());
        assertEquals(1, count(psi(filter), MongoFilterItem.class));

        // Ctrl+Space offers the contributor's field names and operators
        SwingUtilities.invokeAndWait(() -> {
            filter.setText("{\"addr\"}");
            filter.getEditor().getCaretModel().moveToOffset(6);
            ctrlSpace(filter);
        });
        assertEquals(List.of("address"), LookupManager.getActiveLookupItems(filter.getEditor()).stream().map(LookupElement::getLookupString).toList());
        SwingUtilities.invokeAndWait(() -> {
            filter.setText("{$e}");
            filter.getEditor().getCaretModel().moveToOffset(3);
            ctrlSpace(filter);
        });
        assertEquals(List.of("$eq", "$exists", "$expr", "$elemMatch"),
                     LookupManager.getActiveLookupItems(filter.getEditor()).stream().map(LookupElement::getLookupString).toList());
        // the chosen item replaces the typed prefix and its insert handler runs
        SwingUtilities.invokeAndWait(() -> {
            List<JList> lists = new ArrayList<>();
            for (java.awt.Window w : java.awt.Window.getWindows()) if (w.isShowing()) collect(w, JList.class, lists);
            JList<?> list = lists.getLast();
            list.setSelectedIndex(1);
            list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertTrue(filter.getText().startsWith("{$exists:"), filter.getText());
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void editSpecialEditorsBinaryAndPush(@TempDir Path tmp) throws Exception {
        MongoCollectionView view = open("things");
        MongoCollectionTable table = view.getTable();
        AbstractMongoTreeNode document = table.getMyModel().getRoot().getChildAt(0);
        ObjectId ref = new ObjectId();
        // special editors: ObjectId and JavaScript code, answered as a user would
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(MongoObjectIdEditDialog.class, dialog -> {
            all(dialog.getContentPanel(), JTextField.class, new ArrayList<>()).getFirst().setText("not an id");
            dialog.getOKAction().actionPerformed(null);
            assertFalse(dialog.isOK());
            all(dialog.getContentPanel(), JTextField.class, new ArrayList<>()).getFirst().setText(ref.toHexString());
            dialog.getOKAction().actionPerformed(null);
        }));
        perform(table, field(document, "ref"), "MongoCollectionTable.SpecialEdit");
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(MongoCodeEditorDialog.class, dialog -> {
            dialog.getValue();
            all(dialog.getContentPanel(), javax.swing.text.JTextComponent.class, new ArrayList<>()).getFirst().setText("function() { return 2; }");
            dialog.getOKAction().actionPerformed(null);
        }));
        perform(table, field(document, "code"), "MongoCollectionTable.SpecialEdit");
        // an inline edit and a binary value loaded from a file
        SwingUtilities.invokeAndWait(() -> new SetNodeValueCommand(table.getMyModel(), field(document, "big"), 7L).run());
        Path upload = Files.write(tmp.resolve("in.bin"), new byte[]{9, 8, 7, 6});
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(FileChooserDialog.class,
            chooser -> chooser.setChosenFiles(upload.toFile())));
        perform(table, field(document, "blob"), "Mongo.UploadFile");
        // a field renamed, another removed
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(MongoRenameFieldDialog.class, dialog -> {
            all(dialog.getContentPanel(), JTextField.class, new ArrayList<>()).getFirst().setText("nil");
            dialog.getOKAction().actionPerformed(null);
        }));
        perform(table, field(document, "nothing"), "Mongo.RenameField");
        perform(table, field(document, "when"), "Mongo.RemoveNode");
        // a new document like the selected one
        perform(table, document, "Mongo.AddDocument");
        assertEquals(2, table.getMyModel().getRoot().getChildCount());
        assertTrue(table.getMyModel().isModified());

        press(view, "Push Changes");
        assertEquals(2, client.getDatabase("shop").getCollection("things").countDocuments());
        Document back = client.getDatabase("shop").getCollection("things").find().first();
        assertEquals(ref, back.get("ref"));
        assertEquals(new Code("function() { return 2; }"), back.get("code"));
        assertEquals(7L, back.get("big"));
        assertArrayEquals(new byte[]{9, 8, 7, 6}, back.get("blob", Binary.class).getData());
        assertEquals(true, back.get("ok"));
        assertTrue(back.containsKey("nil") && !back.containsKey("nothing") && !back.containsKey("when"), back.toJson());

        // the added document removed again
        waitFor(() -> !table.getMyModel().isModified() && table.getMyModel().getRoot().getChildCount() == 2);
        perform(table, table.getMyModel().getRoot().getChildAt(1), "Mongo.RemoveDocument");
        press(view, "Push Changes");
        assertEquals(1, client.getDatabase("shop").getCollection("things").countDocuments());

        // the binary value saved to a file (the save dialog answered from here)
        Path saved = tmp.resolve("out.bin");
        waitFor(() -> !table.getMyModel().isModified() && table.getMyModel().getRoot().getChildCount() == 1);
        AbstractMongoTreeNode refetched = table.getMyModel().getRoot().getChildAt(0);
        perform(table, field(refetched, "blob"), "Mongo.SaveAsFile");
        waitFor(() -> answerFileChooser(saved));
        waitFor(() -> Files.exists(saved));
        waitFor(() -> java.util.Arrays.equals(new byte[]{9, 8, 7, 6}, readQuietly(saved)));
    }

    @Test
    void importAndExportJson(@TempDir Path tmp) throws Exception {
        MongoCollectionView view = open("other", "empty");
        MongoCollectionTable table = view.getTable();
        List<String> errors = new CopyOnWriteArrayList<>();
        TestDialogManager.setTestDialog(message -> {
            errors.add(message);
            return Messages.OK;
        });
        Path broken = Files.writeString(tmp.resolve("broken.json"), "[{\"a\": 1}, {\"b\": ");
        Path good = Files.writeString(tmp.resolve("good.json"),
            "[{\"n\": 1, \"when\": {\"$date\": \"2020-01-01T00:00:00Z\"}, \"deep\": {\"x\": [1, \"two\"]}}, {\"n\": 2.5}]");
        for (Path file : List.of(broken, good)) {
            UiInterceptors.register(new UiInterceptors.UiInterceptor<>(FileChooserDialog.class, chooser -> chooser.setChosenFiles(file.toFile())));
            UiInterceptors.register(new UiInterceptors.UiInterceptor<>(MongoImportDialog.class,
                dialog -> button(dialog, "Import to Collection").doClick()));
            perform(table, table.getMyModel().getRoot(), "Mongo.ImportToCollectionAction");
        }
        assertTrue(errors.getFirst().startsWith("Can not parse file to json"), errors.toString());
        var collection = client.getDatabase("other").getCollection("empty");
        assertEquals(3, collection.countDocuments());
        assertEquals(List.of(1, "two"), collection.find(new Document("n", 1)).first().get("deep", Document.class).get("x"));

        // export of all documents (the file chooser answered from here)
        Path exported = tmp.resolve("out.json");
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(MongoExportDialog.class, dialog -> {
            JComboBox<?> scope = all(dialog.getContentPanel(), JComboBox.class, new ArrayList<>()).stream()
                .filter(c -> c.getItemAt(0) instanceof ExportScope).findFirst().orElseThrow();
            scope.setSelectedItem(ExportScope.ALL);
            new Thread(() -> {
                try {
                    waitFor(() -> answerFileChooser(exported));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            button(dialog, "Export to File").doClick();
        }));
        press(view, "Export Documents...");
        String json = Files.readString(exported);
        assertEquals(3, new com.fasterxml.jackson.databind.ObjectMapper().readTree(json).size(), json);
        assertTrue(json.contains("\"two\""), json);
    }

    private static boolean answerFileChooser(Path file) {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            List<JFileChooser> choosers = all(w, JFileChooser.class, new ArrayList<>());
            if (w.isShowing() && !choosers.isEmpty()) {
                choosers.getFirst().setSelectedFile(file.toFile());
                choosers.getFirst().approveSelection();
                return true;
            }
        }
        return false;
    }

    private static JButton button(DialogWrapper dialog, String text) {
        return all(dialog.getContentPanel(), JButton.class, new ArrayList<>()).stream()
            .filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    private static byte[] readQuietly(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static MongoFieldTreeNode field(AbstractMongoTreeNode document, String name) {
        for (int i = 0; i < document.getChildCount(); i++) {
            if (document.getChildAt(i) instanceof MongoFieldTreeNode f && name.equals(f.getName().getCurrentValue())) return f;
        }
        throw new AssertionError("no field " + name);
    }

    /** Presses the view's toolbar button of the action, as a user would, once the toolbar shows it enabled. */
    private static void press(MongoCollectionView view, String action) throws Exception {
        waitFor(() -> find(view, AbstractButton.class, b -> action.equals(b.getToolTipText()) && b.isEnabled()) != null);
        SwingUtilities.invokeAndWait(() -> find(view, AbstractButton.class, b -> action.equals(b.getToolTipText())).doClick());
    }

    /** Selects the node and runs the action with the table's data context, as its menu item does. */
    private static void perform(MongoCollectionTable table, AbstractMongoTreeNode node, String actionId) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            table.selectPaths(List.of(new TreePath(table.getMyModel().getPathToRoot(node))));
            ActionManager.perform(ActionManager.getInstance().getAction(actionId), DataManager.getInstance().getDataContext(table), null, "test");
        });
    }

    private static <T> List<T> all(java.awt.Container c, Class<T> type, List<T> found) {
        collect(c, type, found);
        return found;
    }

    private static PsiFile psi(LanguageTextField field) {
        return PsiDocumentManager.getInstance(project).getPsiFile(field.getDocument());
    }

    private static int count(PsiElement element, Class<?> type) {
        int n = type.isInstance(element) ? 1 : 0;
        for (PsiElement child : element.getChildren()) n += count(child, type);
        return n;
    }

    private static void ctrlSpace(LanguageTextField field) {
        JComponent area = field.getEditor().getContentComponent();
        area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_SPACE, ' '));
    }

    private static void enter(LanguageTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            field.setText(text);
            JComponent area = field.getEditor().getContentComponent();
            area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
    }

    private static <T> void collect(java.awt.Container c, Class<T> type, List<T> found) {
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof java.awt.Container container) collect(container, type, found);
        }
    }

    private static MongoCollectionView open(String collection) throws Exception {
        return open("shop", collection);
    }

    private static MongoCollectionView open(String database, String collection) throws Exception {
        MongoCollection element = refresh().getRoot().getSchemas().get(database).getCollections().get(collection);
        DatabaseSession session = DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(ds.getUniqueId());
        DatabaseSessionManager.getInstance(project).connect(session).get(30, TimeUnit.SECONDS);
        SwingUtilities.invokeAndWait(() -> OpenBasicElementData.openData(project, ds, element));
        waitFor(() -> view(collection) != null);
        return view(collection);
    }

    private static MongoCollectionView view(String collection) {
        for (FileEditor editor : FileEditorManager.getInstance(project).getAllEditors()) {
            if (editor instanceof ResultViewEditor r && r.getViewer() instanceof MongoCollectionView v
                && v.getTable().getMyModel().getCollectionName().equals(collection)) return v;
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
