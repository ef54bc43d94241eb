/*
 * Swing structure tree over a database model that adds dragging, Copy-shortcut and double-click
 * handling, a right-click menu, speed search with an "Entire tree" toggle, and clickable
 * empty-state links that run explorer actions. Most handlers start from getSelectedDbItems, which
 * keeps only selected rows that are DbItemElementNode. uiDataSnapshot publishes the tree, its
 * selection and the matching PSI element to actions, including those run from the popup and
 * empty-text links. The constructor relies on the base class having created tree, project and root
 * before the init methods run.
 */
package com.obriro.database.ui.treeview;

import com.obriro.database.datasource.BasicDataSource;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.model.introspection.IntrospectionErrorAware;
import com.obriro.database.util.ActionUtil;
import com.obriro.database.util.ClipboardUtil;
import com.obriro.elements.ext.explorer.structureview.StructureTree;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.TreeSpeedSearch;
import com.intellij.util.ui.StatusText;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jsoup.Jsoup;


public class DbStructureTree extends StructureTree implements UiDataProvider {
  /**
   * Static, so the checkbox choice is shared by every instance and a newly built tree starts with
   * the last choice; it is passed to the speed search as its expand flag.
   */
  private static boolean entireTree = true;
  /**
   * Mirrors the speed search's current pattern through the change listener, so the checkbox
   * handler can rerun the same search.
   */
  private String searchText = "";

  public DbStructureTree(@NotNull Project project, @NotNull DbElementNode root) {
    super(project, root);
    tree.setDragEnabled(true);
    initCopy();
    initPopup();
    initSearch();
    initEmptyText(root);
  }

  private void initSearch() {
    // Only DbItemElementNode rows are matched, by display name; other rows yield null and are not
    // matched by text.
    TreeSpeedSearch ts = new TreeSpeedSearch(tree, entireTree, null, (path) -> {
      Object component = path.getLastPathComponent();
      if (component instanceof DbItemElementNode element) {
        return element.getDbItem().getDisplayName();
      }
      return null;
    }) {
      @Override
      protected SearchPopup createPopup(String s) {
        SearchPopup sp = super.createPopup(s);

        // The checkbox sits east of the search field and, with the popup, is non-focusable so
        // typed keys keep going to the search; the right border adds 10 pixels of padding.
        sp.add(createSearchOptions(), BorderLayout.EAST);

        sp.setFocusable(false);
        sp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        return sp;
      }

      @NotNull
      private JCheckBox createSearchOptions() {
        JCheckBox box = new JCheckBox("Entire tree", entireTree);
        box.setFocusable(false);
        box.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        box.addActionListener(e -> {
          // Toggling updates the shared flag, applies it to this search's expand setting, and
          // reruns the current pattern so the result reflects the new scope at once.
          entireTree = box.isSelected();
          super.setCanExpand(entireTree);
          findAndSelectElement(DbStructureTree.this.getSearchText());
        });
        return box;
      }
    };
    ts.setupListeners();
    // Every pattern change is cached; the new value is cast to String.
    ts.addChangeListener((evt) -> searchText = (String)evt.getNewValue());
  }

  private void initCopy() {
    KeyboardShortcut copy = ActionManager.getInstance().getKeyboardShortcut("$Copy");
    if (copy != null) {
      // Binds copyName to the user's keymap Copy shortcut while the tree has focus; if the keymap
      // has no Copy shortcut, nothing is bound.
      tree.registerKeyboardAction(e -> copyName(), copy.getFirstKeyStroke(), JComponent.WHEN_FOCUSED);
      tree.registerKeyboardAction(e -> copyName(), copy.getSecondKeyStroke(), JComponent.WHEN_FOCUSED);
    }
  }

  private void initPopup() {
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent event) {
        // Right-click acts on the current selection, not on the row under the cursor; with no
        // DbItemElementNode selected no menu appears, and with several the menu gets null and so
        // lacks item-specific actions.
        if (event.getButton() == MouseEvent.BUTTON3) {
          List<DbItemElementNode> list = getSelectedDbItems();
          if (!list.isEmpty()) {
            createDbStructureTreePopup(list.size() == 1 ? list.getFirst() : null).show(tree, event.getX(), event.getY());
          }
        } else if (event.getClickCount() == 2) {
          onEnterKey(event);
        }
      }
    });
  }

  private void initEmptyText(@NotNull DbElementNode root) {
    String errorMessage = null;
    // Only a model root implementing IntrospectionErrorAware can report an error; the message is
    // cut to at most 90 characters and followed by a blank line before the links.
    if (root.getModel().getRoot() instanceof IntrospectionErrorAware errors) {
      if (errors.hasIntrospectionError()) {
        errorMessage = errors.getIntrospectionError().getDescription();
      }
    }
    StatusText emptyText = tree.getEmptyText();
    {
      if (errorMessage != null) {
        emptyText.setText("Error: " + StringUtils.abbreviate(errorMessage, 90), SimpleTextAttributes.ERROR_ATTRIBUTES);
        emptyText.appendLine("");
      }

      BasicDataSource ds = root.getDataSource();
      // Without a data source the UNKNOWN dbms is used, so a dialect is still looked up for the
      // schema wording.
      Dbms dbms = ds != null ? ds.getDbms() : Dbms.UNKNOWN;
      DatabaseDialect dialect = DatabaseDialect.EP.forDbms(dbms);

      // Plural presentable name with its first letter lowered, e.g. "Schemas" becomes "schemas" in
      // the second link.
      String schemaTerm = StringUtil.decapitalize(dialect.getPresentableName(ObjectKind.SCHEMA, true));
      // Each link looks up its action id only when clicked and runs it at once with this tree as
      // context, so uiDataSnapshot supplies its data; if the action is not registered the click
      // does nothing.
      tree.getEmptyText().appendLine("Load the model from the data source", SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES, (ev) -> {
        ActionManager am = ActionManager.getInstance();
        AnAction a = am.getAction("DBExplorer.Reload");
        if (a != null) {
          am.tryToExecute(a, (InputEvent) null, this, null, true);
        }
      });
      tree.getEmptyText().appendLine("Load the list of %s from the data source".formatted(schemaTerm), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES, (ev) -> {
        ActionManager am = ActionManager.getInstance();
        AnAction a = am.getAction("DBExplorer.Rescan");
        if (a != null) {
          am.tryToExecute(a, (InputEvent) null, this, null, true);
        }
      });
      tree.getEmptyText().appendLine("Import the model from a file…", SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES, (ev) -> {
        ActionManager am = ActionManager.getInstance();
        AnAction a = am.getAction("DBExplorer.ImportModel");
        if (a != null) {
          am.tryToExecute(a, (InputEvent) null, this, null, true);
        }
      });

    }

  }

  public void updateEmptyText() {
    // Clearing is needed because initEmptyText appends lines; without it, a refresh without an
    // error message would add the links again below the old ones.
    tree.getEmptyText().clear();
    initEmptyText(getRoot());
  }

  private void onEnterKey(InputEvent event) {
    // Acts only when exactly one item is selected and it is a BasicLikeTable; anything else is
    // ignored.
    DbItemElementNode node = getSelectedDbItem();
    if (node != null) {
      if (node.getDbItem() instanceof BasicLikeTable) {
        AnAction action = ActionManager.getInstance().getAction("OpenDatabaseTable");
        if (action != null) {
          ActionManager.getInstance().tryToExecute(action, event, tree, null, true);
        }
      }
    }

  }

  private DbItemElementNode getSelectedDbItem() {
    // Null unless exactly one DbItemElementNode is selected; selected category rows are not
    // counted.
    return getSelectedDbItems().size() == 1 ? getSelectedDbItems().getFirst() : null;
  }

  public void copyName() {
    List<DbItemElementNode> selected = getSelectedDbItems();
    if (!selected.isEmpty()) {
      // One display name per selected item, in selection order.
      List<String> names = selected.stream().map(it -> it.getDbItem().getDisplayName()).toList();
      ClipboardUtil.toClipboard(names);
    }
  }

  public void copyDescription() {
    List<DbItemElementNode> selected = getSelectedDbItems();
    if (!selected.isEmpty()) {
      List<String> names = selected.stream().map(it -> {
        String s = it.title();
        // HTML titles are reduced to plain text, checked case-insensitively, e.g. "<html><b>id</b>
        // int</html>" becomes "id int"; other titles are copied as they are.
        return s.toLowerCase().startsWith("<html") ? Jsoup.parse(s).text() : s;
      }).toList();
      ClipboardUtil.toClipboard(names);
    }
  }


  private @NotNull List<@NotNull DbItemElementNode> getSelectedDbItems() {
    List<DbItemElementNode> list = new ArrayList<>();
    // Returns an empty list when tree is null; non-item rows in the selection are skipped.
    if (tree != null) {
      TreePath[] paths = tree.getSelectionModel().getSelectionPaths();
      for (TreePath path : paths) {
        Object o = path.getLastPathComponent();
        if (o instanceof DbItemElementNode item) {
          list.add(item);
        }
      }
    }
    return list;
  }

  private JPopupMenu createDbStructureTreePopup(@Nullable DbItemElementNode element) {
    DefaultActionGroup group = new DefaultActionGroup();
    // The copy entries act on the whole selection, not only on element; item actions are added
    // after the separator only for a single selection.
    group.add(new BackgroundAction("Copy Name", "Copy name", AllIcons.General.Copy) {
      public void actionPerformed(@NotNull AnActionEvent e) {
        copyName();
      }
    });
    group.add(ActionManager.getInstance().getAction("CopyQualifiedName"));
    group.add(new BackgroundAction("Copy Description", "Copy description", null) {
      public void actionPerformed(@NotNull AnActionEvent e) {
        copyDescription();
      }
    });
    group.addSeparator();

    if (element != null) {
      DefaultActionGroup actions = element.getActions(this);
      if (actions != null) {
        group.add(actions);
      }
    }

    // The tree is passed as the menu's context component, so its actions read this tree's data.
    ActionPopupMenu actionPopupMenu = ActionUtil.createActionPopupMenu(tree, "DbStructureTree.Popup", group);

    return actionPopupMenu.getComponent();
  }

  public @NotNull Project getProject() {
    return project;
  }

  public @NotNull DbElementNode getRoot() {
    // The constructor only accepts a DbElementNode root, which this cast relies on.
    return (DbElementNode)this.root;
  }

  public String getSearchText() {
    return searchText;
  }

  @Override
  public void reset() {
    // The root node is reset and updated before the base reset, so the base class works from the
    // refreshed node.
    DbElementNode root = getRoot();
    if (root != null) {
      root.reset();
      root.update();
    }
    super.reset();
  }

  @Override
  public void uiDataSnapshot(@NotNull DataSink dataSink) {
    DbItemElementNode selected = getSelectedDbItem();
    // The tree itself, the single selection (null unless exactly one) under two keys, and the full
    // selection list are published for actions.
    dataSink.set(StructureTreeViewKeys.DB_STRUCTURE_TREE, this);
    dataSink.set(StructureTreeViewKeys.DB_STRUCTURE_TREE_SELECTED, selected);
    dataSink.set(StructureTreeViewKeys.SELECTED_ELEMENT_NODE, selected);
    dataSink.set(StructureTreeViewKeys.DB_STRUCTURE_TREE_SELECTED_RANGE, getSelectedDbItems());
    // The PSI element is found through the DbDataSource whose unique id matches the item's data
    // source; it is null when there is no single selection, no data source or no matching
    // DbDataSource.
    DbDataSource dataSource = selected == null || selected.getDataSource() == null ? null
      : DbPsiFacade.getInstance(project).findDataSource(selected.getDataSource().getUniqueId());
    dataSink.set(CommonDataKeys.PSI_ELEMENT, dataSource == null ? null : dataSource.findElement(selected.getDbItem()));
  }
}
