/*
 * Wraps a model object of type T as a fake PSI element so database objects can be shown, navigated
 * and visited in the IDE. Hierarchy, presentation and navigation go through the abstract
 * getDataSource(): children come from the data source's findChildren, the type name from its DBMS,
 * and navigation from its data source manager. Each element is its own declaration and its own
 * metadata, and its name defaults to a placeholder that subclasses can replace.
 */
package com.obriro.database.psi;

import com.obriro.database.util.PresentationUtil;
import com.intellij.database.model.DasScopeProcessor;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.meta.PsiMetaData;
import com.intellij.psi.meta.PsiMetaOwner;
import com.intellij.psi.meta.PsiPresentableMetaData;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.intellij.util.containers.JBIterable;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbElementImpl<T> extends FakePsiElement implements DbElement, PsiMetaOwner, PsiPresentableMetaData {
    
    /**
     * The wrapped model object, set once in the constructor and handed out unchanged by
     * getDelegate.
     */
    @NotNull
    protected final T delegate;

    /**
     * Volatile so a value written on one thread is seen by readers on others; it starts at -1.
     */
    protected volatile long modificationVersion = -1;

    protected DbElementImpl(@NotNull T delegate) {
        this.delegate = delegate;
    }

    /**
     * Does nothing here and ignores the parent it is given.
     */
    public void init(PsiElement parent) {
    }

    @Override
    public @NotNull T getDelegate() {
        return delegate;
    }

    @Override
    public PsiElement getDeclaration() {
        return this;
    }

    @Override
    public @Nullable PsiMetaData getMetaData() {
        return this;
    }

    /**
     * Placeholder name; getName(context) and toString both call this method, so overriding it
     * changes them too.
     */
    @Override
    public @NotNull String getName() {
        return DasUtil.NO_NAME;
    }

    @Override
    public String getName(PsiElement context) {
        return getName();
    }

    @Override
    public PsiManager getManager() {
        return PsiManager.getInstance(getProject());
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return null;
    }

    @Override
    public abstract @NotNull DbDataSourceImpl getDataSource();

    @Override
    public boolean processChildren(@NotNull PsiElementProcessor<? super PsiFileSystemItem> processor) {
        return true;
    }

    @Override
    public void checkSetName(String name) throws IncorrectOperationException {
    }

    /**
     * Asks the data source for every child of this element, then keeps only those matching the
     * kind; acceptChildren calls it with a null kind.
     */
    @Override
    public @NotNull JBIterable<DbElement> getDasChildren(@Nullable ObjectKind kind) {
        return getDataSource().findChildren(this).filter(DasUtil.byKind(kind));
    }

    @Override
    public String getText() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public @NotNull StringBuilder getDocumentation(boolean hard) {
        return getDocumentationBase();
    }

    @Override
    public @NotNull StringBuilder getDocumentationBase() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public @Nullable Icon getIcon() {
        // Uses icon flags of 0.
        return getIcon(0);
    }

    @Override
    public @NotNull String getTypeName() {
        // Derived from this element's kind together with the data source's DBMS, so the same kind
        // may read differently per database.
        return PresentationUtil.getPresentableName(getKind(), getDataSource().getDbms());
    }

    @Override
    public void acceptChildren(@NotNull PsiElementVisitor visitor) {
        // Each child gets the visitor in the order findChildren returns them; grandchildren are
        // reached only if a child passes the visitor on.
        for (DbElement child : getDasChildren(null)) {
            child.accept(visitor);
        }
    }

    @Override
    public boolean canNavigate() {
        return true;
    }

    @Override
    public void navigate(boolean requestFocus) {
        // Hands both the underlying data source and this element to the manager, which does the
        // actual navigation.
        getDataSource().getDataSourceManager().navigateToModel(getDataSource().getDelegateDataSource(), this);
    }

    protected void checkValid() {
        // PsiUtilCore.ensureValid throws when this element is no longer valid, so callers stop
        // before touching stale data.
        PsiUtilCore.ensureValid(this);
    }

    @Override
    public int getWeight() {
        // Base weight; DbForeignKeyImpl overrides it with 1040.
        return 1000;
    }

    @Override
    public @NotNull Processor<DbElement> createDeclarationProcessor(@NotNull DasScopeProcessor processor, @NotNull ResolveState state, @Nullable PsiElement lastParent, @NotNull PsiElement place) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public String toString() {
        // Name and kind joined by ": ", e.g. a placeholder-named element prints the placeholder, a
        // colon and its kind.
        return getName() + ": " + getKind();
    }
    
}
