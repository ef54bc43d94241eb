/*
 * Edits one driver's database type, name and driver class in a dialog, pushing each user edit into
 * the current DatabaseDriverDto, marking it modified and notifying the dialog. setDriver loads a
 * driver into the widgets and rebuilds the artifact library panel under them. While it runs, the
 * initNewDriver flag makes the three change listeners ignore the events its own widget updates
 * fire. onDriverClassNamesChanged takes refreshed class names and rebuilds the class combo box
 * with its listener detached, reconciling the driver's stored class name. Name edits are checked
 * for duplicates through the dialog and marked with an error border.
 */
package com.obriro.database.toolWindow.panels;

import com.obriro.database.toolWindow.DatabaseDriverDialog;
import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.util.ui.Borders;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class DriverDetailsPanel extends JPanel {
  private final Project project;
  private final DatabaseDriverDialog dialog;
  private DriverLibraryPanel driverLibraryPanel;
  private JPanel dependencyPanel;
  private DatabaseDriverDto currentDriver;
  private JTextField driverName;
  private JComboBox<Dbms> dbTypes;
  private JComboBox<String> driverClass;
  private JLabel warningLabel;
  /**
   * Raised by setDriver for its whole body; each listener returns early while it is true, so
   * loading a driver does not mark it modified or notify the dialog.
   */
  private boolean initNewDriver;
  /**
   * Kept in a field so onDriverClassNamesChanged can detach and reattach the same listener around
   * its rebuild of the combo box items.
   */
  private ActionListener driverClassActionListener;

  public DriverDetailsPanel(@NotNull Project project, @NotNull DatabaseDriverDialog dialog) {
    this.project = project;
    this.dialog = dialog;
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));

    // Created before initUI because initUI places this label next to the type combo box.
    warningLabel = new JLabel(AllIcons.General.Warning);
    initUI();
  }

  private void setWarningVisibility(DatabaseDriverDto driver) {
    if (driver != null) {
      String toolTip = null;
      // The tooltip doubles as the visibility flag: it is non-null only for a database type
      // DbmsSupport reports as unsupported, so the icon shows exactly then.
      if (!DbmsSupport.isSupported(Dbms.fromString(driver.getDbType()))) {
        toolTip = DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.dbType.restricted.support");
      }
      warningLabel.setToolTipText(toolTip);
      warningLabel.setVisible(toolTip != null);
    } else {
      warningLabel.setVisible(false);
    }
  }


  private void initUI() {
    initDbTypes();

    initDriverName();

    initDriverClass();

    JBLabel artifactsSettingLabel = UiUtils.createLabelForSeparator(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifacts"));
    dependencyPanel = new JPanel(new BorderLayout());

    var driverTypeWrapper = new JPanel();
    driverTypeWrapper.setLayout(new BoxLayout(driverTypeWrapper, BoxLayout.X_AXIS));
    // Capping the maximum size at the preferred size keeps the box layout from stretching the
    // combo box, so the warning icon sits right after it.
    dbTypes.setMaximumSize(dbTypes.getPreferredSize());
    driverTypeWrapper.add(dbTypes);
    driverTypeWrapper.add(Box.createHorizontalStrut(5));
    driverTypeWrapper.add(warningLabel);
    driverTypeWrapper.setAlignmentX(Component.LEFT_ALIGNMENT);

    var driverClassWrapper = new JPanel(new BorderLayout());
    driverClassWrapper.add(driverClass, BorderLayout.CENTER);

    JPanel panel = FormBuilder.createFormBuilder()
      .addLabeledComponent(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.dbtype"), driverTypeWrapper)
      .addLabeledComponent(DatabaseDynamicBundle.INSTANCE.getMessage("database.driver.name"), driverName)
      .addLabeledComponent(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.class"), driverClassWrapper)
      .addLabeledComponent(artifactsSettingLabel, new JSeparator(), 10, true)
      .getPanel();

    add(panel, BorderLayout.NORTH);
    add(dependencyPanel, BorderLayout.CENTER);
  }

  private void initDriverClass() {
    driverClass = new ComboBox<>();
    driverClassActionListener = e -> {
      if (initNewDriver) return;
      var selectedItem = driverClass.getSelectedItem();
      // Only String selections are applied; a cleared selection (null) leaves the driver
      // unchanged.
      if (selectedItem instanceof String driverClassName) {
        currentDriver.setDriverClassName(driverClassName);
        currentDriver.setModified(true);
        dialog.onDriverChanged();
      }
    };

    driverClass.addActionListener(driverClassActionListener);
  }

  private void initDriverName() {
    driverName = new JTextField();
    driverName.getDocument().addDocumentListener(new DocumentAdapter() {
      // The field's initial border is captured when the listener is built, so it can be restored
      // after an error border.
      final Border driverNameBorder = driverName.getBorder();

      @Override
      public void insertUpdate(DocumentEvent e) {
        check();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        check();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        check();
      }

      private void check() {
        // The flag is read when the event fires, not when the deferred code runs;
        // ModalityState.any lets that code run on the event dispatch thread even while the modal
        // dialog is open.
        if (!initNewDriver) {
          ApplicationManager.getApplication().invokeLater(() -> {
            var text = driverName.getText();
            // A duplicate name only gets the error border and is never written to the driver, so
            // the driver keeps its last accepted name.
            if (dialog.isDuplicate(text, currentDriver)) {
              driverName.setBorder(Borders.errorBorder);
            } else {
              driverName.setBorder(driverNameBorder);

              // Each accepted edit both flags the driver modified and hands it to
              // dialog.updateDriver.
              currentDriver.setName(driverName.getText());
              currentDriver.setModified(true);
              dialog.onDriverChanged();
              dialog.updateDriver(currentDriver);
            }
          }, ModalityState.any());
        }
      }

      // Document changes are handled by the update methods above
      @Override
      public void textChanged(@NotNull DocumentEvent e) {
      }
    });
  }

  private void initDbTypes() {
    dbTypes = new JComboBox<>();
    var allSupportedJdbcDbTypes = DbmsSupport.getAllSupportedJdbcDbTypes();
    // Offers only the types DbmsSupport lists as supported for JDBC.
    allSupportedJdbcDbTypes.forEach(dbTypes::addItem);

    dbTypes.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Each Dbms is shown by icon and display name; any other value keeps the default
        // rendering.
        if (value instanceof Dbms item) {
          setIcon(item.getIcon());
          setText(item.getDisplayName());
        }
        return this;
      }
    });

    dbTypes.addActionListener(e -> {
      if (initNewDriver) return;

      var selectedItem = dbTypes.getSelectedItem();
      if (selectedItem instanceof Dbms dbms) {
        // The driver stores the type by name, and setDriver resolves it back with Dbms.byName.
        currentDriver.setDbType(dbms.getName());
        currentDriver.setModified(true);
        dialog.onDriverChanged();
      }
    });
  }

  public void setDriver(@NotNull DatabaseDriverDto driver) {
    initNewDriver = true;

    currentDriver = driver;
    // Compares before setting text, because setText replaces the document and fires remove and
    // insert events even when the text is equal.
    if (!StringUtils.equals(driverName.getText(), currentDriver.getName())) {
      driverName.setText(currentDriver.getName());
    }
    driverName.setEnabled(!driver.isReadOnly());

    dbTypes.setSelectedItem(Dbms.byName(driver.getDbType()));
    dbTypes.setEnabled(!driver.isReadOnly());

    var availableDriverClassNames = currentDriver.getLibrary().getAvailableDriverClassNames();
    // Selection picks the single class name if there is exactly one, else the driver's stored name
    // if non-empty, else nothing; with no class names found, the model holds just the stored name,
    // which may itself be null or empty.
    if (!availableDriverClassNames.isEmpty()) {
      driverClass.setModel(new DefaultComboBoxModel<>(availableDriverClassNames.toArray(new String[0])));
      if (availableDriverClassNames.size() == 1) {
        driverClass.getModel().setSelectedItem(availableDriverClassNames.getFirst());
      } else if (!StringUtils.isEmpty(currentDriver.getDriverClassName())) {
        driverClass.getModel().setSelectedItem(currentDriver.getDriverClassName());
      } else {
        driverClass.getModel().setSelectedItem(null);
      }
    } else {
      driverClass.setModel(new DefaultComboBoxModel<>(new String[]{currentDriver.getDriverClassName()}));
    }
    // Afterwards the combo box is asked to select the stored class name whichever branch ran
    // above.
    driverClass.setSelectedItem(currentDriver.getDriverClassName());
    driverClass.setEnabled(!driver.isReadOnly());

    dependencyPanel.removeAll();

    // A fresh library panel is built for every driver and the old one removed, so
    // getDriverLibraryPanel returns the panel for the driver set last.
    driverLibraryPanel = new DriverLibraryPanel(dialog, currentDriver);
    dependencyPanel.add(driverLibraryPanel.getPanel());

    setWarningVisibility(currentDriver);

    initNewDriver = false;
  }

  public String getDriverName() {
    return driverName.getText();
  }

  public DriverLibraryPanel getDriverLibraryPanel() {
    return driverLibraryPanel;
  }

  /**
   * Reads currentDriver and its library, so setDriver must have run first.
   */
  public void onDriverClassNamesChanged(List<String> availableDriverClassNames) {
    driverClass.removeActionListener(driverClassActionListener);
    driverClass = Objects.isNull(driverClass) ? new ComboBox<>() : driverClass;
    // The previous selection is read before removeAllItems clears it.
    var selectedDriver = (String) driverClass.getSelectedItem();
    driverClass.removeAllItems();
    driverClass.setEnabled(!currentDriver.isReadOnly());

    var oldDriverClassName = currentDriver.getDriverClassName();
    var oldAvailableDriverClassNames = currentDriver.getLibrary().getAvailableDriverClassNames();

    availableDriverClassNames.forEach(databaseDriverName -> driverClass.addItem(databaseDriverName));
    // Keeps the previous choice if it is still offered, else takes the only name when exactly one
    // exists, else clears to "": previous "A" with new names ["B", "C"] gives no selection and
    // class name "".
    if (!StringUtils.isEmpty(selectedDriver) && availableDriverClassNames.contains(selectedDriver)) {
      driverClass.setSelectedItem(selectedDriver);
      currentDriver.setDriverClassName(selectedDriver);
    } else if (availableDriverClassNames.size() == 1) {
      driverClass.setSelectedItem(availableDriverClassNames.getFirst());
      currentDriver.setDriverClassName(availableDriverClassNames.getFirst());
    } else {
      driverClass.setSelectedIndex(-1);
      currentDriver.setDriverClassName("");
    }
    currentDriver.getLibrary().setAvailableDriverClassNames(availableDriverClassNames);
    // The modified flag is only raised here, never cleared: it becomes true if the class name
    // changed or the set of names differs, compared as sets so ["A", "B"] and ["B", "A"] count as
    // unchanged.
    currentDriver.setModified(currentDriver.isModified()
      || !StringUtils.equals(oldDriverClassName, currentDriver.getDriverClassName())
      || !new HashSet<>(oldAvailableDriverClassNames).equals(new HashSet<>(currentDriver.getLibrary().getAvailableDriverClassNames()))
    );

    // Reattached only after items and selection are settled, so the rebuild itself does not mark
    // the driver or notify the dialog through that listener.
    driverClass.addActionListener(driverClassActionListener);
    driverClass.repaint();
  }
}
