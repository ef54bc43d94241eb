/*
 * Builds a settings form with five pattern fields for date, date-time, date-time with zone, time,
 * and time with zone. Each field starts from the pattern stored in the settings object and has a
 * Test button and a Reset button beside it. Test passes the field's text to DataSourceUtil to get
 * a sample, shows an info or error dialog, and sets or clears that field's inline error mark.
 * doValidate checks all five fields and returns the failures. apply writes the patterns back to
 * the settings only when doValidate finds none.
 */
package com.obriro.database.dataaccess.ui;

import com.obriro.database.dataaccess.DataFormatSettings;
import com.obriro.database.util.DataSourceUtil;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import java.awt.FlowLayout;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * The SETTINGS type parameter lets callers get their own settings subtype back from getSettings
 * without a cast.
 */
public class DataFormatsPanel<SETTINGS extends DataFormatSettings> {
  private static final DatabaseDynamicBundle BUNDLE = DatabaseDynamicBundle.INSTANCE;
  private final Project project;
  private final SETTINGS settings;

  /**
   * Parent for every ComponentValidator created below, so all five validators are released when
   * this disposable is disposed.
   */
  private final Disposable disposable;
  private final JPanel defaultsPanel;

  /**
   * Each pattern field is paired with the validator installed on it. updateInfo with a
   * ValidationInfo shows an error on the field, and updateInfo(null) clears it.
   */
  private JBTextField dateTimePattern;
  private ComponentValidator dateTimeComponentValidator;
  private JBTextField dateTimeTzPattern;
  private ComponentValidator dateTimeTzComponentValidator;

  private JBTextField datePattern;
  private ComponentValidator dateComponentValidator;

  private JBTextField timePattern;
  private ComponentValidator timeComponentValidator;

  private JBTextField timeTzPattern;
  private ComponentValidator timeTzComponentValidator;

  /**
   * Instance field initializers run before the constructor body, so these labels are already
   * resolved when the constructor calls the create methods that use them.
   */
  private final String TEST_STRING = BUNDLE.getMessage("button.test");
  private final String RESET_STRING = BUNDLE.getMessage("button.reset");

  private final String DATE_STRING = BUNDLE.getMessage("database.datasource.formats.date");
  private final String DATE_TIME_STRING = BUNDLE.getMessage("database.datasource.formats.dateTime");
  private final String DATE_TIME_TZ_STRING = BUNDLE.getMessage("database.datasource.formats.dateTimeWithTZ");
  private final String TIME_STRING = BUNDLE.getMessage("database.datasource.formats.time");
  private final String TIME_TZ_STRING = BUNDLE.getMessage("database.datasource.formats.timeWithTZ");

  /**
   * Used both as the error dialog title and as the inline validation text on a failing field.
   */
  private final String WRONG_TITLTE_STRING = BUNDLE.getMessage("database.datasource.formats.wrong.title");

  /**
   * Each create method assigns one text field and its validator as a side effect. Construction
   * must finish before doValidate, apply or testPattern can use those fields. Creation order does
   * not matter, because each row is independent. The form's row order is set separately by the
   * FormBuilder chain.
   */
  public DataFormatsPanel(@NotNull Project project, @NotNull Disposable disposable, @NotNull SETTINGS settings) {
    this.project = project;
    this.disposable = disposable;
    this.settings = settings;

    var dataTimePatterPanel = createDataTimePatternPanel();
    var dataTimeTzPatterPanel = createDataTimeTzPatternPanel();

    var datePatterPanel = createDatePatternPanel();

    var timePatterPanel = createTimePatternPanel();
    var timeTzPatterPanel = createTimeTzPatternPanel();

    // Rows appear in the order date, date-time, date-time with zone, time, time with zone. The
    // last filler label takes the remaining vertical space, so the rows stay at the top.
    defaultsPanel = FormBuilder.createFormBuilder()
      .addLabeledComponent(DATE_STRING, datePatterPanel, 0)
      .addLabeledComponent(DATE_TIME_STRING, dataTimePatterPanel, 0)
      .addLabeledComponent(DATE_TIME_TZ_STRING, dataTimeTzPatterPanel, 0)
      .addLabeledComponent(TIME_STRING, timePatterPanel, 0)
      .addLabeledComponent(TIME_TZ_STRING, timeTzPatterPanel, 0)
      .addComponentFillVertically(new JBLabel(" "), 0)
      .getPanel();
    defaultsPanel.setBorder(null);
  }

  public JPanel getPanel() {
    return defaultsPanel;
  }

  /**
   * Builds the time row: a 21-column field set to the stored time pattern, a Test button that
   * checks it as LocalTime, and a Reset button.
   */
  private JPanel createTimePatternPanel() {
    timePattern = new JBTextField();
    timePattern.setColumns(21);
    timeComponentValidator = new ComponentValidator(disposable).installOn(timePattern);
    timePattern.setText(settings.getTimePattern());

    JButton testPattern = new JButton(TEST_STRING);
    // The field text is read when the button is clicked, so Test checks whatever the user has
    // typed, not the initial value.
    testPattern.addActionListener(e -> testPattern(timePattern.getText(), LocalTime.class));

    JButton resetDataPattern = new JButton(RESET_STRING);
    // Reset changes only the field, not the settings; the default reaches the settings only
    // through apply. It also clears any mark left by an earlier Test or doValidate, without
    // checking the default pattern.
    resetDataPattern.addActionListener(e -> {
      timePattern.setText(settings.getDefaultTimePattern());
      timeComponentValidator.updateInfo(null);
    });

    JPanel timePatternPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    timePatternPanel.add(timePattern);
    timePatternPanel.add(testPattern);
    timePatternPanel.add(resetDataPattern);
    timePatternPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    return timePatternPanel;
  }

  /**
   * Same layout as the time row, but it holds the time-with-zone pattern, which Test checks as
   * OffsetTime.
   */
  private JPanel createTimeTzPatternPanel() {
    timeTzPattern = new JBTextField();
    timeTzPattern.setColumns(21);
    timeTzComponentValidator = new ComponentValidator(disposable).installOn(timeTzPattern);
    timeTzPattern.setText(settings.getTimeTZPattern());

    JButton testPattern = new JButton(TEST_STRING);
    testPattern.addActionListener(e -> testPattern(timeTzPattern.getText(), OffsetTime.class));

    JButton resetDataPattern = new JButton(RESET_STRING);
    resetDataPattern.addActionListener(e -> {
      timeTzPattern.setText(settings.getDefaultTimeTZPattern());
      timeTzComponentValidator.updateInfo(null);
    });

    JPanel timePatternPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    timePatternPanel.add(timeTzPattern);
    timePatternPanel.add(testPattern);
    timePatternPanel.add(resetDataPattern);
    timePatternPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    return timePatternPanel;
  }

  /**
   * Date row, tested as LocalDate; reset restores the settings' default date pattern.
   */
  @NotNull
  private JPanel createDatePatternPanel() {
    datePattern = new JBTextField();
    datePattern.setColumns(21);
    dateComponentValidator = new ComponentValidator(disposable).installOn(datePattern);
    datePattern.setText(settings.getDatePattern());

    JButton testPattern = new JButton(TEST_STRING);
    testPattern.addActionListener(e -> testPattern(datePattern.getText(), LocalDate.class));

    JButton resetDataPattern = new JButton(RESET_STRING);
    resetDataPattern.addActionListener(e -> {
      datePattern.setText(settings.getDefaultDatePattern());
      dateComponentValidator.updateInfo(null);
    });

    JPanel datePatternPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    datePatternPanel.add(datePattern);
    datePatternPanel.add(testPattern);
    datePatternPanel.add(resetDataPattern);
    datePatternPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    return datePatternPanel;
  }

  /**
   * Date-time row, tested as LocalDateTime.
   */
  @NotNull
  private JPanel createDataTimePatternPanel() {
    dateTimePattern = new JBTextField();
    dateTimePattern.setColumns(21);
    dateTimeComponentValidator = new ComponentValidator(disposable).installOn(dateTimePattern);
    dateTimePattern.setText(settings.getDateTimePattern());

    JButton testDataPattern = new JButton(TEST_STRING);
    testDataPattern.addActionListener(e -> testPattern(dateTimePattern.getText(), LocalDateTime.class));

    JButton resetDataPattern = new JButton(RESET_STRING);
    resetDataPattern.addActionListener(e -> {
      dateTimePattern.setText(settings.getDefaultDateTimePattern());
      dateTimeComponentValidator.updateInfo(null);
    });

    JPanel dataTimePatternPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    dataTimePatternPanel.add(dateTimePattern);
    dataTimePatternPanel.add(testDataPattern);
    dataTimePatternPanel.add(resetDataPattern);
    dataTimePatternPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    return dataTimePatternPanel;
  }

  /**
   * Date-time-with-zone row, tested as OffsetDateTime.
   */
  @NotNull
  private JPanel createDataTimeTzPatternPanel() {
    dateTimeTzPattern = new JBTextField();
    dateTimeTzPattern.setColumns(21);
    dateTimeTzComponentValidator = new ComponentValidator(disposable).installOn(dateTimeTzPattern);
    dateTimeTzPattern.setText(settings.getDateTimeTZPattern());

    JButton testDataPattern = new JButton(TEST_STRING);
    testDataPattern.addActionListener(e -> testPattern(dateTimeTzPattern.getText(), OffsetDateTime.class));

    JButton resetDataPattern = new JButton(RESET_STRING);
    resetDataPattern.addActionListener(e -> {
      dateTimeTzPattern.setText(settings.getDefaultDateTimeTZPattern());
      dateTimeTzComponentValidator.updateInfo(null);
    });

    JPanel dataTimePatternPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    dataTimePatternPanel.add(dateTimeTzPattern);
    dataTimePatternPanel.add(testDataPattern);
    dataTimePatternPanel.add(resetDataPattern);
    dataTimePatternPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    return dataTimePatternPanel;
  }

  /**
   * A null sample from DataSourceUtil counts as a failure, and any non-null sample as a success.
   * The temporal class then selects which label goes in the dialog and which validator is updated.
   * For example, Test on the time row passes LocalTime.class. With a sample, it shows an info
   * dialog titled with TIME_STRING that includes the sample and clears timeComponentValidator.
   * With null, it shows the error dialog and marks timePattern. A class other than these five
   * shows nothing.
   */
  private void testPattern(String pattern, Class<?> temporalClass) {
    String sample = DataSourceUtil.getTemporalPatternSample(pattern, temporalClass);
    if (sample != null) {
      // The classes are compared by identity, so only these exact classes match; the checks are
      // independent ifs, but at most one can match.
      if (temporalClass == LocalDateTime.class) {
        String title = BUNDLE.getMessage("database.datasource.formats.correct.title", DATE_TIME_STRING);
        DialogUtil.showInfoDialog(project,
                                  title,
                                  BUNDLE.getMessage("database.datasource.formats.correct.nowIs", sample));
        dateTimeComponentValidator.updateInfo(null);
      }
      if (temporalClass == OffsetDateTime.class) {
        String title = BUNDLE.getMessage("database.datasource.formats.correct.title", DATE_TIME_TZ_STRING);
        DialogUtil.showInfoDialog(project,
                                  title,
                                  BUNDLE.getMessage("database.datasource.formats.correct.nowIs", sample));
        dateTimeTzComponentValidator.updateInfo(null);
      }
      if (temporalClass == LocalDate.class) {
        String title = BUNDLE.getMessage("database.datasource.formats.correct.title", DATE_STRING);
        DialogUtil.showInfoDialog(project,
                                  title,
                                  BUNDLE.getMessage("database.datasource.formats.correct.nowIs", sample));
        dateComponentValidator.updateInfo(null);
      }
      if (temporalClass == LocalTime.class) {
        String title = BUNDLE.getMessage("database.datasource.formats.correct.title", TIME_STRING);
        DialogUtil.showInfoDialog(project,
                                  title,
                                  BUNDLE.getMessage("database.datasource.formats.correct.nowIs", sample));
        timeComponentValidator.updateInfo(null);
      }
      if (temporalClass == OffsetTime.class) {
        String title = BUNDLE.getMessage("database.datasource.formats.correct.title", TIME_TZ_STRING);
        DialogUtil.showInfoDialog(project,
                                  title,
                                  BUNDLE.getMessage("database.datasource.formats.correct.nowIs", sample));
        timeTzComponentValidator.updateInfo(null);
      }
    }
    else {
      // In the failure branch, the error dialog and the inline mark are both set, so the field
      // stays flagged after the dialog closes until a later Test, Reset or doValidate clears it.
      if (temporalClass == LocalDateTime.class) {
        String wrongMessage = BUNDLE.getMessage("database.datasource.formats.wrong.wrongMessage", DATE_TIME_STRING);
        DialogUtil.showErrorDialog(project, WRONG_TITLTE_STRING, wrongMessage);
        // The ValidationInfo names the text field, which is where the validator shows the message.
        dateTimeComponentValidator.updateInfo(new ValidationInfo(WRONG_TITLTE_STRING, dateTimePattern));
      }
      if (temporalClass == OffsetDateTime.class) {
        String wrongMessage = BUNDLE.getMessage("database.datasource.formats.wrong.wrongMessage", DATE_TIME_TZ_STRING);
        DialogUtil.showErrorDialog(project, WRONG_TITLTE_STRING, wrongMessage);
        dateTimeTzComponentValidator.updateInfo(new ValidationInfo(WRONG_TITLTE_STRING, dateTimeTzPattern));
      }
      if (temporalClass == LocalDate.class) {
        String wrongMessage = BUNDLE.getMessage("database.datasource.formats.wrong.wrongMessage", DATE_STRING);
        DialogUtil.showErrorDialog(project, WRONG_TITLTE_STRING, wrongMessage);
        dateComponentValidator.updateInfo(new ValidationInfo(WRONG_TITLTE_STRING, datePattern));
      }
      if (temporalClass == LocalTime.class) {
        String wrongMessage = BUNDLE.getMessage("database.datasource.formats.wrong.wrongMessage", TIME_STRING);
        DialogUtil.showErrorDialog(project, WRONG_TITLTE_STRING, wrongMessage);
        timeComponentValidator.updateInfo(new ValidationInfo(WRONG_TITLTE_STRING, timePattern));
      }
      if (temporalClass == OffsetTime.class) {
        String wrongMessage = BUNDLE.getMessage("database.datasource.formats.wrong.wrongMessage", TIME_TZ_STRING);
        DialogUtil.showErrorDialog(project, WRONG_TITLTE_STRING, wrongMessage);
        timeTzComponentValidator.updateInfo(new ValidationInfo(WRONG_TITLTE_STRING, timeTzPattern));
      }
    }
  }

  /**
   * Checks every field instead of stopping at the first failure, so all wrong fields are marked at
   * once, and fields that now pass are cleared. It uses DataSourceUtil's per-type validity checks
   * rather than the sample that Test builds. The list order is date-time, date-time with zone,
   * date, time, time with zone. An empty list means all five passed.
   */
  public List<ValidationInfo> doValidate() {
    final List<ValidationInfo> infos = new ArrayList<>();

    var dateTime = dateTimePattern.getText();
    if (DataSourceUtil.isDateTimePatternValid(dateTime)) {
      dateTimeComponentValidator.updateInfo(null);
    }
    else {
      infos.add(new ValidationInfo(WRONG_TITLTE_STRING, dateTimePattern));
      // getLast returns the ValidationInfo added on the line above, so the list entry and the mark
      // shown on the field are the same object.
      dateTimeComponentValidator.updateInfo(infos.getLast());
    }

    var dateTimeTz = dateTimeTzPattern.getText();
    if (DataSourceUtil.isDateTimeTzPatternValid(dateTimeTz)) {
      dateTimeTzComponentValidator.updateInfo(null);
    }
    else {
      infos.add(new ValidationInfo(WRONG_TITLTE_STRING, dateTimeTzPattern));
      dateTimeTzComponentValidator.updateInfo(infos.getLast());
    }

    var date = datePattern.getText();
    if (DataSourceUtil.isDatePatternValid(date)) {
      dateComponentValidator.updateInfo(null);
    }
    else {
      infos.add(new ValidationInfo(WRONG_TITLTE_STRING, datePattern));
      dateComponentValidator.updateInfo(infos.getLast());
    }

    var time = timePattern.getText();
    if (DataSourceUtil.isTimePatternValid(time)) {
      timeComponentValidator.updateInfo(null);
    }
    else {
      infos.add(new ValidationInfo(WRONG_TITLTE_STRING, timePattern));
      timeComponentValidator.updateInfo(infos.getLast());
    }

    var timeTz = timeTzPattern.getText();
    if (DataSourceUtil.isTimeTzPatternValid(timeTz)) {
      timeTzComponentValidator.updateInfo(null);
    }
    else {
      infos.add(new ValidationInfo(WRONG_TITLTE_STRING, timeTzPattern));
      timeTzComponentValidator.updateInfo(infos.getLast());
    }
    return infos;
  }

  /**
   * Writes all or nothing: if any field fails, it returns without changing the settings and gives
   * the caller no signal, though the failing fields stay marked. Callers that need the messages
   * should call doValidate themselves.
   */
  public void apply() {
    List<ValidationInfo> infos = doValidate();
    if (!infos.isEmpty()) return;

    // Copies all five field texts into the settings object passed to the constructor, changing it
    // in place.
    settings.setDateTimePattern(dateTimePattern.getText());
    settings.setDateTimeTZPattern(dateTimeTzPattern.getText());
    settings.setDatePattern(datePattern.getText());
    settings.setTimePattern(timePattern.getText());
    settings.setTimeTZPattern(timeTzPattern.getText());
  }

  /**
   * Returns the same instance passed to the constructor, so it shows whatever apply last wrote.
   */
  public SETTINGS getSettings() {
    return settings;
  }
}
