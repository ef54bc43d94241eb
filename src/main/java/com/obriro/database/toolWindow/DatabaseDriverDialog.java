/*
 * Modal dialog that lists the known database drivers in a name-sorted list and shows the selected
 * driver's details beside it. Drivers from DatabaseDriverManager are wrapped in DatabaseDriverDto
 * objects. Add, copy, update and remove change only these DTOs and a list of pending removals.
 * Changes reach the manager only in enrichDrivers. Apply calls it and keeps the dialog open. OK
 * calls it and may first offer to download remote artifacts for a selected driver that is not
 * ready, then closes.
 */
package com.obriro.database.toolWindow;

import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.panels.DownloadArtifactsAction;
import com.obriro.database.toolWindow.panels.DriverDetailsPanel;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.obriro.database.toolWindow.popups.driver.RemoteArtifact;
import com.obriro.database.util.NamingUtil;
import com.intellij.CommonBundle;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.JBColor;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.SortedListModel;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseDriverDialog extends DialogWrapper {

  private static final Logger log = Logger.getInstance(DatabaseDriverDialog.class);

  private final Project project;
  private final Dbms dbType;
  private final JBSplitter splitter;
  /**
   * Id of the driver to preselect, or null when the dialog was opened without one.
   */
  private final String driverId;
  private final JPanel selectDriverPanel;
  private final DriverDetailsPanel driverDetailsPanel;
  /**
   * Filled by createDriverList with the DTO whose id matches driverId, and stays null if none
   * matches.
   */
  private DatabaseDriverDto targetDriverDto;
  private JBList<DatabaseDriverDto> driverList;
  private DialogWrapperAction applyAction;
  /**
   * Ids removed in the list but not yet removed from the manager. It is reset after Apply so the
   * same ids are not removed twice.
   */
  private List<String> removedDriverIds;
  /**
   * True only while updateDriver re-sorts the model. During that time the selection listener must
   * not fall back to the hint panel when the selection is briefly empty.
   */
  private boolean modelUpdate;

  public DatabaseDriverDialog(@NotNull Project project, @Nullable DatabaseDriver targetDriver, @NotNull Dbms dbType) {
    // init() builds the actions and the center panel, so splitter, driverDetailsPanel and
    // selectDriverPanel must be assigned before it runs.
    super(true);
    this.targetDriverDto = null;
    this.removedDriverIds = new ArrayList<>();
    this.modelUpdate = false;
    this.project = project;
    this.driverId = targetDriver != null ? targetDriver.getId() : null;
    this.dbType = dbType;
    this.splitter = new JBSplitter(false, (float) 0.3);
    this.driverDetailsPanel = new DriverDetailsPanel(project, this);
    this.selectDriverPanel = new JPanel(new BorderLayout());
    this.selectDriverPanel.add(new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.hint"), 0), "Center");
    setTitle(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.settings.dialog"));
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Integer division happens first. For a 1920x1080 screen: 1920/5*3 = 1152 wide, and 1080-300 =
    // 780 tall.
    setSize(screenSize.width / 5 * 3, screenSize.height - 300);
    init();
    getContentPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 9, 9));
  }

  public Project getProject() {
    return this.project;
  }

  @Override
  protected Action @NotNull [] createActions() {
    // Keeps the default buttons and appends Apply as the last one.
    Action[] actions = super.createActions();
    Action[] newActions = new Action[actions.length + 1];
    System.arraycopy(actions, 0, newActions, 0, actions.length);
    this.applyAction = new DialogWrapperAction(CommonBundle.getApplyButtonText()) {
      protected void doAction(ActionEvent e) {
        // Saves modified DTOs and pending removals without closing. updateUI repaints the list so
        // the "* " markers of saved drivers disappear.
        enrichDrivers(true);
        removedDriverIds = new ArrayList<>();
        driverList.updateUI();
      }
    };
    newActions[actions.length] = this.applyAction;
    return newActions;
  }

  @Nullable
  protected JComponent createCenterPanel() {
    JPanel leftPanel = new JPanel(new BorderLayout());
    leftPanel.add(createToolbar(), "North");
    // createDriverList sets targetDriverDto, so it has to run before the check below decides
    // between the details panel and the hint.
    leftPanel.add(createDriverList(), "Center");
    leftPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, JBColor.border()));
    this.splitter.setFirstComponent(leftPanel);
    this.splitter.setBackground(JBColor.YELLOW);
    this.splitter.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, JBColor.border()));
    if (this.targetDriverDto == null) {
      this.splitter.setSecondComponent(this.selectDriverPanel);
    } else {
      this.driverDetailsPanel.setDriver(this.targetDriverDto);
      this.splitter.setSecondComponent(this.driverDetailsPanel);
    }
    return this.splitter;
  }

  private JComponent createToolbar() {
    ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar(UUID.randomUUID().toString(), new DatabaseDriverDialogToolbar(this), true);
    toolbar.setTargetComponent(getContentPanel());
    JComponent toolbarComponent = toolbar.getComponent();
    toolbarComponent.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, JBColor.border()));
    return toolbarComponent;
  }

  private JComponent createDriverList() {
    // Called before the drivers are read here, and called again in enrichDrivers after saving.
    DatabaseDriverManager.getInstance().markArtifacts();
    List<DatabaseDriverDto> drivers = DatabaseDriverManager.getInstance().getSortedDrivers().stream().map(DatabaseDriverDto::new).toList();
    this.targetDriverDto = drivers.stream().filter(dr -> Objects.equals(dr.getId(), this.driverId)).findAny().orElse(null);
    // Sorted by name, so insertions and re-sorts place drivers alphabetically regardless of
    // insertion order.
    SortedListModel<DatabaseDriverDto> model = new SortedListModel(Comparator.comparing(DatabaseDriverDto::getName));
    model.addAll(drivers);
    this.driverList = new JBList(model);
    this.driverList.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        boolean supportedDbms = false;
        // Each DTO is shown by its string form, prefixed "* " while it has unsaved changes, e.g.
        // "MyDriver" becomes "* MyDriver".
        if (value instanceof DatabaseDriverDto) {
          DatabaseDriverDto dto = (DatabaseDriverDto) value;
          value = dto.toString();
          if (dto.isModified()) {
            value = "* " + value;
          }
          supportedDbms = DbmsSupport.isSupported(Dbms.fromString(dto.getDbType()));
        }
        JComponent label = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        label.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
        // The renderer returns itself, so setForeground here recolors the returned label. Drivers
        // whose dbType is not a supported Dbms, and any value that is not a DTO, are drawn gray.
        if (!supportedDbms) {
          setForeground(Color.GRAY);
        }
        return label;
      }
    });
    // 0 is ListSelectionModel.SINGLE_SELECTION.
    this.driverList.getSelectionModel().setSelectionMode(0);
    this.driverList.setBorder(BorderFactory.createEmptyBorder());
    // A null targetDriverDto leaves the list with no selection, so the hint panel stays visible.
    this.driverList.setSelectedValue(this.targetDriverDto, true);
    this.driverList.addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting()) {
        // An empty selection shows the hint panel, except during updateDriver's re-sort.
        if (this.driverList.isSelectionEmpty() && !this.modelUpdate) {
          this.splitter.setSecondComponent(this.selectDriverPanel);
        } else {
          DatabaseDriverDto selectedValue = this.driverList.getSelectedValue();
          if (selectedValue != null) {
            this.driverDetailsPanel.setDriver(selectedValue);
            // Swaps panels only when the hint is showing, so an already visible details panel is
            // just refilled.
            if (this.splitter.getSecondComponent() == this.selectDriverPanel) {
              this.splitter.setSecondComponent(this.driverDetailsPanel);
            }
          }
        }
      }
    });
    JBScrollPane scrollPane = new JBScrollPane(this.driverList);
    scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    return scrollPane;
  }

  @Nullable
  public DatabaseDriver getSelectedDriver() {
    DatabaseDriverDto selectedDto = this.driverList.getSelectedValue();
    if (selectedDto != null) {
      // Returns the manager's driver looked up by the DTO's id, not the DTO itself. The result is
      // null when nothing is selected or the manager has no driver with that id.
      return DatabaseDriverManager.getInstance().getDriver(selectedDto.getId()).orElse(null);
    }
    return null;
  }

  @Nullable
  public DatabaseDriverDto getSelectedDriverDto() {
    return this.driverList.getSelectedValue();
  }

  private void enrichDrivers(boolean isApply) {
    ListModel<DatabaseDriverDto> model = this.driverList.getModel();
    for (int i = 0; i < model.getSize(); i++) {
      DatabaseDriverDto dto = model.getElementAt(i);
      if (dto.isModified()) {
        DatabaseDriverManager.getInstance().updateDriver(dto);
        // Clearing the flag removes the "* " marker and keeps the next Apply from saving the same
        // DTO again.
        dto.setModified(false);
      }
    }
    for (String removedDriverId : this.removedDriverIds) {
      DatabaseDriverManager.getInstance().removeDriver(removedDriverId, this.project);
    }
    DatabaseDriverManager.getInstance().markArtifacts();
    // Stays true unless the artifact download below reports failure. A shown warning alone does
    // not keep the dialog open.
    boolean close = true;
    DatabaseDriver selectedDriver = getSelectedDriver();
    // Readiness is checked only on OK. The branches are tried in order: no artifacts at all, then
    // artifacts present but no driver class name, then an offer to download.
    if (!isApply && selectedDriver != null && !selectedDriver.isReady()) {
      if (selectedDriver.getLibrary().getArtifacts().isEmpty()) {
        Messages.showWarningDialog(this.project, DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.no.artifacts"), DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.is.not.ready"));
      } else if (StringUtils.isEmpty(selectedDriver.getDriverClassName()) && selectedDriver.artifactsExist()) {
        Messages.showWarningDialog(this.project, DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.no.driver.class"), DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.is.not.ready"));
      } else {
        // Remote artifacts are taken from the details panel's library list, not from the manager's
        // driver.
        List<Artifact> remoteArtifacts = this.driverDetailsPanel.getDriverLibraryPanel().getArtifacts().stream().filter(art -> art instanceof RemoteArtifact).toList();
        if (remoteArtifacts.isEmpty()) {
          Messages.showWarningDialog(this.project, DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.no.local.artifacts"), DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.is.not.ready"));
        } else {
          int result = Messages.showOkCancelDialog(this.project, DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.download.all.question"), DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.is.not.ready"), "OK", "Cancel", Messages.getQuestionIcon());
          // 0 is the OK button's result from Messages.
          if (result == 0) {
            // A false result keeps the dialog open so the user can deal with the failed download.
            close = DownloadArtifactsAction.downloadArtifacts(remoteArtifacts, this.driverDetailsPanel.getDriverLibraryPanel(), this.project);
            DatabaseDriverManager.getInstance().markArtifacts(selectedDriver.getId());
            // The DTO is saved again after the download so the manager holds its current state.
            DatabaseDriverDto selectedDriverDto = this.driverList.getSelectedValue();
            if (selectedDriverDto != null) {
              DatabaseDriverManager.getInstance().updateDriver(selectedDriverDto);
            }
          }
        }
      }
    }
    if (!isApply && close) {
      // Closes the dialog through DialogWrapper's own OK handling. The override below routes OK
      // through enrichDrivers first.
      super.doOKAction();
    }
  }

  protected void doOKAction() {
    enrichDrivers(false);
  }

  public void onDriverChanged() {
    this.driverList.updateUI();
  }

  public void removeDriver(@NotNull DatabaseDriverDto selectedDriver) {
    ((SortedListModel) this.driverList.getModel()).remove(selectedDriver);
    this.removedDriverIds.add(selectedDriver.getId());
    this.splitter.setSecondComponent(this.selectDriverPanel);
  }

  /**
   * Collects the name of every driver in the model, including the driver being named, for
   * NamingUtil.adjustName.
   */
  private String adjustName(String name) {
    ListModel<DatabaseDriverDto> model = this.driverList.getModel();
    List<String> driverNames = new ArrayList<>();
    for (int i = 0; i < model.getSize(); i++) {
      driverNames.add(model.getElementAt(i).getName());
    }
    return NamingUtil.adjustName(name, driverNames);
  }

  public boolean isDuplicate(String name, DatabaseDriverDto currentDriver) {
    ListModel<DatabaseDriverDto> model = this.driverList.getModel();
    List<String> driverNames = new ArrayList<>();
    for (int i = 0; i < model.getSize(); i++) {
      DatabaseDriverDto modelElement = model.getElementAt(i);
      // Reference comparison leaves out the driver being edited, so keeping its own name is not a
      // duplicate. Renaming driver "A" to "A" returns false, while any other driver named "A"
      // makes it true.
      if (currentDriver != modelElement) {
        driverNames.add(modelElement.getName());
      }
    }
    return driverNames.contains(name);
  }

  public void copyDriver(@NotNull DatabaseDriverDto selectedDriver) {
    // The copy is marked modified and not read-only, so the next Apply or OK saves it as a new
    // entry.
    DatabaseDriverDto driver = selectedDriver.copyOf();
    driver.setModified(true);
    driver.setReadOnly(false);
    driver.setName(adjustName(driver.getName()));
    insertSorted(driver);
    this.driverList.setSelectedValue(driver, true);
    this.driverDetailsPanel.setDriver(driver);
    if (this.splitter.getSecondComponent() == this.selectDriverPanel) {
      this.splitter.setSecondComponent(this.driverDetailsPanel);
    }
  }

  public void addDriver() {
    DatabaseDriverDto driver = new DatabaseDriverDto();
    // New drivers start from the base name "User Defined", adjusted against the names already in
    // the list.
    driver.setName(adjustName("User Defined"));
    driver.setModified(true);
    insertSorted(driver);
    this.driverList.setSelectedValue(driver, true);
    this.driverDetailsPanel.setDriver(driver);
    if (this.splitter.getSecondComponent() == this.selectDriverPanel) {
      this.splitter.setSecondComponent(this.driverDetailsPanel);
    }
  }

  public void updateDriver(DatabaseDriverDto driver) {
    this.modelUpdate = true;
    driver.setName(driver.getName());
    driver.setModified(true);
    SortedListModel<DatabaseDriverDto> model = (SortedListModel) this.driverList.getModel();
    // Re-adding all items re-sorts the model after a name change. The selection is then restored
    // by the driver's new index, with modelUpdate keeping the listener from showing the hint panel
    // meanwhile.
    model.setAll(model.getItems());
    int newIndex = model.indexOf(driver);
    if (newIndex != -1) {
      this.driverList.setSelectedIndex(newIndex);
      this.driverList.ensureIndexIsVisible(newIndex);
    }
    this.modelUpdate = false;
  }

  private void insertSorted(DatabaseDriverDto dto) {
    SortedListModel<DatabaseDriverDto> model = (SortedListModel) this.driverList.getModel();
    // SortedListModel.add places the DTO by the name comparator, so no index is needed.
    model.add(dto);
  }

  public DriverDetailsPanel getDriverDetailsPanel() {
    return this.driverDetailsPanel;
  }
}
