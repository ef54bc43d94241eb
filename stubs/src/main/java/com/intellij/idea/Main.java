// Stand-in for the IntelliJ Platform's launcher: reads META-INF/plugin.xml, opens the project folder given as the
// first argument, runs the startup activities and shows one frame with the main menu, the tool windows and an editor
// area; keyboard shortcuts and double Shift (Search Everywhere) run their actions in the focused component's context.
package com.intellij.idea;

import com.intellij.ide.DataManager;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.jdom.Element;

import javax.swing.*;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public final class Main {
    private static final Logger LOG = Logger.getInstance(Main.class);
    /** The frame's editor area (tabs), kept on the project. */
    public static final Key<JTabbedPane> EDITOR_AREA = Key.create("EditorArea");

    /** java com.intellij.idea.Main [project folder] */
    public static void main(String[] args) throws Exception {
        Project project = openProject(Path.of(args.length > 0 ? args[0] : "."));
        SwingUtilities.invokeAndWait(() -> showFrame(project));
    }

    /** Opens a project on a folder (state under folder/.idea) and runs plugin.xml's startup activities; shows nothing. */
    public static Project openProject(Path dir) {
        ProjectImpl project = new ProjectImpl(ApplicationImpl.getInstance(), dir);
        for (Element e : project.xml().extensions("com.intellij.postStartupActivity")) {
            try {
                Object activity = project.create(PluginXml.load(e.getAttributeValue("implementation")));
                if (activity instanceof ProjectActivity a) runSuspending(a, project);
            } catch (Exception ex) {
                LOG.error("Startup activity failed: " + e.getAttributeValue("implementation"), ex);
            }
        }
        return project;
    }

    /** Saves the project's state and disposes its services; the folder can then be opened again. */
    public static void closeProject(Project project) {
        ((ProjectImpl) project).close();
    }

    /** Closes every project and the application, saving their state, as on exit; the next use boots anew. */
    public static void closeApplication() {
        ApplicationImpl.closeInstance();
    }

    /** Calls the suspending ProjectActivity.execute and waits until it ends. */
    private static void runSuspending(ProjectActivity activity, Project project) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        Object r = activity.execute(project, new Continuation<Object>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            public void resumeWith(Object result) {
                done.complete(result);
            }
        });
        if (r == IntrinsicsKt.getCOROUTINE_SUSPENDED()) r = done.get();
        if (r instanceof kotlin.Result.Failure f) throw new Exception(f.exception);
    }

    private static JSplitPane split(int orientation, JComponent a, JComponent b, double weight) {
        JSplitPane p = new JSplitPane(orientation, a, b);
        p.setResizeWeight(weight);
        return p;
    }

    /** The main menu's groups as menus, filled from their actions' update() each time one opens. */
    private static JMenuBar menuBar(JFrame frame) {
        JMenuBar bar = new JMenuBar();
        for (AnAction a : ((ActionGroup) ActionManager.getInstance().getAction("MainMenu")).getChildren(null)) {
            JMenu menu = new JMenu(a.getTemplateText());
            menu.addMenuListener(new MenuListener() {
                public void menuSelected(MenuEvent e) {
                    menu.removeAll();
                    var focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    ActionManager.fillMenu(menu, (ActionGroup) a, DataManager.getInstance().getDataContext(focus != null ? focus : frame.getRootPane()), "MainMenu");
                }

                public void menuDeselected(MenuEvent e) {
                }

                public void menuCanceled(MenuEvent e) {
                }
            });
            bar.add(menu);
        }
        return bar;
    }

    private static boolean dispatchingShortcuts;

    /** Keyboard shortcuts of the actions run in the focused component's context; double Shift opens Search Everywhere.
     *  One dispatcher for the application, however many frames are shown. */
    private static synchronized void dispatchShortcuts() {
        if (dispatchingShortcuts) return;
        dispatchingShortcuts = true;
        long[] shift = {0};
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(k -> {
            if (k.getKeyCode() == KeyEvent.VK_SHIFT && k.getID() == KeyEvent.KEY_RELEASED && k.getModifiersEx() == 0) {
                if (k.getWhen() - shift[0] > 500) shift[0] = k.getWhen();
                else {
                    shift[0] = 0;
                    ActionManager.perform(ActionManager.getInstance().getAction("SearchEverywhere"), k.getComponent(), k, "DoubleShift");
                }
                return false;
            }
            if (k.getID() == KeyEvent.KEY_PRESSED && k.getKeyCode() != KeyEvent.VK_SHIFT) shift[0] = 0;
            return ActionManager.getInstance().dispatchKey(k);
        });
    }

    /** One frame: tool windows left, right and bottom (tabs by id), the editor area in the middle. */
    public static JFrame showFrame(Project project) {
        JFrame frame = new JFrame(project.getName());
        frame.getRootPane().putClientProperty(com.intellij.ide.DataManager.PROJECT, project);
        JTabbedPane editors = new JTabbedPane();
        project.putUserData(EDITOR_AREA, editors);
        JTabbedPane left = new JTabbedPane(), right = new JTabbedPane(), bottom = new JTabbedPane();
        ToolWindowManager twm = ToolWindowManager.getInstance(project);
        for (String id : twm.getToolWindowIds()) {
            ToolWindow w = twm.getToolWindow(id);
            if (w == null) continue;
            JTabbedPane side = switch (w.getAnchor()) {
                case "right" -> right;
                case "bottom" -> bottom;
                default -> left;
            };
            side.addTab(w.getStripeTitle(), w.getComponent());
        }
        JComponent center = editors;
        editors.setPreferredSize(new Dimension(500, 0));
        left.setPreferredSize(new Dimension(300, 0));
        right.setPreferredSize(new Dimension(360, 0));
        bottom.setPreferredSize(new Dimension(0, 240));
        if (left.getTabCount() > 0) center = split(JSplitPane.HORIZONTAL_SPLIT, left, center, 0);
        if (right.getTabCount() > 0) center = split(JSplitPane.HORIZONTAL_SPLIT, center, right, 1);
        if (bottom.getTabCount() > 0) center = split(JSplitPane.VERTICAL_SPLIT, center, bottom, 1);
        frame.getContentPane().add(center, BorderLayout.CENTER);
        frame.setJMenuBar(menuBar(frame));
        dispatchShortcuts();
        JLabel balloon = new JLabel(" ");
        frame.getContentPane().add(balloon, BorderLayout.SOUTH);
        project.getMessageBus().connect(project).subscribe(Notifications.TOPIC, n -> SwingUtilities.invokeLater(() ->
                balloon.setText("<html>" + n.getType() + ": " + (n.getTitle().isEmpty() ? "" : n.getTitle() + " - ") + n.getContent())));
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                closeApplication();
                System.exit(0);
            }
        });
        frame.setSize(1200, 800);
        frame.setVisible(true);
        return frame;
    }
}
