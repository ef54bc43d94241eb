/*
 * Wraps a raw data source as the root PSI element of a database tree. Name, version, DBMS, comment
 * and connection queries go straight to the raw data source, while query language, dialect,
 * loading state, renaming and membership are asked of the data source manager. Model objects
 * become PSI wrappers lazily in findElement, which caches wrappers by identity in a weak map and
 * builds each parent wrapper first through createDbElement. Validity follows the DbPsiFacade
 * modification count: isValid and isValidObject recheck membership only when that count has moved,
 * and they record the count they last passed. clearCaches drops the lazy language and dialect,
 * stores an invalidation trace that isValidObject later copies onto child elements, and bumps the
 * modification tracker.
 */
package com.obriro.database.psi;

import com.obriro.database.datasource.AbstractDataSource;
import com.obriro.database.datasource.AbstractDataSourceManager;
import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicRoot;
import com.obriro.database.model.impl.AbstractModel;
import com.google.common.collect.Sets;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasOperator;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasSchemaChild;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.DasTrigger;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.NameVersion;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.DbTable;
import com.intellij.database.psi.ModelNameIndex;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.Version;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.util.Function;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.SynchronizedClearableLazy;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.JBIterable;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public final class DbDataSourceImpl extends DbElementImpl<RawDataSource> implements DbDataSource {

    /**
     * NAMESPACE_KINDS is a union view of these two sets, so isNamespace treats all four kinds as
     * namespaces and sends them to DbNamespaceImpl.
     */
    private static final Set<ObjectKind> SCHEMA_KINDS = Set.of(ObjectKind.SCHEMA, ObjectKind.EXTERNAL_SCHEMA);
    private static final Set<ObjectKind> DATABASE_KINDS = Set.of(ObjectKind.DATABASE, ObjectKind.EXTERNAL_DATABASE);
    private static final Set<ObjectKind> NAMESPACE_KINDS = Sets.union(DATABASE_KINDS, SCHEMA_KINDS);
    /**
     * Key under which clearCaches stores the throwable captured at invalidation; isValidObject
     * copies it onto elements that have no trace of their own.
     */
    private static final Key<Object> INVALIDATION_TRACE = Key.create("INVALIDATION_TRACE");

    private final Project project;
    private final AbstractDataSourceManager<RawDataSource> manager;
    /**
     * Both values are computed on first use and dropped by clearCaches; when the manager returns
     * null, the generic SQL dialect or generic database dialect is used instead.
     */
    private final SynchronizedClearableLazy<Language> language;
    private final SynchronizedClearableLazy<AbstractDatabaseDialect> dialect;
    // weak keys and values, so cached elements don't keep model objects alive
    private final Map<DasObject, DbElement> dbElementMap;
    /**
     * Incremented once per clearCaches call, so consumers comparing its count can tell that cached
     * language and dialect were reset.
     */
    private final SimpleModificationTracker modificationTracker;

    public DbDataSourceImpl(@NotNull Project project, @NotNull RawDataSource dataSource, @NotNull DataSourceManager<RawDataSource> manager) {
        super(dataSource);
        this.project = project;
        // The cast requires the passed manager to be an AbstractDataSourceManager; any other
        // implementation fails here with a ClassCastException.
        this.manager = (AbstractDataSourceManager<RawDataSource>) manager;
        this.language = new SynchronizedClearableLazy<>(() -> ObjectUtils.notNull(this.manager.getQueryLanguage(delegate), SqlLanguageDialect.getGenericDialect()));
        this.dialect = new SynchronizedClearableLazy<>(() -> ObjectUtils.notNull(this.manager.getDatabaseDialect(getDelegate()), AbstractDatabaseDialect.getGenericDialect()));
        // Identity-based, so two equal but distinct model objects get separate wrappers.
        this.dbElementMap = CollectionFactory.createConcurrentWeakKeyWeakValueIdentityMap();
        this.modificationTracker = new SimpleModificationTracker();
    }

    @NotNull
    @Override
    public ModificationTracker getModificationTracker() {
        return modificationTracker;
    }

    @Override
    public boolean isLoading() {
        return manager.isLoading(delegate);
    }

    @NotNull
    @Override
    public Promise<?> getLoadingPromise() {
        return Promises.resolvedPromise();
    }

    @NotNull
    @Override
    public RawDataSource getDelegateDataSource() {
        return delegate;
    }

    @Override
    public boolean isQuoted() {
        return true;
    }

    /**
     * Returns false at once for a disposed project.
     */
    @Override
    public boolean isValid() {
        Project project = getProject();
        if (project.isDisposed()) {
            return false;
        }

        DbPsiFacade dbPsiFacade = DbPsiFacade.getInstance(project);
        long modificationCount = dbPsiFacade.getModificationCount();
        // Fast path: if the facade count equals the last recorded one, the manager is not asked
        // again.
        if (modificationCount == modificationVersion) return true;

        if (!manager.containsDataSource(getDelegate())) {
            return false;
        }

        // The count is recorded only after the manager confirms the data source, so a removed data
        // source keeps failing. Example: recorded 5, facade now at 7, source still registered, so
        // 7 is stored and a later call at 7 skips the lookup.
        modificationVersion = modificationCount;
        return true;
    }

    public void clearCaches() {
        language.drop();
        dialect.drop();
        // The trace is stored even while the data source is still valid, so isValidObject can
        // later attach it to child elements that turn invalid.
        Throwable trace = new Throwable("DbDataSourceImpl.clearCaches");
        INVALIDATION_TRACE.set(this, trace);
        if (!isValid()) {
            PsiInvalidElementAccessException.setInvalidationTrace(this, trace);
        }
        modificationTracker.incModificationCount();
    }

    @NotNull
    @Override
    public Dbms getDbms() {
        return delegate.getDbms();
    }

    @Nullable
    @Override
    public Version getVersion() {
        return delegate.getVersion();
    }

    @NotNull
    public DataSourceManager<RawDataSource> getDataSourceManager() {
        return manager;
    }

    @NotNull
    @Override
    public DbDataSourceImpl getDataSource() {
        return this;
    }

    @Nullable
    @Override
    public String getComment() {
        return delegate.getComment();
    }

    @NotNull
    public Language getLanguage() {
        return getQueryLanguage();
    }

    @Override
    public boolean isWritable() {
        // Only AbstractDataSource carries a read-only flag; any other raw data source type counts
        // as not writable.
        final AbstractDataSource dataSource = ObjectUtils.tryCast(getDataSource().getDelegateDataSource(), AbstractDataSource.class);
        return dataSource != null && !dataSource.isReadOnly();
    }

    public boolean canNavigateToSource() {
        return false;
    }

    /**
     * This element is the tree root: it has no parent, reports ObjectKind.ROOT and has no
     * containing file.
     */
    @Override
    public DbElement getParent() {
        return null;
    }

    @NotNull
    @Override
    public String getName() {
        return delegate.getName();
    }

    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        // The rename goes through the manager, and the same wrapper is returned because getName
        // reads the name from the delegate each time.
        manager.renameDataSource(getDelegate(), name);
        return this;
    }

    @NotNull
    @Override
    public String getUniqueId() {
        return delegate.getUniqueId();
    }

    @NotNull
    @Override
    public NameVersion getDatabaseVersion() {
        return delegate.getDatabaseVersion();
    }

    @NotNull
    @Override
    public ObjectKind getKind() {
        return ObjectKind.ROOT;
    }

    @Nullable
    public Icon getBaseIcon() {
        // getIcon ignores the open flag and always returns this base icon.
        return delegate.getIcon(0);
    }

    @Nullable
    public Icon getIcon(boolean open) {
        return getBaseIcon();
    }

    @Override
    public PsiFile getContainingFile() {
        return null;
    }

    @NotNull
    @Override
    public Project getProject() {
        return project;
    }

    @Nullable
    @Override
    public RawConnectionConfig getConnectionConfig() {
        return delegate.getConnectionConfig();
    }

    @NotNull
    @Override
    public AbstractDatabaseDialect getDatabaseDialect() {
        // Validity is checked before the lazy dialect is computed or returned.
        checkValid();
        return dialect.getValue();
    }

    @NotNull
    @Override
    public Language getQueryLanguage() {
        checkValid();
        return language.getValue();
    }

    @Nullable
    public Language getCachedQueryLanguage() {
        // Unlike getQueryLanguage, this neither checks validity nor triggers computation; it
        // returns null until getQueryLanguage has run after construction or after clearCaches.
        return language.isInitialized() ? language.getValue() : null;
    }

    @Nullable
    public Language getPushedQueryLanguage() {
        return manager.getPushedQueryLanguage(delegate);
    }

    @NotNull
    @Override
    public DasModel getModel() {
        checkValid();
        // requireNonNull turns a null delegate into a NullPointerException instead of a later
        // failure.
        return Objects.requireNonNull(getDelegate()).getModel();
    }

    @Override
    public <S> Function<DasObject, S> mapper() {
        // Unchecked cast: the caller picks S and the found DbElement, or null, is cast to it, so a
        // wrong S only fails where the value is used.
        return o -> (S) findElement(o);
    }

    @Override
    public DbElement findElement(@Nullable DasObject o) {
        // Null and objects that are already wrappers are returned as they are.
        if (o == null || o instanceof DbElement) {
            return (DbElement) o;
        }
        // Objects outside this data source's model give null, so wrappers are only created for
        // this model.
        if (!delegate.getModel().contains(o)) {
            return null;
        }
        // The model's BasicRoot maps to this data source itself rather than to a cached wrapper.
        if (o instanceof BasicRoot) {
            return this;
        }
        return dbElementMap.computeIfAbsent(o, this::createDbElement);
    }

    @NotNull
    private DbElement createDbElement(@NotNull DasObject dasElement) {
        var kind = dasElement.getKind();
        DasObject dasParent = dasElement.getDasParent();
        DbElement parent = dasParent == null ? this : findElement(dasParent);
        if (isNamespace(kind)) {
            return new DbNamespaceImpl(parent, dasElement);
        }
        else if (dasElement instanceof DasUserDefinedType) {
            // FIXME: TableType or Custom Type
            throw new UnsupportedOperationException("Not implemented yet: Db{Table|Custom}TypeImpl");
        }
        else if (dasElement instanceof DasRoutine) {
            return new DbRoutineImpl(parent, (DasRoutine) dasElement);
        }
        else if (dasElement instanceof DasOperator) {
            throw new UnsupportedOperationException("Not implemented yet: DbOperatorImpl");
        }
        else if (dasElement instanceof DasTable) {
            return new DbTableImpl(parent, (DasTable) dasElement);
        }
        else if (kind == ObjectKind.COLUMN && dasElement instanceof DasColumn && parent instanceof DbTable) {
            return new DbColumnImpl((DbTable) parent, (DasColumn) dasElement);
        }
        else if (kind == ObjectKind.COLUMN && dasElement instanceof DasTypedObject) {
            throw new UnsupportedOperationException("Not implemented yet: DbObjectAttributeImpl");
        }
        else if (kind == ObjectKind.OBJECT_ATTRIBUTE && dasElement instanceof DasTypedObject) {
            throw new UnsupportedOperationException("Not implemented yet: DbObjectAttributeImpl");
        }
        else if (kind == ObjectKind.KEY && dasElement instanceof DasTableKey && parent instanceof DbTable) {
            return new DbTableKeyImpl((DbTable) parent, (DasTableKey) dasElement);
        }
        else if (kind == ObjectKind.FOREIGN_KEY && dasElement instanceof DasForeignKey && parent instanceof DbTable) {
            return new DbForeignKeyImpl((DbTable) parent, (DasForeignKey) dasElement);
        }
        else if (kind == ObjectKind.INDEX && dasElement instanceof DasIndex && parent instanceof DbTable) {
            return new DbIndexImpl((DbTable) parent, (DasIndex) dasElement);
        }
        else if (kind == ObjectKind.PACKAGE) {
            throw new UnsupportedOperationException("Not implemented yet: DbPackageImpl");
        }
        else if (kind == ObjectKind.TRIGGER && dasElement instanceof DasTrigger && parent instanceof DbTable){
            return new DbTriggerImpl((DbTable) parent, (DasTrigger) dasElement);
        }
        else if (dasElement instanceof DasSynonym) {
            throw new UnsupportedOperationException("Not implemented yet: DbSynonymImpl");
        }
        else if (dasElement instanceof DasSchemaChild) {
            // Tested late so that the more specific interfaces above win; whatever matches no
            // branch becomes a generic DbObjectImpl.
            return new DbSchemaChildImpl(parent, (DasSchemaChild) dasElement);
        }
        return new DbObjectImpl<>(parent, dasElement);
    }

    private static boolean isNamespace(@Nullable ObjectKind kind) {
        // A null kind is never a namespace.
        return kind != null && NAMESPACE_KINDS.contains(kind);
    }

    @Override
    @Nullable
    public DbElement findElement(@NotNull ObjectPath path) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @NotNull
    @Override
    public JBIterable<DasObject> findObjects(@NotNull ObjectPath path) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @NotNull
    public JBIterable<DbElement> findChildren(@NotNull DbElement element) {
        checkValid();
        var delegate = element.getDelegate();
        JBIterable<? extends DasObject> children;
        // For the data source itself the children are the model's roots; for other elements they
        // are the DAS children, with null passed as the kind filter.
        if (element == this) {
            children = getModel().getModelRoots();
        }
        else if (delegate instanceof DasObject) {
            children = ((DasObject) delegate).getDasChildren(null);
        }
        else {
            // Elements whose delegate is not a DasObject have no children here.
            return JBIterable.empty();
        }
        return children.map(o -> findElement(o));
    }

    /**
     * Mirrors isValid for a child element, but uses the element's own recorded count. The element
     * is valid only if the data source is valid, its model object is not dropped and the current
     * model still contains it; only then is the count stored on the element.
     */
    boolean isValidObject(DbObjectImpl<?,?> e) {
        Project project = getProject();
        DbPsiFacade dbPsiFacade = DbPsiFacade.getInstance(project);
        long modificationCount = dbPsiFacade.getModificationCount();
        // already validated at the current modification count
        if (e.modificationVersion == modificationCount) return true;
        boolean result;
        if (isValid()) {
            DasModel model = getDelegate().getModel();
            DasObject delegate = e.getDelegate();
            result = isValid(delegate) && model.contains(delegate);
            if (result) {
                e.modificationVersion = modificationCount;
                return true;
            }
        } else {
            result = false;
        }
        // record the data source's invalidation trace if the element has none yet
        if (PsiInvalidElementAccessException.getInvalidationTrace(e) == null) {
            // The stored trace is null when clearCaches has never run on this data source.
            PsiInvalidElementAccessException.setInvalidationTrace(e, INVALIDATION_TRACE.get(this));
        }
        return result;
    }


    /**
     * Only BasicElement carries a dropped flag; any other model object counts as not dropped.
     */
    private boolean isValid(DasObject delegate) {
        if (delegate instanceof BasicElement) {
            BasicElement basic = (BasicElement) delegate;
            return !basic.isDropped();
        }
        return true;
    }

    @NotNull
    @Override
    public ModelNameIndex getNameIndex() {
        // getModel runs the validity check first; only an AbstractModel has a name index, and
        // every other model gets the shared empty index.
        DasModel model = getModel();
        return model instanceof AbstractModel ? ((AbstractModel) model).getNameIndex() : DbModelNameIndexImpl.EMPTY_INDEX;
    }

    @Nullable
    @Override
    public String getDefaultSchema() {
        return delegate.getDefaultSchema();
    }

    @Nullable
    @Override
    public String getDefaultCatalog() {
        return delegate.getDefaultCatalog();
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return delegate.getDisplayName();
    }
}
