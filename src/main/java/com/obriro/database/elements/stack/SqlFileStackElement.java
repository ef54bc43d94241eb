/*
 * Stack element that marks SQL files. element wraps a PsiFile in a RoledPsiElement only when
 * GigaSql recognizes it, and otherwise returns null. It carries the role "File/Sql" and the group
 * "File". The checkElement flag is a boolean config value that is read back through checkElement.
 */
package com.obriro.database.elements.stack;

import com.obriro.database.util.GigaSql;
import com.obriro.elements.psi.RoledPsiElement;
import com.obriro.elements.service.config.BooleanConfig;
import com.obriro.elements.service.config.ConfigGroup;
import com.obriro.elements.service.config.ConfigIcon;
import com.obriro.elements.service.config.ConfigTitle;
import com.obriro.elements.service.stack.StackElement;
import com.obriro.elements.utils.Icons;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

public class SqlFileStackElement implements StackElement<PsiFile> {

    public static String SQL = "Sql";
    /**
     * Evaluates to "File/Sql" when the class loads; later changes to SQL do not update it.
     */
    public static String ROLE = "File/" + SQL;

    /**
     * Read by checkElement and written by setCheckElement; it starts false.
     */
    @BooleanConfig
    private boolean checkElement;

    protected Project project;

    @Override
    public String role() {
        return ROLE;
    }

    @Override
    @ConfigTitle
    public String title() {
        return "Sql files";
    }

    @Override
    @ConfigGroup
    public String group() {
        return "File";
    }

    @Override
    @ConfigIcon
    public Icon icon() {
        return Icons.FILE;
    }

    @Override
    public RoledPsiElement element(PsiFile file) {
        // Returning null tells the caller this file is not marked, so non-SQL files produce no
        // element.
        return GigaSql.isGigaSqlFile(file) ? new RoledPsiElement(file, this) : null;
    }

    @Override
    public Class<PsiFile> markingClass() {
        return PsiFile.class;
    }

    @Override
    public boolean checkElement() {
        return checkElement;
    }

    @Override
    public void setCheckElement(boolean check) {
        this.checkElement = check;
    }


    @Override
    public void setProject(Project project) {
        this.project = project;
    }

}
