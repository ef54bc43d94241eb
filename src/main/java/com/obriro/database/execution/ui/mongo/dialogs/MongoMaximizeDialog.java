package com.obriro.database.execution.ui.mongo.dialogs;

import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNodeExpandable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextArea;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.Action;
import javax.swing.JComponent;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows an object or array node (with the local changes) as indented JSON in a large window.
 */
public class MongoMaximizeDialog extends DialogWrapper {
    private static final JsonWriterSettings SETTINGS = JsonWriterSettings.builder().indent(true).build();

    private final JBTextArea textArea;

    public MongoMaximizeDialog(@NotNull Project project, @NotNull AbstractMongoTreeNodeExpandable node) {
        super(project);
        this.textArea = new JBTextArea(toJson(node.getValue().getCurrentValue()));
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));

        setTitle(node.getName().toString());
        setModal(false);
        init();
    }

    /** @return the value (a document or a list) as indented JSON */
    static @NotNull String toJson(@Nullable Object value) {
        String json = new Document("value", value).toJson(SETTINGS);
        return json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).strip().replace("\n  ", "\n");
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JBScrollPane scrollPane = new JBScrollPane(textArea);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        scrollPane.setPreferredSize(new Dimension((int) (screen.width * 0.6), (int) (screen.height * 0.6)));
        return scrollPane;
    }

    @Override
    protected Action @NotNull [] createActions() {
        return new Action[]{getOKAction()};
    }
}
