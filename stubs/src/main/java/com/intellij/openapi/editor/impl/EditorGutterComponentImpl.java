// Stand-in for the IntelliJ Platform's editor gutter: beside each line, the icons that the registered annotators
// give the file's PSI elements and the hint texts of the code vision providers (daemonBoundCodeVisionProvider).
// A click runs an icon's action, a right click shows its popup actions. Computed anew on each paint; repainted
// twice a second while shown and on DaemonCodeAnalyzer.restart().
package com.intellij.openapi.editor.impl;

import com.intellij.codeInsight.hints.codeVision.RenameAwareReferencesCodeVisionProvider;
import com.intellij.ide.DataManager;
import com.intellij.idea.ApplicationImpl;
import com.intellij.idea.PluginXml;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import javax.swing.*;
import java.awt.*;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.*;
import java.util.List;
import javax.swing.Timer;

public class EditorGutterComponentImpl extends JComponent {
    private static final Set<EditorGutterComponentImpl> SHOWN = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private final Project project;
    private final VirtualFile file;
    private final JTextArea text;
    private final Timer timer = new Timer(500, e -> repaint());

    /** An annotation's gutter icon or a hint, at an offset of the text. */
    private record Mark(int offset, GutterIconRenderer renderer, String hint) {
    }

    public EditorGutterComponentImpl(Project project, VirtualFile file, JTextArea text) {
        this.project = project;
        this.file = file;
        this.text = text;
        setToolTipText("");
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Mark m = at(e.getY(), true);
                if (m == null) return;
                DataContext context = DataManager.getInstance().getDataContext(EditorGutterComponentImpl.this);
                ActionGroup group = m.renderer.getPopupMenuActions();
                AnAction click = m.renderer.getClickAction();
                if (SwingUtilities.isRightMouseButton(e) && group != null) {
                    JPopupMenu menu = new JPopupMenu();
                    ActionManager.fillMenu(menu, group, context, "EditorGutter");
                    menu.show(EditorGutterComponentImpl.this, e.getX(), e.getY());
                } else if (click != null) {
                    click.actionPerformed(AnActionEvent.createFromAnAction(click, e, "EditorGutter", context));
                }
            }
        });
    }

    /** Reruns the annotators and hint providers of every shown gutter. */
    public static void restartAll() {
        for (EditorGutterComponentImpl g : SHOWN.toArray(new EditorGutterComponentImpl[0])) g.repaint();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        SHOWN.add(this);
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        SHOWN.remove(this);
        super.removeNotify();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(90, text.getPreferredSize().height);
    }

    private List<Mark> marks() {
        PsiFile psi = PsiManager.getInstance(project).findFile(file);
        List<Mark> marks = new ArrayList<>();
        if (psi == null) return marks;
        ApplicationImpl app = ApplicationImpl.getInstance();
        List<Annotator> annotators = new ArrayList<>();
        for (org.jdom.Element e : app.xml().extensions("com.intellij.annotator")) {
            if (psi.getLanguage().getID().equals(e.getAttributeValue("language"))) {
                annotators.add((Annotator) app.create(PluginXml.load(e.getAttributeValue("implementationClass"))));
            }
        }
        List<RenameAwareReferencesCodeVisionProvider> providers = new ArrayList<>();
        for (Object p : app.getExtensions("com.intellij.codeInsight.daemonBoundCodeVisionProvider")) {
            if (((RenameAwareReferencesCodeVisionProvider) p).acceptsFile(psi)) providers.add((RenameAwareReferencesCodeVisionProvider) p);
        }
        Deque<PsiElement> todo = new ArrayDeque<>(List.of(psi));
        while (!todo.isEmpty()) {
            PsiElement element = todo.pop();
            int offset = element.getTextOffset();
            for (Annotator a : annotators) {
                a.annotate(element, severity -> new AnnotationBuilder() {
                    GutterIconRenderer renderer;

                    public AnnotationBuilder gutterIconRenderer(GutterIconRenderer r) {
                        renderer = r;
                        return this;
                    }

                    public void create() {
                        if (renderer != null) marks.add(new Mark(offset, renderer, null));
                    }
                });
            }
            for (RenameAwareReferencesCodeVisionProvider p : providers) {
                String hint = p.acceptsElement(element) ? p.getHint(element, psi) : null;
                if (hint != null) marks.add(new Mark(offset, null, hint));
            }
            List<PsiElement> children = Arrays.asList(element.getChildren());
            for (int i = children.size() - 1; i >= 0; i--) todo.push(children.get(i));
        }
        return marks;
    }

    /** The mark (an icon if asked) on the line at y. */
    private Mark at(int y, boolean icon) {
        for (Mark m : marks()) {
            Rectangle r = lineOf(m);
            if (r != null && y >= r.y && y < r.y + r.height && (m.renderer != null) == icon) return m;
        }
        return null;
    }

    private Rectangle lineOf(Mark m) {
        try {
            int h = text.getFontMetrics(text.getFont()).getHeight();
            return new Rectangle(0, text.getInsets().top + text.getLineOfOffset(Math.min(m.offset, text.getDocument().getLength())) * h, 0, h);
        } catch (javax.swing.text.BadLocationException e) {
            return null;
        }
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        Mark m = at(e.getY(), e.getX() < 20);
        return m == null ? null : m.renderer != null ? m.renderer.getTooltipText() : m.hint;
    }

    @Override
    protected void paintComponent(Graphics g) {
        for (Mark m : marks()) {
            Rectangle r = lineOf(m);
            if (r == null) continue;
            if (m.renderer != null) {
                Icon icon = m.renderer.getIcon();
                icon.paintIcon(this, g, 2, r.y + (r.height - icon.getIconHeight()) / 2);
            } else {
                g.setColor(Color.GRAY);
                g.setFont(text.getFont());
                g.drawString(m.hint, 22, r.y + g.getFontMetrics().getAscent());
            }
        }
    }
}
