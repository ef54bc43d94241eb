package com.obriro.database.documentation;

import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.platform.backend.documentation.DocumentationTarget;
import com.intellij.platform.backend.documentation.PsiDocumentationTargetProvider;

import org.junit.jupiter.api.Test;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.h2DataSource;
import static com.obriro.database.ui.treeview.DatabaseExplorerTest.open;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Quick documentation through plugin.xml's psiTargetProvider: a table's DDL in SQL colours.
 */
class DatabaseDocumentationTargetProviderTest {
    @Test
    void quickDocumentationOfATableIsItsDdl() throws Exception {
        Project project = open("documentation");
        GigaJdbcDataSource ds = h2DataSource(project, "H2 doc", "CREATE SCHEMA DOC",
            "CREATE TABLE DOC.BOOK (ID INT PRIMARY KEY, TITLE VARCHAR(80) NOT NULL)");
        var book = ((GenericModel) ds.getModel()).getRoot().getDatabases().first().getSchemas().get("DOC").getTables().get("BOOK");
        DbElement element = DbPsiFacade.getInstance(project).findDataSource(ds.getUniqueId()).findElement(book);
        PsiDocumentationTargetProvider provider = ExtensionPointName.<PsiDocumentationTargetProvider>create(
            "com.intellij.platform.backend.documentation.psiTargetProvider").getExtensionList().getFirst();

        DocumentationTarget target = provider.documentationTarget(element, null);
        String html = target.computeDocumentation().html();
        assertTrue(html.startsWith("<pre>"), html);
        assertTrue(html.replaceAll("<[^>]*>", "").matches("(?s).*CREATE TABLE.*BOOK.*TITLE.*"), html);
    }
}
