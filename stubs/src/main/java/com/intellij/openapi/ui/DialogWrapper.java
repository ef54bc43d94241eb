// Stand-in for com.intellij.openapi.ui.DialogWrapper: builds its content in init(); show() (or an earlier getWindow()) makes the JDialog (or show() hands the dialog to a UiInterceptors hook).
// The dialog opens fitted to the screen; a validation message makes it taller by the message (and goes with it);
// after a refused OK the input is validated again while the dialog is open.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.UiInterceptors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  protected Action myOKAction;
  protected Action myCancelAction;
  private final Disposable myDisposable = Disposer.newDisposable(); // one per dialog (a plain lambda would be shared)
  private final Map<Action, JButton> buttons = new HashMap<>();
  private final JLabel errorLabel = new JLabel();
  private JPanel contentPanel;
  private JDialog dialog;
  private String title;
  private boolean modal = true;
  private boolean resizable = true;
  private Dimension size;
  private java.awt.Point location;
  private boolean undecorated;
  private int exitCode = CANCEL_EXIT_CODE;
  private boolean disposed;
  private Dimension sizeWithoutError;
  private javax.swing.Timer validation;

  protected DialogWrapper(boolean canBeParent) {
    createDefaultActions();
  }

  protected DialogWrapper(Project project) {
    this(true);
  }

  protected DialogWrapper(Project project, boolean canBeParent) {
    this(true);
  }

  protected abstract JComponent createCenterPanel();

  protected void createDefaultActions() {
    myOKAction = new DialogWrapperAction("OK") {
      @Override
      protected void doAction(ActionEvent e) {
        List<ValidationInfo> infos = doValidateAll();
        if (!infos.isEmpty()) {
          updateErrorInfo(infos);
          startTrackingValidation();
          if (infos.stream().anyMatch(i -> !i.okEnabled)) return;
        }
        doOKAction();
      }
    };
    myCancelAction = new DialogWrapperAction("Cancel") {
      @Override
      protected void doAction(ActionEvent e) {
        doCancelAction();
      }
    };
  }

  protected void init() {
    contentPanel = new JPanel(new BorderLayout());
    JComponent center = createCenterPanel();
    if (center != null) contentPanel.add(center, BorderLayout.CENTER);
    JPanel south = new JPanel(new BorderLayout());
    errorLabel.setForeground(Color.RED);
    south.add(errorLabel, BorderLayout.NORTH);
    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Action action : createLeftSideActions()) buttonsPanel.add(button(action));
    for (Action action : createActions()) buttonsPanel.add(button(action));
    south.add(buttonsPanel, BorderLayout.CENTER);
    contentPanel.add(south, BorderLayout.SOUTH);
  }

  private JButton button(Action action) {
    JButton button = new JButton(action);
    buttons.put(action, button);
    return button;
  }

  protected Action[] createActions() {
    return new Action[]{getOKAction(), getCancelAction()};
  }

  protected Action[] createLeftSideActions() {
    return new Action[0];
  }

  public Action getOKAction() {
    return myOKAction;
  }

  public Action getCancelAction() {
    return myCancelAction;
  }

  protected JButton getButton(Action action) {
    return buttons.get(action);
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  public JComponent getContentPanel() {
    return contentPanel;
  }

  public JComponent getContentPane() {
    return contentPanel;
  }

  protected ValidationInfo doValidate() {
    return null;
  }

  protected List<ValidationInfo> doValidateAll() {
    ValidationInfo info = doValidate();
    return info == null ? List.of() : List.of(info);
  }

  protected void updateErrorInfo(List<ValidationInfo> infos) {
    showError(infos.isEmpty() ? "" : infos.getFirst().message);
  }

  /** As the platform: the dialog grows by the message (to its width too) and gets its size back when it goes. */
  private void showError(String text) {
    if (text.equals(errorLabel.getText())) return;
    errorLabel.setText(text);
    if (dialog == null || !dialog.isShowing()) return;
    if (sizeWithoutError == null) sizeWithoutError = dialog.getSize();
    Dimension error = errorLabel.getPreferredSize();
    dialog.setSize(text.isEmpty() ? sizeWithoutError
                       : new Dimension(Math.max(sizeWithoutError.width, error.width + 40), sizeWithoutError.height + error.height));
    if (text.isEmpty()) sizeWithoutError = null;
    fitToScreen();
    dialog.validate();
  }

  /** Validates the input again every 300 ms while the dialog is open, so the message follows the input. */
  protected void startTrackingValidation() {
    if (validation != null) return;
    validation = new javax.swing.Timer(300, e -> {
      if (disposed) validation.stop();
      else updateErrorInfo(doValidateAll());
    });
    validation.start();
  }

  protected void applyFields() {
  }

  protected void setErrorText(String text) {
    showError(text == null ? "" : text);
  }

  protected void setErrorText(String text, JComponent component) {
    setErrorText(text);
  }

  public void setOKActionEnabled(boolean enabled) {
    myOKAction.setEnabled(enabled);
  }

  protected void setOKButtonText(String text) {
    myOKAction.putValue(Action.NAME, text);
  }

  protected void setCancelButtonText(String text) {
    myCancelAction.putValue(Action.NAME, text);
  }

  public void setTitle(String title) {
    this.title = title;
    if (dialog != null) dialog.setTitle(title);
  }

  public String getTitle() {
    return title;
  }

  public void setModal(boolean modal) {
    this.modal = modal;
  }

  public void setResizable(boolean resizable) {
    this.resizable = resizable;
  }

  public void setUndecorated(boolean undecorated) {
    this.undecorated = undecorated;
  }

  public void setSize(int width, int height) {
    size = new Dimension(width, height);
    if (dialog != null) dialog.setSize(size);
  }

  public Dimension getSize() {
    if (dialog != null) return dialog.getSize();
    if (size != null) return size;
    return contentPanel == null ? new Dimension() : contentPanel.getPreferredSize();
  }

  public Dimension getPreferredSize() {
    return contentPanel == null ? new Dimension() : contentPanel.getPreferredSize();
  }

  protected String getDimensionServiceKey() {
    return null;
  }

  /** The window exists once shown, or earlier when a caller asks for it (outside headless runs). */
  public Window getWindow() {
    return dialog();
  }

  public JRootPane getRootPane() {
    return dialog() == null ? null : dialog.getRootPane();
  }

  public void setLocation(int x, int y) {
    location = new java.awt.Point(x, y);
  }

  private JDialog dialog() {
    if (dialog == null && contentPanel != null && !java.awt.GraphicsEnvironment.isHeadless()) {
      Window owner = javax.swing.FocusManager.getCurrentManager().getActiveWindow();
      dialog = new JDialog(owner, title, modal ? JDialog.DEFAULT_MODALITY_TYPE : JDialog.ModalityType.MODELESS);
      dialog.setUndecorated(undecorated);
      dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      dialog.addWindowListener(new java.awt.event.WindowAdapter() {
        @Override
        public void windowClosing(java.awt.event.WindowEvent e) {
          doCancelAction();
        }
      });
      dialog.setContentPane(contentPanel);
      JButton ok = buttons.get(myOKAction);
      if (ok != null) dialog.getRootPane().setDefaultButton(ok);
    }
    return dialog;
  }

  public void pack() {
    if (dialog != null) dialog.pack();
  }

  public Disposable getDisposable() {
    return myDisposable;
  }

  public void show() {
    exitCode = CANCEL_EXIT_CODE;
    if (UiInterceptors.tryIntercept(this)) return;
    // nobody to answer: without a display (or in unit test mode) the dialog is cancelled
    if (java.awt.GraphicsEnvironment.isHeadless() || Boolean.getBoolean("idea.is.unit.test")) return;
    if (dialog() == null) throw new java.awt.HeadlessException();
    dialog.setModalityType(modal ? JDialog.DEFAULT_MODALITY_TYPE : JDialog.ModalityType.MODELESS);
    dialog.setResizable(resizable);
    dialog.pack();
    if (size != null) dialog.setSize(Math.max(size.width, 200), Math.max(size.height, dialog.getHeight()));
    fitToScreen();
    if (location != null) dialog.setLocation(location);
    else dialog.setLocationRelativeTo(dialog.getOwner());
    JComponent focus = getPreferredFocusedComponent();
    if (focus != null) SwingUtilities.invokeLater(focus::requestFocusInWindow);
    dialog.setVisible(true);
  }

  /** No larger than the screen's usable area, as the platform fits a dialog to the screen. */
  private void fitToScreen() {
    java.awt.Rectangle screen = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    dialog.setSize(Math.min(dialog.getWidth(), screen.width), Math.min(dialog.getHeight(), screen.height));
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public boolean isOK() {
    return exitCode == OK_EXIT_CODE;
  }

  public int getExitCode() {
    return exitCode;
  }

  public boolean isShowing() {
    return dialog != null && dialog.isShowing();
  }

  protected void doOKAction() {
    if (getOKAction().isEnabled()) close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    this.exitCode = exitCode;
    dispose();
  }

  protected void dispose() {
    if (disposed) return;
    disposed = true;
    if (dialog != null) {
      dialog.setVisible(false);
      dialog.dispose();
    }
    Disposer.dispose(myDisposable);
  }

  public boolean isDisposed() {
    return disposed;
  }

  protected abstract class DialogWrapperAction extends AbstractAction {
    protected DialogWrapperAction(String name) {
      super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      doAction(e);
    }

    protected abstract void doAction(ActionEvent e);
  }
}
