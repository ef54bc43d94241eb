/*
 * Wraps a model object (the delegate, which must be a BasicObject) together with its parent
 * element and exposes it as a database PSI object. Name, comment, kind and icon are read from the
 * delegate. Project, DBMS, language, validity and the writability fallback come from the enclosing
 * DbDataSourceImpl found up the parent chain. The sorting weight is fixed per object kind, and
 * renaming only informs the user instead of changing anything.
 */
package com.obriro.database.psi;

import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicObject;
import com.obriro.database.util.PresentationUtil;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasPositioned;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbObject;
import com.intellij.database.util.DasUtil;
import com.intellij.lang.Language;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 数据库对象基类
 */
public class DbObjectImpl<D extends DasObject, P extends DbElement> extends DbElementImpl<D> implements DbObject {
    private final P parent;

    /**
     * The delegate check runs after super(delegate), so a delegate that is not a BasicObject is
     * rejected with IllegalArgumentException once the base class has received it; the parent is
     * stored as both the DAS and the PSI parent.
     */
    public DbObjectImpl(@NotNull P parent, @NotNull D delegate) {
        super(delegate);
        if (!(delegate instanceof BasicObject)) {
            throw new IllegalArgumentException("Unexpected delegate: " + delegate);
        }
        this.parent = parent;
    }

    @NotNull
    @Override
    public P getDasParent() {
        return parent;
    }

    @NotNull
    @Override
    public P getParent() {
        return parent;
    }

    @Override
    public String getName(PsiElement context) {
        return delegate.getName();
    }

    @NotNull
    @Override
    public String getName() {
        return delegate.getName();
    }

    /**
     * Does not rename the delegate: when the new name differs, it shows an information
     * notification in the project asking for a manual rename in the database, and either way it
     * returns this element unchanged.
     */
    public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
        if (!Objects.equals(name, getName())) {
            NotificationGroupManager.getInstance().getNotificationGroup("Database Element Modification").createNotification("A database element reference has been renamed in the code. You have to rename it in the database manually.", NotificationType.INFORMATION).notify(this.getProject());
        }

        return this;
    }

    public boolean canNavigateToSource() {
        return true;
    }

    @Override
    public int getWeight() {
        // Fixed weights order kinds as table 1000, view 1100, materialized view 1200, sequence
        // 1300, trigger 1400, package 1500 and routine 1600; any other kind uses the base class
        // weight.
        ObjectKind kind = this.getKind();
        if (kind == ObjectKind.TABLE) {
            return 1000;
        } else if (kind == ObjectKind.VIEW) {
            return 1100;
        } else if (kind == ObjectKind.MAT_VIEW) {
            return 1200;
        } else if (kind == ObjectKind.SEQUENCE) {
            return 1300;
        } else if (kind == ObjectKind.TRIGGER) {
            return 1400;
        } else if (kind == ObjectKind.PACKAGE) {
            return 1500;
        } else {
            return kind == ObjectKind.ROUTINE ? 1600 : super.getWeight();
        }
    }

    @Nullable
    @Override
    public String getComment() {
        return this.delegate.getComment();
    }

    @Nullable
    public Icon getIcon(boolean open) {
        return PresentationUtil.getIcon(this.delegate);
    }

    @Nullable
    public Icon getBaseIcon() {
        return PresentationUtil.getBaseIcon(this.getDbms(), this.getKind());
    }

    @NotNull
    @Override
    public ObjectKind getKind() {
        return this.delegate.getKind();
    }

    public String getLocationString() {
        return PresentationUtil.getLocationString(this);
    }

    @Override
    public boolean isWritable() {
        D delegate = this.getDelegate();
        // A delegate that is itself a PSI element decides writability; otherwise it falls back to
        // the data source, which throws if none encloses this object.
        return delegate instanceof PsiElement ? ((PsiElement) delegate).isWritable() : this.getDataSource().isWritable();
    }

    @Override
    public boolean isQuoted() {
        D delegate = this.delegate;
        return isQuoted(delegate);
    }

    /**
     * Unwraps DbElement wrappers recursively down to their delegate; the final object counts as
     * quoted unless it is a BasicElement reporting false, so null and non-basic objects are
     * treated as quoted.
     */
    private static boolean isQuoted(@Nullable DasObject object) {
        if (object instanceof DbElement) {
            return isQuoted(ObjectUtils.tryCast(((DbElement) object).getDelegate(), DasObject.class));
        } else {
            return !(object instanceof BasicElement) || ((BasicElement) object).isQuoted();
        }
    }

    public short getPosition() {
        D delegate = this.getDelegate();
        // Objects without a position report 0.
        return delegate instanceof DasPositioned ? ((DasPositioned) delegate).getPosition() : 0;
    }

    @NotNull
    @Override
    public Dbms getDbms() {
        return this.getDataSource().getDbms();
    }

    @NotNull
    @Override
    public Project getProject() {
        return this.getDataSource().getProject();
    }

    @Override
    public boolean isValid() {
        return this.getDataSource().isValidObject(this);
    }

    @NotNull
    public Language getLanguage() {
        return this.getDataSource().getLanguage();
    }

    @NotNull
    @Override
    public DbDataSourceImpl getDataSource() {
        // Looks up the enclosing DbDataSourceImpl with DasUtil.getParentOfClass and throws
        // NullPointerException with a message naming this object when none is found; getDbms,
        // getProject, isValid and getLanguage all go through here.
        return Objects.requireNonNull(DasUtil.getParentOfClass(this, DbDataSourceImpl.class, true), () -> {
            return String.valueOf(this) + " has no data source";
        });
    }
}
