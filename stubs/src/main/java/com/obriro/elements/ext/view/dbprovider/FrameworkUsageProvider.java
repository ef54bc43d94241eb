// Stand-in for the elements plugin's FrameworkUsageProvider: finds code (frameworks) using a database element.
package com.obriro.elements.ext.view.dbprovider;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.obriro.elements.service.stack.StackRoleReport;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import java.util.List;

public interface FrameworkUsageProvider {
  ExtensionPointName<FrameworkUsageProvider> EP_NAME = new ExtensionPointName<>("com.obriro.elements.frameworkUsageProvider");

  List<CategoryNode> listUsages(Project project, DatabaseElement element, StackRoleReport report);

  record DatabaseElement(String databaseId, String databaseName, String schemaName, String tableName, String columnName) {
  }

  class CategoryNode extends DefaultMutableTreeNode {
    private final String category;
    private final Icon icon;

    public CategoryNode(String category, Icon icon) {
      this.category = category;
      this.icon = icon;
    }

    public String getCategory() {
      return category;
    }

    public Icon getIcon() {
      return icon;
    }
  }

  class StackNode extends DefaultMutableTreeNode {
    private final PsiElement psi;
    private final String text;
    private final Icon icon;

    public StackNode(PsiElement psi, String text, Icon icon) {
      this.psi = psi;
      this.text = text;
      this.icon = icon;
    }

    public PsiElement getPsiElement() {
      return psi;
    }

    public String getNodeText() {
      return text;
    }

    public Icon getIcon() {
      return icon;
    }
  }
}
