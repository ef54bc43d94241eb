/*
 * Edits a data source's JDBC connection: a URL field kept in two-way sync with host, port and
 * database fields, a DBMS type combo box and a clickable driver label. Typing in the URL runs
 * refreshConnectionFields. It passes the URL to registered consumers, then queues two UI-thread
 * tasks: one strips credentials and parameters from the URL, and updateFields parses it back into
 * the fields. Editing a field runs refreshUrl instead, which rebuilds the URL from the fields and
 * the selected type. Each write detaches the listener that would react to it, so an update does
 * not bounce back. Nothing reaches the data source until apply copies URL, driver and type into
 * its config.
 */
package com.obriro.database.toolWindow.panels;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.toolWindow.ConnectionDetailsDialog;
import com.obriro.database.toolWindow.DatabaseDriverDialog;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.tabs.DriverPropertiesPanel;
import com.obriro.database.toolWindow.tabs.ValidatedPanel;
import com.obriro.database.toolWindow.utils.DatabaseUrlParser;
import com.obriro.database.toolWindow.utils.JdbcUrl;
import com.obriro.database.toolWindow.utils.JdbcUrlParser;
import com.obriro.database.util.ui.Borders;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;
import com.intellij.xml.util.XmlStringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ConnectionPanel extends JBPanel implements ValidatedPanel {
/**
 * Driver stored in the config when the panel opened; getDriver re-reads it from
 * DatabaseDriverManager by id unless the user picked another one.
 */
protected DatabaseDriver driver;

  /**
   * Set only when the driver dialog closes with OK, and from then on it takes precedence in
   * getDriver and apply.
   */
  private DatabaseDriver selectedDriver = null;
  
  private DriverPropertiesPanel driverPropertiesPanel;

  protected final JBTextField connectionUrl;

  private JTextField hostField;

  private JTextField portField;

  private JTextField databaseField;

  private ComboBox<Dbms> dbTypesComboBox;

  private DocumentListener urlChangesListener;

  private DocumentListener connectionChangesListener;

  private ItemListener dbTypesComboBoxListener;

  private JLabel dbmsWarningLabel;

  private JLabel driverWarningLabel;

  /**
   * Captured at construction so getChanges can tell whether the URL or type was edited.
   */
  private String originalUrl;

  private Dbms originalDbType;

  protected GigaDataSource dataSource;

  protected DatabaseUrlParser databaseUrlParser;

  /**
   * True only until the first updateFields run, which therefore leaves the constructor's combo
   * selection alone.
   */
  private boolean initialDbTypeSetup = true;

  public ConnectionPanel(GigaDataSource dataSource, Project project, DriverPropertiesPanel driverPropertiesPanel, @NotNull ConnectionDetailsDialog dialog) {
    this.dataSource = dataSource;
    this.originalUrl = dataSource.getConnectionConfig().getUrl();
    this.originalDbType = dataSource.getDbType();
    this.databaseUrlParser = new JdbcUrlParser();

    String url = this.dataSource.getConnectionConfig().getUrl();
    Dbms dbType = this.dataSource.getDbType();

    // Precondition: the data source's config must be a BasicConnectionConfig, otherwise the cast
    // throws ClassCastException.
    BasicConnectionConfig config = (BasicConnectionConfig) this.dataSource.getConnectionConfig();
    DatabaseDriver driver = config.getDriver();

    this.driver = driver;
    this.driverPropertiesPanel = driverPropertiesPanel;

    this.connectionUrl = new JBTextField(url);
    // The border captured here is put back on the next typed key, clearing the error border that
    // focusOnEmptyField sets.
    Border defaultBorder = this.connectionUrl.getBorder();
    this.connectionUrl.addKeyListener(new KeyAdapter() {
          public void keyTyped(KeyEvent e) {
            ConnectionPanel.this.connectionUrl.setBorder(defaultBorder);
          }
        });

    JLabel currentDriverName = prepareDriverLabel(dbType, project);

    this.portField = new JTextField();
    this.hostField = new JTextField();
    this.databaseField = new JTextField();

    this.dbmsWarningLabel = new JLabel(AllIcons.General.Warning);
    this.dbmsWarningLabel.setToolTipText(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.dbtype.conflict", new Object[0]));
    this.driverWarningLabel = new JLabel(AllIcons.General.Warning);
    this.driverWarningLabel.setToolTipText(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.missed.settings", new Object[0]));

    // Field initializers have already run, so externalUrlChangeListeners exists here but is empty.
    // The parse is queued, so the fields are filled from the initial URL only after the
    // constructor returns.
    refreshConnectionFields();

    // URL edits re-parse into the fields. changedUpdate is empty because attribute changes do not
    // alter plain text.
    this.urlChangesListener = new DocumentListener() {
          public void changedUpdate(DocumentEvent e) {}

          public void removeUpdate(DocumentEvent e) {
            ConnectionPanel.this.refreshConnectionFields();
          }

          public void insertUpdate(DocumentEvent e) {
            ConnectionPanel.this.refreshConnectionFields();
          }
        };

    this.connectionChangesListener = new DocumentListener() {
          public void changedUpdate(DocumentEvent e) {}

          public void removeUpdate(DocumentEvent e) {
            ConnectionPanel.this.refreshUrl();
          }

          public void insertUpdate(DocumentEvent e) {
            ConnectionPanel.this.refreshUrl();
          }
        };

    this.connectionUrl.getDocument().addDocumentListener(this.urlChangesListener);

    this.portField.getDocument().addDocumentListener(this.connectionChangesListener);
    this.hostField.getDocument().addDocumentListener(this.connectionChangesListener);
    this.databaseField.getDocument().addDocumentListener(this.connectionChangesListener);

    this.dbTypesComboBox = new ComboBox<>(getSupportedDbTypes().toArray(size -> new Dbms[size]));
    // With one supported type there is nothing to choose, so the box is disabled.
    this.dbTypesComboBox.setEnabled((this.dbTypesComboBox.getModel().getSize() > 1));
    this.dbTypesComboBox.setSwingPopup(false);
    this.dbTypesComboBox.setRenderer(new DefaultListCellRenderer() {
          public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof Dbms) {
              Dbms item = (Dbms)value;
              setIcon(item.getIcon());
              setText(item.getDisplayName());
            }
            return this;
          }
        });


    this.dbTypesComboBox.addItemListener(this.dbTypesComboBoxListener);

    // Selects the data source's type if it is in the supported list, otherwise UNKNOWN.
    this.dbTypesComboBox.setSelectedItem(getSupportedDbTypes().stream()
            .filter((p -> (p == dbType)))
            .findAny()
            .orElse(Dbms.UNKNOWN));

    // Acts only on selection events (1 is ItemEvent.SELECTED), not on the deselection a change
    // also fires. updateFields removes and re-adds this listener on each run, so it is attached
    // once the first queued refresh has run. The DBMS warning shows when a picked driver's type
    // differs from the newly selected type.
    this.dbTypesComboBoxListener = (e -> {
      if (e.getStateChange() == 1) {
        refreshUrl();
        Dbms dbmsFromComboBox = (Dbms)this.dbTypesComboBox.getSelectedItem();
        this.dbmsWarningLabel.setVisible(
                this.selectedDriver != null && differentDbms(dbmsFromComboBox, Dbms.fromString(this.selectedDriver.getDbType())));
        dialog.onDbmsTypeChange((Dbms)e.getItem());
      }
    });
    JLabel dialectLabel = new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.dbtype", new Object[0]));
    dialectLabel.setLabelFor(this.dbTypesComboBox);
    JLabel driverLabel = new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver", new Object[0]));
    JLabel hostLabel = new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.host", new Object[0]));
    hostLabel.setLabelFor(this.hostField);
    JLabel portLabel = new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.port", new Object[0]));
    portLabel.setLabelFor(this.portField);
    JLabel urlLabel = new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.fromUrl", new Object[0]));
    urlLabel.setLabelFor(this.connectionUrl);

    setBorder(null);
    // Five columns: label, growing field, then three right-aligned columns for the port or driver
    // label, its value and the driver warning. Row 0 holds type and driver, row 1 host and port,
    // row 2 database and row 3 URL.
    setLayout(new MigLayout("insets 0", "[left][grow, left][right][right][right]"));

    JPanel dbTypePanel = new JPanel(new MigLayout("insets 5"));

    dbTypePanel.add(this.dbTypesComboBox);
    dbTypePanel.add(this.dbmsWarningLabel);
    add(UiUtils.setLabelSize(dialectLabel), "cell 0 0");
    add(dbTypePanel, "cell 1 0");


    // Hidden until refreshDbmsWarning or a selection finds a mismatch.
    this.dbmsWarningLabel.setVisible(false);

    setDriverWarningVisibility(driver);

    add(UiUtils.setLabelSize(driverLabel), "cell 2 0, gapleft 50");
    add(currentDriverName, "cell 3 0, align right");

    add(this.driverWarningLabel, "cell 4 0, align right");
    add(UiUtils.setLabelSize(hostLabel), "cell 0 1");
    add(this.hostField, "cell 1 1, growx");
    add(UiUtils.setLabelSize(portLabel), "cell 2 1, gapleft 50");
    this.portField.setColumns(10);
    add(this.portField, "cell 3 1, span 2, align right");

    // Overridable hook that fills row 2, between host/port and the URL.
    addDatabaseComponent();

    add(UiUtils.setLabelSize(urlLabel), "cell 0 3");
    add(this.connectionUrl, "cell 1 3, span 4, growx");
  }


  /**
   * A driver that is not ready gets the missed-settings tooltip even if its DBMS also has
   * restricted support, because that check comes first. A null driver hides the icon.
   */
  private void setDriverWarningVisibility(DatabaseDriver driver) {
    if (driver != null) {
      String toolTip = null;
      if (!driver.isReady()) {
        toolTip = DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.missed.settings", new Object[0]);
      } else if (!DbmsSupport.isSupported(Dbms.fromString(driver.getDbType()))) {
        toolTip = DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.dbType.restricted.support", new Object[0]);
      }
      this.driverWarningLabel.setToolTipText(toolTip);
      this.driverWarningLabel.setVisible((toolTip != null));
    } else {
      this.driverWarningLabel.setVisible(false);
    }
  }

  /**
   * Builds the driver name as a link-styled label whose click opens DatabaseDriverDialog. The
   * dialog gets the current driver and the combo's type, falling back to the constructor's dbType
   * if nothing is selected. OK updates selectedDriver, the label, the driver properties panel and
   * both warnings.
   */
  protected JLabel prepareDriverLabel(Dbms dbType, Project project) {
    JLabel currentDriverName = new JLabel(getWrappedDriverName(this.driver));

    currentDriverName.setForeground(Color.BLUE);
    // 12 is Cursor.HAND_CURSOR, so the label looks clickable.
    currentDriverName.setCursor(Cursor.getPredefinedCursor(12));

    currentDriverName.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e) {
        // dbTypesComboBox is still null while this label is built in the constructor, but it
        // exists by the time any click happens.
        Dbms currentDbType = (Dbms)ConnectionPanel.this.dbTypesComboBox.getSelectedItem();
        if (currentDbType == null)
          currentDbType = dbType;
        DatabaseDriverDialog driverDialog = new DatabaseDriverDialog(project, ConnectionPanel.this.getDriver(), currentDbType);
        driverDialog.show();

        if (driverDialog.isOK()) {
          // OK with no selection sets selectedDriver to null, so the label shows the not-selected
          // text while getDriver falls back to the original driver.
          ConnectionPanel.this.selectedDriver = driverDialog.getSelectedDriver();
          currentDriverName.setText(ConnectionPanel.getWrappedDriverName(ConnectionPanel.this.selectedDriver));

          if (ConnectionPanel.this.selectedDriver != null) {
            ConnectionPanel.this.driverPropertiesPanel.updateDriverProperties(ConnectionPanel.this.selectedDriver,
              ConnectionPanel.this.connectionUrl.getText());
          }

          // Warns if the picked driver's type, or the Dbms that fromString derives from the whole
          // URL text, differs from the combo type. differentDbms ignores UNKNOWN on either side.
          ConnectionPanel.this.dbmsWarningLabel.setVisible(
              (ConnectionPanel.this.selectedDriver != null &&
              ConnectionPanel.this.differentDbms(currentDbType, Dbms.fromString(ConnectionPanel.this.selectedDriver.getDbType()))) || 
              ConnectionPanel.this.differentDbms(currentDbType, Dbms.fromString(ConnectionPanel.this.connectionUrl.getText())));

          ConnectionPanel.this.setDriverWarningVisibility(ConnectionPanel.this.selectedDriver);
        }
      }
    });

    return currentDriverName;
  }
  
  protected void addDatabaseComponent() {
    JLabel databaseLabel = new JLabel(DatabaseDynamicBundle.INSTANCE
      .getMessage("database.datasource.database", new Object[0]));
    databaseLabel.setLabelFor(this.databaseField);
    add(UiUtils.setLabelSize(databaseLabel), "cell 0 2");
    add(this.databaseField, "cell 1 2, span 4, growx");
  }
  
  /**
   * Overridable source of the combo box items.
   */
  protected List<Dbms> getSupportedDbTypes() {
    return DbmsSupport.getSupportedJdbcDbTypes();
  }
  
  /**
   * Escapes the name so characters such as < or & stay literal inside the HTML. A null driver or
   * an empty name gets the localized not-selected message instead.
   */
  private static String getWrappedDriverName(DatabaseDriver driver) {
    String driverName = (driver != null && !StringUtils.isEmpty(driver.getName())) ? driver.getName() : DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.not.selected", new Object[0]);
    return String.join("", new CharSequence[] { "<html>", "<a href=''>",
      
      XmlStringUtil.escapeString(driverName), "</span>", "</a>", "</html>" });
  }

  /**
   * Acts only when the URL is empty, marking it with the error border and moving focus to it.
   */
  public void focusOnEmptyField() {
    if (StringUtils.isEmpty(this.connectionUrl.getText())) {
      this.connectionUrl.setBorder(Borders.errorBorder);
      this.connectionUrl.requestFocusInWindow();
    }
  }





  /**
   * Runs on every URL insert or remove. Consumers receive the cutNetwork form synchronously,
   * before the queued cleanup and parse run.
   */
  protected void refreshConnectionFields() {

    String preparedUrl = this.databaseUrlParser.cutNetwork(this.connectionUrl.getText());
    for (Consumer<String> consumer : this.externalUrlChangeListeners) {
      consumer.accept(preparedUrl);
    }

    // remove credentials and params from connectionUrl
    ApplicationManager.getApplication().invokeLater(() -> {
      // setText fires remove and insert events, so urlChangesListener is detached around it to
      // keep the rewrite from re-entering this method.
      this.connectionUrl.getDocument().removeDocumentListener(this.urlChangesListener);
      
      this.connectionUrl.setText(this.databaseUrlParser.removeCredsAndParams(this.connectionUrl.getText()));
      
      this.connectionUrl.getDocument().addDocumentListener(this.urlChangesListener);
    });

    
    // ModalityState.any() lets the parse run even while a modal dialog is open.
    ApplicationManager.getApplication().invokeLater(this::updateFields, 
      ModalityState.any());
  }



  /**
   * A URL the parser cannot split yields a null JdbcUrl, which empties all three fields; the
   * subprotocol then comes from getSubprotocol on the raw text. Returns the parsed info, possibly
   * null.
   */
  protected JdbcUrl updateFields() {
    JdbcUrl urlInfo = this.databaseUrlParser.parseJdbcUrl(this.connectionUrl.getText());
    // Without detaching, each setText below would trigger refreshUrl and rewrite the URL being
    // parsed. The item listener is detached so a programmatic selection does not call the dialog.
    this.hostField.getDocument().removeDocumentListener(this.connectionChangesListener);
    this.portField.getDocument().removeDocumentListener(this.connectionChangesListener);
    this.databaseField.getDocument().removeDocumentListener(this.connectionChangesListener);
    this.dbTypesComboBox.removeItemListener(this.dbTypesComboBoxListener);
    
    this.hostField.setText((urlInfo != null) ? urlInfo.getHost() : "");
    this.portField.setText((urlInfo != null) ? urlInfo.getPort() : "");
    this.databaseField.setText((urlInfo != null) ? urlInfo.getDatabase() : "");
    
    String extractedSubprotocol = (urlInfo != null) ? urlInfo.getSubprotocol() : this.databaseUrlParser.getSubprotocol(this.connectionUrl.getText());
    
    if (!this.initialDbTypeSetup) {
      
      Dbms selectedDbType = (Dbms)this.dbTypesComboBox.getSelectedItem();
      // An explicit choice wins; only UNKNOWN is replaced by the type from the URL. For example,
      // UNKNOWN plus a URL whose subprotocol maps to a supported type selects that type, while an
      // unsupported result stays UNKNOWN.
      Dbms fixedDbType = (selectedDbType == Dbms.UNKNOWN) ? Dbms.fromString(extractedSubprotocol) : selectedDbType;

      
      this.dbTypesComboBox.setSelectedItem(
          DbmsSupport.getSupportedDbTypes().stream()
            .filter(dbms -> (dbms == fixedDbType))
            .findAny()
            .orElse(Dbms.UNKNOWN));
    } 
    
    this.initialDbTypeSetup = false;
    
    refreshDbmsWarning(extractedSubprotocol);
    
    this.hostField.getDocument().addDocumentListener(this.connectionChangesListener);
    this.portField.getDocument().addDocumentListener(this.connectionChangesListener);
    this.databaseField.getDocument().addDocumentListener(this.connectionChangesListener);
    
    this.dbTypesComboBox.addItemListener(this.dbTypesComboBoxListener);
    
    // Fields are editable only when the URL is empty or parseable, since refreshUrl cannot rebuild
    // any other URL from them.
    boolean enabled = standardUrl();
    this.hostField.setEnabled(enabled);
    this.portField.setEnabled(enabled);
    this.databaseField.setEnabled(enabled);
    
    return urlInfo;
  }
  
  /**
   * Shows the warning when the URL's subprotocol and the selected type are both known and differ.
   */
  private void refreshDbmsWarning(String extractedSubprotocol) {
    Dbms dbmsFromUrl = Dbms.fromString(extractedSubprotocol);
    Dbms dbmsFromComboBox = (Dbms)this.dbTypesComboBox.getSelectedItem();
    this.dbmsWarningLabel.setVisible(differentDbms(dbmsFromUrl, dbmsFromComboBox));
  }
  
  /**
   * Queued on the UI thread with any modality. A standard URL is rebuilt from its current text,
   * the fields and the type. Any other URL is left as typed and only the warning is refreshed.
   */
  private void refreshUrl() {
    ApplicationManager.getApplication().invokeLater(() -> {
          if (standardUrl()) {
            this.connectionUrl.getDocument().removeDocumentListener(this.urlChangesListener);

            String url = this.databaseUrlParser.buildUrl(this.connectionUrl.getText(),
                    this.hostField.getText(), this.portField.getText(), this.databaseField.getText(),
                    (Dbms)this.dbTypesComboBox.getSelectedItem());

            this.connectionUrl.setText(url);
            this.connectionUrl.getDocument().addDocumentListener(this.urlChangesListener);
          } else {
            refreshDbmsWarning(this.databaseUrlParser.getSubprotocol(this.connectionUrl.getText()));
          }
        }, ModalityState.any());
  }
  
  /**
   * An empty URL counts as standard, so a blank URL can be built up from the fields.
   */
  private boolean standardUrl() {
    return (StringUtils.isEmpty(this.connectionUrl.getText()) || this.databaseUrlParser
      .parseJdbcUrl(this.connectionUrl.getText()) != null);
  }

  
  public JBTextField getUrl() {
    return this.connectionUrl;
  }
  
  public JTextField getHostField() {
    return this.hostField;
  }
  
  public JTextField getPortField() {
    return this.portField;
  }
  
  public JTextField getDatabaseField() {
    return this.databaseField;
  }
  
  public Dbms getDbType() {
    return (Dbms)this.dbTypesComboBox.getSelectedItem();
  }

  /**
   * Order: driver picked in the dialog, then the current registered driver with the original's id,
   * then the original itself. Returns null when none was ever set.
   */
  public DatabaseDriver getDriver() {
    if (this.selectedDriver != null) {
      return this.selectedDriver;
    }
    return (this.driver != null) ? DatabaseDriverManager.getInstance().getDriver(this.driver.getId()).orElse(this.driver) : null;
  }

  /**
   * True when the URL field is empty.
   */
  public boolean urlDismissed() {
    return StringUtils.isEmpty(this.connectionUrl.getText());
  }

  public boolean isValidUrl() {
    return this.databaseUrlParser.isValidCommonUrl(this.connectionUrl.getText());
  }
  
  /**
   * Compares subprotocol names, and is false when either side is UNKNOWN. For example, UNKNOWN
   * against any type is false, but two known types with different subprotocol names are true.
   */
  private boolean differentDbms(Dbms dbms1, Dbms dbms2) {
    return (dbms1 != Dbms.UNKNOWN && dbms2 != Dbms.UNKNOWN && !dbms1.getSubprotocolName()
      .equals(dbms2.getSubprotocolName()));
  }
  
  public ComboBox<Dbms> getDbTypesComboBox() {
    return this.dbTypesComboBox;
  }

  /**
   * No checks, so this panel never blocks validation.
   */
  public List<ValidationInfo> doValidate() {
    return List.of();
  }

  /**
   * Writes the URL text, getDriver's result and the selected type into the data source.
   */
  public void apply() {
    BasicConnectionConfig dataSourceConfig =
      (BasicConnectionConfig)this.dataSource.getConnectionConfig();
    
    dataSourceConfig.setUrl(getUrl().getText());
    dataSourceConfig.setDriver(getDriver());
    this.dataSource.setDbType(getDbType());
  }

  public void dispose() {}

  /**
   * Compares the URL null-safely against originalUrl and the type by identity against
   * originalDbType. A driver change alone yields an empty set.
   */
  public Set<DataSourceChangeInfo.Change> getChanges() {
    Set<DataSourceChangeInfo.Change> changes = EnumSet.noneOf(DataSourceChangeInfo.Change.class);
    if (!StringUtils.equals(this.originalUrl, getUrl().getText())) {
      changes.add(DataSourceChangeInfo.Change.URL);
    }
    if (this.originalDbType != getDbType()) {
      changes.add(DataSourceChangeInfo.Change.DB_TYPE);
    }
    return changes;
  }

  /**
   * Consumers receive the cutNetwork form of the URL on each URL edit.
   */
  private List<Consumer<String>> externalUrlChangeListeners = new ArrayList<>();

  /**
   * Appends without deduplication, so the same consumer registered twice is called twice, in
   * registration order.
   */
  public void registerUrlChangeListener(Consumer<String> listener) {
    this.externalUrlChangeListeners.add(listener);
  }
}
