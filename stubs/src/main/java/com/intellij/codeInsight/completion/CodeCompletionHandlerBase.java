// Stand-in for com.intellij.codeInsight.completion.CodeCompletionHandlerBase (Ctrl+Space): asks the completion
// contributors plugin.xml registers for the language of the editor's file (<completion.contributor language=".."/>),
// and for a template language also those of its template data language (JSON, the one the host stand-in has), at the
// caret of a copy of the text with the dummy identifier inserted; shows their items in a list under the caret, whose
// chosen item replaces the typed prefix and runs its insert handler.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.idea.ApplicationImpl;
import com.intellij.json.JsonLanguage;
import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.templateLanguages.TemplateLanguage;
import com.intellij.testFramework.LightVirtualFile;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class CodeCompletionHandlerBase {
  private final CompletionType type;

  public CodeCompletionHandlerBase(CompletionType type) {
    this.type = type;
  }

  public void invokeCompletion(Project project, Editor editor) {
    Document document = editor.getDocument();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) return;
    String text = document.getText();
    int offset = editor.getCaretModel().getOffset();
    int start = offset;
    while (start > 0 && (Character.isJavaIdentifierPart(text.charAt(start - 1)))) start--;
    String prefix = text.substring(start, offset);
    List<LookupElement> items = new ArrayList<>();
    List<Language> languages = new ArrayList<>(List.of(file.getLanguage()));
    if (file.getLanguage() instanceof TemplateLanguage) languages.add(JsonLanguage.INSTANCE);
    var xml = ApplicationImpl.getInstance().xml().extensions("com.intellij.completion.contributor");
    List<Object> contributors = ApplicationImpl.getInstance().getExtensions("com.intellij.completion.contributor");
    for (int i = 0; i < contributors.size(); i++) {
      String language = xml.get(i).getAttributeValue("language", "any");
      Language target = languages.stream().filter(l -> l.getID().equals(language) || language.equals("any")).findFirst().orElse(null);
      ParserDefinition definition = target == null ? null : ParserDefinition.forLanguage(target);
      if (definition == null) continue;
      CompletionContributor contributor = (CompletionContributor)contributors.get(i);
      CompletionInitializationContext context = new CompletionInitializationContext();
      contributor.beforeCompletion(context);
      String copy = text.substring(0, offset) + context.getDummyIdentifier() + text.substring(offset);
      PsiManager manager = PsiManager.getInstance(project);
      PsiFile original = definition.createFile(new FileViewProvider(manager, new LightVirtualFile("completion", text), text));
      PsiFile copied = definition.createFile(new FileViewProvider(manager, new LightVirtualFile("completion", copy), copy));
      PsiElement position = copied.findElementAt(offset);
      PsiElement originalPosition = original.findElementAt(Math.max(0, Math.min(offset, text.length() - 1)));
      CompletionParameters parameters = new CompletionParameters() {
        @Override
        public Editor getEditor() {
          return editor;
        }

        @Override
        public int getOffset() {
          return offset;
        }

        @Override
        public PsiElement getOriginalPosition() {
          return originalPosition;
        }
      };
      if (position != null) contributor.fillCompletionVariants(type, position, parameters, new Result(prefix, items));
    }
    show(editor, start, offset, items);
  }

  private record Result(String prefix, List<LookupElement> items) implements CompletionResultSet {
    @Override
    public void addElement(LookupElement element) {
      if (element.getLookupString().toLowerCase().startsWith(prefix.toLowerCase())) items.add(element);
    }

    @Override
    public CompletionResultSet withPrefixMatcher(String prefix) {
      return new Result(prefix, items);
    }
  }

  private static void show(Editor editor, int start, int offset, List<LookupElement> items) {
    editor.putUserData(LookupManager.ACTIVE_LOOKUP, items);
    if (items.isEmpty() || !editor.getContentComponent().isShowing()) return;
    JList<String> list = new JList<>(items.stream().map(LookupElement::getLookupString).toArray(String[]::new));
    list.setSelectedIndex(0);
    list.setVisibleRowCount(Math.min(10, items.size()));
    JPopupMenu popup = new JPopupMenu();
    popup.add(new JScrollPane(list));
    Runnable choose = () -> {
      popup.setVisible(false);
      LookupElement item = items.get(Math.max(0, list.getSelectedIndex()));
      Document document = editor.getDocument();
      String text = document.getText();
      document.setText(text.substring(0, start) + item.getLookupString() + text.substring(offset));
      int tail = start + item.getLookupString().length();
      editor.getCaretModel().moveToOffset(tail);
      item.handleInsert(new InsertionContext() {
        @Override
        public Editor getEditor() {
          return editor;
        }

        @Override
        public Document getDocument() {
          return document;
        }

        @Override
        public int getTailOffset() {
          return tail;
        }
      });
    };
    list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "choose");
    list.getActionMap().put("choose", new AbstractAction() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        choose.run();
      }
    });
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) choose.run();
      }
    });
    popup.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
      }

      @Override
      public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
        if (editor.getUserData(LookupManager.ACTIVE_LOOKUP) == items) editor.putUserData(LookupManager.ACTIVE_LOOKUP, null);
      }

      @Override
      public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
      }
    });
    Rectangle caret = null;
    try {
      if (editor.getContentComponent() instanceof JTextComponent c) caret = c.modelToView2D(offset).getBounds();
    } catch (javax.swing.text.BadLocationException ignored) {
    }
    popup.show(editor.getContentComponent(), caret == null ? 0 : caret.x, caret == null ? 0 : caret.y + caret.height);
    list.requestFocusInWindow();
  }
}
