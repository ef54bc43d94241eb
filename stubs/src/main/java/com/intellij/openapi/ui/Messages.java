// Stand-in for com.intellij.openapi.ui.Messages: JOptionPane message boxes; a TestDialog answers them, and without a display (or in unit test mode) the message is logged and answered YES/OK.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import java.awt.GraphicsEnvironment;

public class Messages {
  public static final int YES = 0;
  public static final int OK = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  public static Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  public static Icon getErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }

  public static Icon getWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  public static Icon getInformationIcon() {
    return UIManager.getIcon("OptionPane.informationIcon");
  }

  private static int ask(String message, String title, String[] options, Icon icon, int type) {
    TestDialog test = TestDialogManager.getTestDialog();
    if (test != null) return test.show(message);
    if (GraphicsEnvironment.isHeadless() || Boolean.getBoolean("idea.is.unit.test")) {
      System.err.println("[" + title + "] " + message);
      return 0;
    }
    int r = JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, type, icon, options, options[0]);
    return r < 0 ? options.length - 1 : r;
  }

  public static void showMessageDialog(Project project, String message, String title, Icon icon) {
    ask(message, title, new String[]{"OK"}, icon, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void showMessageDialog(String message, String title, Icon icon) {
    showMessageDialog((Project) null, message, title, icon);
  }

  public static void showInfoMessage(Project project, String message, String title) {
    showMessageDialog(project, message, title, getInformationIcon());
  }

  public static void showWarningDialog(Project project, String message, String title) {
    ask(message, title, new String[]{"OK"}, getWarningIcon(), JOptionPane.WARNING_MESSAGE);
  }

  public static void showWarningDialog(String message, String title) {
    showWarningDialog((Project) null, message, title);
  }

  public static void showErrorDialog(Project project, String message, String title) {
    ask(message, title, new String[]{"OK"}, getErrorIcon(), JOptionPane.ERROR_MESSAGE);
  }

  public static void showErrorDialog(String message, String title) {
    showErrorDialog((Project) null, message, title);
  }

  public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
    return ask(message, title, new String[]{"Yes", "No"}, icon, JOptionPane.QUESTION_MESSAGE);
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    return showYesNoDialog(null, message, title, icon);
  }

  public static int showOkCancelDialog(Project project, String message, String title, String okText, String cancelText, Icon icon) {
    return ask(message, title, new String[]{okText, cancelText}, icon, JOptionPane.QUESTION_MESSAGE) == 0 ? OK : CANCEL;
  }

  public static int showDialog(Project project, String message, String title, String[] options, int defaultIndex, Icon icon) {
    return ask(message, title, options, icon, JOptionPane.PLAIN_MESSAGE);
  }

  public static int showYesNoCancelDialog(Project project, String message, String title, Icon icon) {
    return ask(message, title, new String[]{"Yes", "No", "Cancel"}, icon, JOptionPane.QUESTION_MESSAGE);
  }
}
