package com.obriro.database.model.impl;

import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.basic.BasicModelListener;
import com.obriro.database.model.basic.BasicMultiDatabaseRoot;
import com.obriro.database.model.basic.BasicRoot;
import com.obriro.database.model.introspection.IntrospectionStateListener;
import com.obriro.database.model.introspection.IntrospectionUnit;
import com.obriro.database.model.meta.BasicMetaModel;
import com.obriro.database.psi.DbModelNameIndexImpl;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.ModelNameIndex;
import com.intellij.database.util.Casing;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the models: element ids, the lock that guards introspection and import, the listeners and the name index.
 * <p>
 * Changes of elements are collected and told to the {@link BasicModelListener}s when the lock is released
 * (or by {@link #fireModified()}), as one set of added, changed and removed elements.
 */
public abstract class AbstractModel implements BasicModel {
    private static final Logger LOG = Logger.getInstance(AbstractModel.class);

    @NotNull
    private final BasicMetaModel<?> metaModel;
    private final AtomicLong lastElementId = new AtomicLong();
    private final AtomicReference<Object> lockOwner = new AtomicReference<>();
    private final List<BasicModelListener> listeners = new CopyOnWriteArrayList<>();
    private final List<IntrospectionStateListener> introspectionListeners = new CopyOnWriteArrayList<>();
    private final DbModelNameIndexImpl nameIndex = new DbModelNameIndexImpl(this);

    private final Object changesLock = new Object();
    private Set<BasicElement> added = newSet();
    private Set<BasicElement> changed = newSet();
    private Set<BasicElement> removed = newSet();

    protected AbstractModel(@NotNull BasicMetaModel<?> metaModel) {
        this.metaModel = metaModel;
    }

    private static Set<BasicElement> newSet() {
        return Collections.newSetFromMap(new IdentityHashMap<>());
    }

    @Override
    @NotNull
    public BasicMetaModel<?> getMetaModel() {
        return metaModel;
    }

    @Override
    @NotNull
    public abstract BasicRoot getRoot();

    @Override
    @NotNull
    public ModelNameIndex getNameIndex() {
        return nameIndex;
    }

    /**
     * @return a new id, unique in this model (the root has 0).
     */
    public long nextElementId() {
        return lastElementId.incrementAndGet();
    }

    void doCreateElement(@NotNull AbstractElement<?> element) {
        synchronized (changesLock) {
            added.add(element);
        }
        nameIndex.clear();
    }

    void doModifyElement(@NotNull AbstractElement<?> element) {
        synchronized (changesLock) {
            if (!added.contains(element)) {
                changed.add(element);
            }
        }
        nameIndex.clear();
    }

    void doDropElement(@NotNull AbstractElement<?> element) {
        synchronized (changesLock) {
            if (!added.remove(element)) {
                removed.add(element);
            }
            changed.remove(element);
        }
        nameIndex.clear();
    }

    /**
     * Tells the listeners about the changes collected since the last call, if any.
     */
    public void fireModified() {
        Set<BasicElement> a, c, r;
        synchronized (changesLock) {
            if (added.isEmpty() && changed.isEmpty() && removed.isEmpty()) return;
            a = added;
            c = changed;
            r = removed;
            added = newSet();
            changed = newSet();
            removed = newSet();
        }
        for (BasicModelListener listener : listeners) {
            try {
                listener.modified(a, c, r);
            } catch (RuntimeException e) {
                LOG.error("Model listener failed", e);
            }
        }
    }

    @Override
    public void addListener(@NotNull BasicModelListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NotNull BasicModelListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addIntrospectionListener(@NotNull IntrospectionStateListener listener) {
        introspectionListeners.add(listener);
    }

    @Override
    public void removeIntrospectionListener(@NotNull IntrospectionStateListener listener) {
        introspectionListeners.remove(listener);
    }

    @Override
    public void notifyIntrospectionStateChanged(@NotNull IntrospectionUnit unit) {
        for (IntrospectionStateListener listener : introspectionListeners) {
            try {
                listener.introspectionStateChanged(unit);
            } catch (RuntimeException e) {
                LOG.error("Introspection state listener failed", e);
            }
        }
    }

    /**
     * Takes the lock of the model for the given owner (introspection, import). Taking it again by the same owner succeeds.
     *
     * @return false if another owner holds the lock
     */
    @Override
    public boolean acquireLock(@NotNull Object owner) {
        return lockOwner.compareAndSet(null, owner) || lockOwner.get() == owner;
    }

    /**
     * Releases the lock held by the given owner and tells the listeners about the changes made meanwhile.
     *
     * @return false if the owner did not hold the lock
     */
    @Override
    public boolean releaseLock(@NotNull Object owner) {
        if (!lockOwner.compareAndSet(owner, null)) {
            return false;
        }
        fireModified();
        return true;
    }

    @Override
    @Nullable
    public Object getLockOwner() {
        return lockOwner.get();
    }

    @Override
    @NotNull
    public Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
        for (DasObject o = context; o != null; o = o.getDasParent()) {
            if (o instanceof CasingProvider provider) {
                return provider.getCasing(kind, context);
            }
        }
        return getRoot().getCasing(kind, context);
    }

    /**
     * @return the only database of a multi-database model, the root of a single-database model, null otherwise.
     */
    @Override
    @Nullable
    public DasNamespace getCurrentRootNamespace() {
        BasicRoot root = getRoot();
        if (root instanceof DasNamespace namespace) {
            return namespace;
        }
        if (root instanceof BasicMultiDatabaseRoot multi && multi.getDatabases().size() == 1) {
            return multi.getDatabases().first();
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + metaModel.getDbms().getName() + ")";
    }
}
