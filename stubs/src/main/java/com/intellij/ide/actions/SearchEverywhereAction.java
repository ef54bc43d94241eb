// Stand-in for the IntelliJ Platform's SearchEverywhereAction and its popup (double Shift, Navigate > Search
// Everywhere): a field, a tab per searchEverywhereContributor shown in a tab of its own, and a list filled by the
// contributors' fetch; Enter or a double click hands the selected item to its contributor.
package com.intellij.ide.actions;

import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory;
import com.intellij.ide.actions.searcheverywhere.WeightedSearchEverywhereContributor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

import javax.swing.*;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SearchEverywhereAction extends AnAction {
    private static final ExtensionPointName<SearchEverywhereContributorFactory> EP =
            ExtensionPointName.create("com.intellij.searchEverywhereContributor");

    public SearchEverywhereAction() {
        super("Search Everywhere");
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(e.getProject() != null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        List<SearchEverywhereContributor> all = new ArrayList<>();
        for (SearchEverywhereContributorFactory f : EP.getExtensionList()) all.add(f.createContributor(e));
        all.sort(Comparator.comparingInt(SearchEverywhereContributor::getSortWeight));
        List<SearchEverywhereContributor> separate = all.stream().filter(SearchEverywhereContributor::isShownInSeparateTab).toList();
        Component c = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT);
        JDialog popup = new JDialog(c == null ? null : SwingUtilities.getWindowAncestor(c), "Search Everywhere");
        JTextField field = new JTextField(50);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("All", null);
        for (SearchEverywhereContributor s : separate) tabs.addTab(s.getGroupName(), null);
        JList<Object> list = new JList<>();
        Map<Object, SearchEverywhereContributor> owners = new HashMap<>();
        list.setCellRenderer((l, v, i, sel, focus) -> owners.get(v).getElementsRenderer().getListCellRendererComponent(l, v, i, sel, focus));
        ProgressIndicator[] running = {null};
        Runnable search = () -> {
            if (running[0] != null) running[0].cancel();
            ProgressIndicator indicator = running[0] = new EmptyProgressIndicator();
            String text = field.getText();
            List<SearchEverywhereContributor> shown = tabs.getSelectedIndex() <= 0 ? all : List.of(separate.get(tabs.getSelectedIndex() - 1));
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                List<FoundItemDescriptor<Object>> found = new ArrayList<>();
                Map<Object, SearchEverywhereContributor> by = new HashMap<>();
                try {
                    for (SearchEverywhereContributor s : shown) {
                        if (!text.isEmpty() && s instanceof WeightedSearchEverywhereContributor w) w.fetchWeightedElements(text, indicator, d -> {
                            found.add((FoundItemDescriptor<Object>) d);
                            by.put(((FoundItemDescriptor<?>) d).getItem(), s);
                            return true;
                        });
                    }
                } catch (ProcessCanceledException ignored) {
                    return;
                }
                found.sort(Comparator.comparingInt(d -> -d.getWeight()));
                SwingUtilities.invokeLater(() -> {
                    if (indicator.isCanceled()) return;
                    owners.clear();
                    owners.putAll(by);
                    list.setListData(found.stream().map(FoundItemDescriptor::getItem).toArray());
                    if (!found.isEmpty()) list.setSelectedIndex(0);
                });
            });
        };
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent ev) {
                search.run();
            }

            public void removeUpdate(DocumentEvent ev) {
                search.run();
            }

            public void changedUpdate(DocumentEvent ev) {
            }
        });
        tabs.addChangeListener(ev -> search.run());
        Runnable choose = () -> {
            Object item = list.getSelectedValue();
            int modifiers = java.awt.EventQueue.getCurrentEvent() instanceof InputEvent ie ? ie.getModifiersEx() : 0;
            if (item != null && owners.get(item).processSelectedItem(item, modifiers, field.getText())) popup.dispose();
        };
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent k) {
                int i = list.getSelectedIndex(), n = list.getModel().getSize();
                switch (k.getKeyCode()) {
                    case KeyEvent.VK_ENTER -> choose.run();
                    case KeyEvent.VK_ESCAPE -> popup.dispose();
                    case KeyEvent.VK_DOWN -> list.setSelectedIndex(Math.min(i + 1, n - 1));
                    case KeyEvent.VK_UP -> list.setSelectedIndex(Math.max(i - 1, 0));
                    default -> {
                        return;
                    }
                }
                list.ensureIndexIsVisible(list.getSelectedIndex());
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent m) {
                if (m.getClickCount() == 2) choose.run();
            }
        });
        // the selected item's PSI element, for quick documentation in the popup
        class Content extends JPanel implements UiDataProvider {
            Content() {
                super(new BorderLayout());
            }

            @Override
            public void uiDataSnapshot(DataSink sink) {
                Object item = list.getSelectedValue();
                if (item != null) sink.set(CommonDataKeys.PSI_ELEMENT, owners.get(item).getDataForItem(item, CommonDataKeys.PSI_ELEMENT.getName()));
            }
        }
        JPanel content = new Content(), top = new JPanel(new BorderLayout());
        top.add(tabs, BorderLayout.NORTH);
        top.add(field, BorderLayout.CENTER);
        content.add(top, BorderLayout.NORTH);
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        popup.setContentPane(content);
        popup.setSize(640, 420);
        popup.setLocationRelativeTo(popup.getOwner());
        popup.setVisible(true);
    }
}
