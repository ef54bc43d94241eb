/*
 * Stack element that marks executable SQL statements. Unlike the file element, it wraps every
 * statement it is given without filtering. Its role is the bare "Sql" string from
 * SqlFileStackElement rather than "File/Sql".
 */
package com.obriro.database.elements.stack;

import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.elements.psi.RoledPsiElement;
import com.obriro.elements.service.config.BooleanConfig;
import com.obriro.elements.service.config.ConfigIcon;
import com.obriro.elements.service.stack.StackElement;
import com.obriro.elements.utils.Icons;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public class SqlStatementStackElement implements StackElement<ExecutableSqlStatement> {

    @BooleanConfig
    private boolean checkElement;

    protected Project project;

    @Override
    public String title() {
        return "Sql files";
    }

    @Override
    @ConfigIcon
    public Icon icon() {
        return Icons.WEB_CALL;
    }

    @Override
    public RoledPsiElement element(ExecutableSqlStatement psi) {
        // No filtering: every statement passed in becomes a roled element.
        return new RoledPsiElement(psi, this);
    }

    @Override
    public String role() {
        // Role is "Sql", which differs from the file element's "File/Sql", so statements and files
        // are grouped under separate roles.
        return SqlFileStackElement.SQL;
    }

    @Override
    public Class<ExecutableSqlStatement> markingClass() {
        return ExecutableSqlStatement.class;
    }

    @Override
    public boolean checkElement() {
        // Always true, so statement elements are checked whatever value setCheckElement stored.
        return true;
    }

    @Override
    public void setCheckElement(boolean check) {
        this.checkElement = check;
    }

    @Override
    public String group() {
        return "Sql";
    }
    @Override
    public void setProject(Project project) {
        this.project = project;
    }

}
