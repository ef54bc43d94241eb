/*
 * Lazily builds and caches a name lookup over a DasModel: exact names map to lists of objects, and
 * a case-insensitive map leads from any spelling to the exact names stored. The index is built on
 * first query by a breadth-first walk and published with compareAndSet, so threads racing to build
 * it all end up using the first one published. clear() drops the cache, and the next query builds
 * it again from the model's current state.
 */
package com.obriro.database.psi;

import com.obriro.database.model.impl.AbstractModel;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.ModelNameIndex;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnstableApiUsage")
public class DbModelNameIndexImpl implements ModelNameIndex {
    /**
     * Shared index over an empty model.
     */
    public static final ModelNameIndex EMPTY_INDEX = new DbModelNameIndexImpl(DasUtil.emptyModel());

    private final DasModel model;
    /**
     * Null until the first query builds the index, and again after clear().
     */
    private final AtomicReference<NameIndex> nameIndex = new AtomicReference<>();

    public DbModelNameIndexImpl(DasModel model) {
        this.model = model;
    }

    public void clear() {
        nameIndex.set(null);
    }

    @Override
    public @NotNull Collection<String> getAllNames() {
        // Exact names only; objects sharing a name appear once here.
        return getNameIndex().objects.keySet();
    }

    @Override
    public @NotNull Collection<DasObject> getObjectsByName(@NotNull String name) {
        return getNameIndex().getObjects(name);
    }

    @Override
    public @NotNull JBIterable<DasObject> getObjectsByNameInsensitive(@NotNull String name) {
        NameIndex index = getNameIndex();
        // Keys compare case-insensitively, so if objects are named "Users" and "USERS", looking up
        // "users" gives both spellings, and flatten returns every object under either.
        Set<String> names = index.caseInsensitive.get(name);
        if (names == null) return JBIterable.empty();
        return JBIterable.from(names).flatten(index::getObjects);
    }

    private @NotNull NameIndex getNameIndex() {
        // The root is added by hand because the traversal below filters out ROOT objects; it is
        // only found for AbstractModel.
        DasObject root = model instanceof AbstractModel ? ((AbstractModel) model).getRoot() : null;
        NameIndex result;
        NameIndex res;
        do {
            result = nameIndex.get();
            if (null != result) {
                return result;
            }

            // A fresh index for each attempt, so a lost race leaves no partial data in the
            // published one.
            res = new NameIndex();
            if (null != root) {
                res.put(root.getName(), root);
            }

            // Routines are indexed, but the walk does not descend into them, so their children
            // never get names here.
            JBTreeTraverser<DasObject> traverser = model.traverser()
                    .expand(obj -> obj.getKind() != ObjectKind.ROUTINE)
                    .filter(obj -> obj.getKind() != ObjectKind.ROOT);
            int i = 0;
            for (DasObject o : traverser.bfsTraversal()) {
                // Every 1024th object (i = 1024, 2048, ...) checks for cancellation and whether
                // another thread has already published an index; if one has, this build is dropped
                // and that one is returned.
                if (++i % 1024 == 0) {
                    //有概率当前任务被取消,取消后再创建额外创建索引增加内存负担
                    ProgressManager.checkCanceled();
                    result = nameIndex.get();
                    if (null != result) {
                        return result;
                    }
                }
                String name = o.getName();
                res.put(name, o);
            }
            // Trims the maps only after the walk, when no more names will be added.
            res.compact();
        } while (!nameIndex.compareAndSet(null, res));

        // Returned only once compareAndSet has stored this very instance.
        return res;
    }

    private static final class NameIndex {
        /**
         * Each list keeps objects in the order they were added, and duplicate names add to the
         * same list.
         */
        final Map<String, List<DasObject>> objects = CollectionFactory.createSmallMemoryFootprintMap();
        final Map<String, Set<String>> caseInsensitive = CollectionFactory.createCaseInsensitiveStringMap();

        void put(@NotNull String name, @NotNull DasObject object) {
            List<DasObject> objectsBucket = objects.computeIfAbsent(name, k -> new SmartList<>());
            objectsBucket.add(object);

            // Because keys compare case-insensitively, every spelling lands in the bucket created
            // by the first one, and the set keeps each exact spelling once.
            Set<String> namesBucket = caseInsensitive.computeIfAbsent(name, k -> new ObjectOpenHashSet<>());
            namesBucket.add(name);
        }

        void compact() {
            CollectionFactory.trimMap(objects);
            // Trims each spelling set before trimming the map that holds them.
            caseInsensitive.values().forEach(CollectionFactory::trimSet);
            CollectionFactory.trimMap(caseInsensitive);
        }

        @NotNull Collection<DasObject> getObjects(@NotNull String name) {
            Collection<DasObject> result = objects.get(name);
            // Returns an empty list, never null, for names that are not in the index.
            return result != null ? result : Collections.emptyList();
        }
    }
}
