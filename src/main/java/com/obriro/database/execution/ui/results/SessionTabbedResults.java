/*
 * Tabbed result area for one database session. Index 0 holds a disabled commit toolbar or
 * session-name header, and index 1 holds the message log console; createUI creates both once.
 * Result viewers are added after them through createResultTab, whose behaviour follows the
 * plugin's tab policy setting. Each tab gets a TabTitle header with an icon, a title label and,
 * for closable tabs, a close button. Closing goes through closeTab, which asks for confirmation on
 * modified viewers, and removeTabAt disposes a viewer as its tab is removed. The bulk close loops
 * walk down from the last tab and stop above index 1, so they never remove the first two tabs.
 */
package com.obriro.database.execution.ui.results;

import com.obriro.database.execution.ExecutableHolder;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.PopupBuilder;
import com.obriro.database.execution.ui.ResultViewer;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.mongo.MongoCollectionView;
import com.obriro.database.execution.ui.sqltoolbar.CommitToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.settings.DatabasePluginSettings;
import com.obriro.database.settings.ResultTabViewPolicy;
import com.obriro.database.util.ui.DialogUtil;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.ui.JBColor;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Database session tabs. The commit tab and the message log are permanent, other tabs can be removed.
 */
public class SessionTabbedResults extends JTabbedPane implements UiDataProvider {

    private final Project project;
    private final DatabaseSession session;
    private final SimpleConsole console;
    /**
     * Guards createUI so the two fixed tabs are added only once, even if it is called again.
     */
    private boolean init = false;

    public SessionTabbedResults(@NotNull Project project, @NotNull DatabaseSession session, @NotNull SimpleConsole console) {
        this.session = session;
        this.console = console;
        this.project = project;
        // Set before updateUI, which reinstalls the look-and-feel delegate after the property is
        // already in place.
        putClientProperty("TabbedPane.hoverColor", JBColor.background());
        updateUI();
        // Alt+F3 closes the selected tab while the window holding this pane has focus;
        // closeSelected ignores the two fixed tabs.
        KeyStroke altF3 = KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.ALT_DOWN_MASK);
        registerKeyboardAction(e -> closeSelected(), altF3, WHEN_IN_FOCUSED_WINDOW);
        setBorder(null);
        createUI();
    }

    public void createUI() {
        if (!init) {
            createCommitTab();
            createConsoleTab(console);
            init = true;
        }
    }

    /**
     * Builds tab 0. A placeholder Label becomes the tab content, and its header is replaced by a
     * commit toolbar when the data source's dialect supports transactions, or by a "data source :
     * session" label otherwise. Throws IllegalStateException if the session's data source id
     * resolves to no data source.
     */
    private void createCommitTab() {
        add(new Label("Session Commit Tab"));
        RawDataSource dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
        if (dataSource == null) {
            throw new IllegalStateException("DataSource not found");
        }
        DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(dataSource.getDbms());

        if (databaseDialect.supportsTransaction()) {
            CommitToolbar commitToolbar = new CommitToolbar(CommitToolbar.Place.SERVICE);
            setTabComponentAt(0, commitToolbar.getToolbar(this).getComponent());
        } else {
            String compoundName = dataSource.getDisplayName() + " : " + session.getName();
            setTabComponentAt(0, new JLabel(compoundName));
        }
        // Disabling stops the user from selecting tab 0; only its header is meant to be used.
        setEnabledAt(0, false);
    }

    /**
     * Adds the console as tab 1 without a close button and selects it. This relies on the commit
     * tab already sitting at index 0.
     */
    public void createConsoleTab(SimpleConsole console) {
        addTitledTab(console.getComponent(), "Message Log", "Execution message log", AllIcons.Debugger.Console, false);
        setSelectedIndex(1);
    }

    /**
     * Appends the component, gives it a TabTitle header and returns the new tab's index. Data
     * grids and Mongo views get a listener back to this pane. For a ResultViewer, the title label
     * starts bold or colored if the viewer is already modified, and plain otherwise.
     */
    public int addTitledTab(@NotNull Component component, String title, String toolTip, Icon icon, boolean canClose) {
        int index = indexOfComponent(add(component));
        setTabComponentAt(index, createTabTitle(title, toolTip, icon, canClose));
        setIconAt(index, icon);

        if (component instanceof DataGrid grid) {
            grid.addTabbedListener(this, component);
        }
        if (component instanceof MongoCollectionView view) {
            view.addTabbedListener(this, component);
        }
        //show the viewer's modified state in the title.
        if (component instanceof ResultViewer viewer) {
            JPanel tabComponent = (JPanel) getTabComponentAt(index);
            // Child 1 of a TabTitle is its title label; the icon button is child 0.
            Component titleLabel = tabComponent.getComponent(1);
            if (viewer.isModified()) {
                markModified(titleLabel);
            } else {
                unmarkModified(titleLabel);
            }

            // Refreshes the header so the font or color change shows at once.
            tabComponent.updateUI();
        }

        return index;
    }

    /**
     * Viewer tabs always get a close button.
     */
    public int addTitledTab(@NotNull ResultViewer viewer) {
        return addTitledTab(viewer.getComponent(), viewer.getTitle(), viewer.getTooltip(), viewer.getIcon(), true);
    }

    /**
     * Disposes a ResultViewer before its tab goes. Every path that ends here releases the viewer:
     * closeTab, closeOther, closeAll and the replace policy.
     */
    @Override
    public void removeTabAt(int index) {
        Component componentAt = getComponentAt(index);
        if (componentAt instanceof ResultViewer viewer) {
            viewer.dispose();
        }
        super.removeTabAt(index);
    }

    /**
     * Removes the tab without disposing its viewer, so the caller remains responsible for that
     * component.
     */
    public void removeTabSilently(int index) {
        super.removeTabAt(index);
    }

    /**
     * Dark themes get the modified color and light themes get a bold font instead; unmarkModified
     * undoes either change.
     */
    public void markModified(Component label) {
        if (!JBColor.isBright()) {
            label.setForeground(DatabaseColors.MODIFIED_COLOR);
        } else {
            Font font = label.getFont();
            Map<TextAttribute, Float> attributes = new HashMap<>();
            attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
            font = font.deriveFont(attributes);
            label.setFont(font);
        }
    }

    /**
     * Resets both weight and color, because which of the two markModified changed depends on the
     * theme at that time.
     */
    public void unmarkModified(Component label) {
        Font font = label.getFont();
        Map<TextAttribute, Float> attributes = new HashMap<>();
        attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);
        font = font.deriveFont(attributes);
        label.setFont(font);
        label.setForeground(JBColor.foreground());
    }

    /**
     * Intelligent tab addition.
     * Policy setting determines the action.
     */
    public int createResultTab(@NotNull ResultViewer viewer) {
        // The policy is read on every call, so a settings change applies to the next result.
        DatabasePluginSettings.State currentSettings = DatabasePluginSettings.getInstance().getState();
        ResultTabViewPolicy resultTabViewPolicy = currentSettings.resultTabViewPolicy;
        return switch (resultTabViewPolicy) {
            case ALWAYS_REPLACE -> {
                // Walks from the last tab down to index 2; with tabs 0 to 4, it visits indices 4,
                // 3 and 2. Viewers go through closeTab, so a modified viewer stays open if the
                // user answers No. Other tabs are removed directly.
                for (int i = getTabCount() - 1; i > 1; i--) {
                    if (getComponentAt(i) instanceof ResultViewer) {
                        closeTab(getTabComponentAt(i));
                    } else {
                        removeTabAt(i);
                    }
                }
                yield addTitledTab(viewer);
            }
            case ALWAYS_ADD_NEW_TAB -> addTitledTab(viewer);
            case TRY_REPLACE_EXISTING -> {
                //if its not a script/sql  then addNew.
                if (viewer instanceof ExecutableHolder holder) {
                    SmartPsiElementPointer<PsiElement> pointer = holder.getExecutable().getPointer();
                    if (pointer != null) {
                        PsiElement newDataGridElement = holder.getExecutable().getPointer().getElement();
                        if (newDataGridElement != null) {
                            int tabByPsi = findTabByPsi(newDataGridElement);
                            // findTabByPsi returns the last matching tab, or -1 when nothing
                            // matches.
                            if (tabByPsi > 0) {
                                Component datagrid = getComponentAt(tabByPsi);
                                if (datagrid instanceof DataGrid grid) {
                                    // The old grid is disposed here because setComponentAt swaps
                                    // the content without going through removeTabAt.
                                    grid.dispose();
                                }
                                setComponentAt(tabByPsi, viewer.getComponent());
                                // The existing header is kept and only retitled, so the tab keeps
                                // the icon of the previous viewer.
                                TabTitle componentAt = (TabTitle) getTabComponentAt(tabByPsi);
                                componentAt.setTitle(viewer.getTitle(), viewer.getTooltip());
                                yield tabByPsi;
                            }
                        }
                    }
                }
                yield addTitledTab(viewer);
            }
        };
    }

    //find by logical object boundaries.
    private int findTabByPsi(@NotNull PsiElement element) {
        int lastTabIndex = -1;
        for (int i = 0; i < getTabCount(); i++) {
            Component tab = getComponentAt(i);
            if (tab instanceof ResultViewer) {
                if (tab instanceof ExecutableHolder holder) {
                    SmartPsiElementPointer<PsiElement> pointer = holder.getExecutable().getPointer();
                    if (pointer != null) {
                        PsiElement currentDataGridElement = holder.getExecutable().getPointer().getElement();
                        if (currentDataGridElement != null && Objects.equals(currentDataGridElement, element)) {
                            lastTabIndex = i;
                        }
                    }
                }
            }
        }
        return lastTabIndex;
    }

    /**
     * Returns the index of the first DataGrid whose result key equals the given key, or -1.
     */
    private int findTabByResultKey(@NotNull Object key) {
        for (int i = 0; i < getTabCount(); i++) {
            Component tab = getComponentAt(i);
            if (tab instanceof DataGrid grid) {
                if (grid.getResultKey().equals(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private JPanel createTabTitle(String title, String toolTip, Icon icon, boolean canClose) {
        return new TabTitle(title, toolTip, icon, canClose);
    }



    @NotNull
    private JComponent createCloseButton(Component tabTitle) {
        // Closes the other tabs only when the modifiers are exactly Alt plus the left button. If
        // Shift is also held, for example, the value differs and only this tab closes.
        JButton closeButton = UiUtils.createIconButton(AllIcons.Actions.Close, "Close. Alt+Click to close other tabs. (Alt + F3)", e -> {
            if (e.getModifiers() == (InputEvent.ALT_MASK | InputEvent.BUTTON1_MASK)) {
                closeOther(tabTitle);
            } else {
                closeTab(tabTitle);
            }
        });

        // Swaps in the hovered close icon while the pointer is over the button, and restores the
        // plain icon when it leaves.
        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                closeButton.setIcon(AllIcons.Actions.CloseHovered);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                closeButton.setIcon(AllIcons.Actions.Close);
            }
        });

        return closeButton;
    }

    /**
     * Removes every tab from the last down to index 2 whose header is not the given one. Removal
     * goes straight to removeTabAt, so modified viewers close without a confirmation prompt.
     */
    public void closeOther(Component tabTitle) {
        for (int i = getTabCount() - 1; i > 1; i--) {
            Component tab = getTabComponentAt(i);
            if (!tab.equals(tabTitle)) {
                removeTabAt(i);
            }
        }
    }

    /**
     * Removes every tab above index 1, last first, without asking about unsaved changes.
     */
    public void closeAll() {
        for (int i = getTabCount() - 1; i > 1; i--) {
            removeTabAt(i);
        }
    }

    /**
     * Resolves the header to its tab index and removes the tab only if its content is a
     * ResultViewer. A modified viewer is removed only after the user confirms. A header that is
     * not in this pane gives -1, and nothing happens.
     */
    private void closeTab(Component tabTitle) {
        int index = indexOfTabComponent(tabTitle);
        if (index > 0) {

            //dirty data question.
            Component indexComponentAt = getComponentAt(index);
            if (indexComponentAt instanceof ResultViewer viewer) {
                if (viewer.isModified()) {
                    int result = DialogUtil.showYesNoDialog(
                            project,
                            "Unsaved Changes",
                            "There are unsaved changes. Are you sure you want to close this tab?"
                    );
                    if (result == JOptionPane.YES_OPTION) {
                        removeTabAt(index);
                    }
                } else {
                    removeTabAt(index);
                }
            }
        }
    }

    public void closeSelected() {
        // Indices 0 and 1 are the fixed tabs, so nothing closes while one of them is selected.
        if (getSelectedIndex() > 1) {
            Component tab = getTabComponentAt(getSelectedIndex());
            closeTab(tab);
        }
    }

    //focus during query execution.
    public int focusOnResult(@NotNull Object key) {
        int lastTabIndex = -1;
        for (int i = 0; i < getTabCount(); i++) {
            Component tab = getComponentAt(i);
            if (tab instanceof ResultViewer viewer) {
                if (viewer.getResultKey().equals(key)) {
                    lastTabIndex = i;
                    break;
                }
            }
        }

        if (lastTabIndex != -1) {
            setSelectedIndex(lastTabIndex);
        }

        return lastTabIndex;
    }


    public DatabaseSession getSession() {
        return session;
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink dataSink) {
        // Lets actions resolved through this component's data context find the session.
        dataSink.set(ExecutionKeys.DATABASE_SESSION, session);
    }


    /**
     * Header panel for a tab, with the icon button at child 0, the title label at child 1, and the
     * close button at child 2 when closable. Only closable headers react to clicks: a right click
     * opens the tab popup at the pointer, and a left click selects this header's own tab.
     */
    public class TabTitle extends JPanel {
        private final JLabel titleLabel = new JLabel();
        private final IconLikeButton iconButton;

        public TabTitle(@NotNull String title, @NotNull String toolTip, @NotNull Icon icon, boolean canClose) {
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            iconButton = new IconLikeButton(icon);
            iconButton.setToolTipText(toolTip);
            titleLabel.setText(title);
            titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            add(iconButton);
            add(titleLabel);
            if (canClose) {
                JComponent closeButton = createCloseButton(this);
                add(closeButton);
                addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (e.getButton() == MouseEvent.BUTTON3) {
                            JPopupMenu tabPopup = PopupBuilder.createTabPopup(SessionTabbedResults.this, TabTitle.this);
                            tabPopup.show(TabTitle.this, e.getX(), e.getY());
                        }
                        if (e.getButton() == MouseEvent.BUTTON1) {
                            int tabIndex = indexOfTabComponent(TabTitle.this);
                            setSelectedIndex(tabIndex);
                        }
                    }
                });
            }
            setOpaque(false);
        }

        /**
         * Changes the label text and the icon's tooltip in place, as the replace policy does when
         * it reuses a tab.
         */
        public void setTitle(@NotNull String title, @Nullable String tooltip) {
            titleLabel.setText(title);
            iconButton.setToolTipText(tooltip);
        }

        @NotNull
        public String getTitle() {
            return titleLabel.getText();
        }
    }


}
