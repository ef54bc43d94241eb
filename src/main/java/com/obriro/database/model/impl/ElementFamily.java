/*
 * Keeps the ordered child elements of one kind under a single owner element, built through a
 * supplied factory and registered with the owner's model. The children live in a volatile list
 * that stays null until the first child is added, and goes back to null when removal empties it or
 * clear runs, so every reader copies the field into a local and treats null as empty. Creation,
 * removal and clearing call owner.doModify(false) before changing anything, and each removed or
 * cleared child gets drop(false).
 */
package com.obriro.database.model.impl;

import com.obriro.database.model.basic.BasicDataObject;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.ModifiableFamily;
import com.obriro.database.model.meta.BasicMetaObject;
import com.intellij.database.model.ObjectKind;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ElementFamily<E extends AbstractElement<?>> implements ModifiableFamily<E> {

    @NotNull
    private final AbstractElement<?> owner;
    /**
     * Meta object describing the children; its kind is what getChildrenKind and getDisplayName
     * report.
     */
    private final BasicMetaObject<?> meta;
    private final ElementFactory<E> factory;
    @Nullable
    protected volatile List<E> elements = null;

    public ElementFamily(@NotNull AbstractElement<?> owner, @NotNull ObjectKind kind, @NotNull ElementFactory<E> factory) {
        // Resolves the child meta object for kind from the owner's meta object; if the owner's
        // meta has no such child, requireNonNull throws NullPointerException here.
        this(owner, Objects.requireNonNull(BasicMetaObject.findChild(owner.getMetaObject(), kind)), factory);
    }

    public ElementFamily(@NotNull AbstractElement<?> owner, @NotNull BasicMetaObject<?> meta, @NotNull ElementFactory<E> factory) {
        this.owner = owner;
        this.meta = meta;
        this.factory = factory;
    }

    public @NotNull AbstractElement<?> getOwner() {
        return owner;
    }

    @Override
    public @NotNull BasicMetaObject<?> getMetaObject() {
        return meta;
    }

    @Override
    public @NotNull ObjectKind getChildrenKind() {
        return meta.getKind();
    }

    @Override
    public @NotNull AbstractModel getModel() {
        return owner.getModel();
    }

    @Override
    public @NotNull E first() {
        // Reading the volatile field once keeps the null check and the get on the same list even
        // if another call sets the field to null meanwhile.
        List<E> list = this.elements;
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        // Both first and last throw rather than return null when there are no children.
        throw new IllegalStateException("Empty family");
    }

    @Override
    public @NotNull E last() {
        List<E> list = this.elements;
        if (list != null && !list.isEmpty()) {
            return list.get(list.size() - 1);
        }
        throw new IllegalStateException("Empty family");
    }

    @Override
    public int indexOf(@Nullable BasicElement element) {
        if (element == null) return -1;
        List<E> list = this.elements;
        return list == null ? -1 : list.indexOf(element);
    }

    @Override
    public boolean isEmpty() {
        List<E> list = this.elements;
        return list == null || list.isEmpty();
    }

    @Override
    public int size() {
        List<E> list = this.elements;
        return list == null ? 0 : list.size();
    }

    @Override
    public @Nullable E find(@NotNull Predicate<? super E> condition) {
        List<E> list = this.elements;
        if (list != null) {
            for (E e : list) {
                if (condition.test(e)) return e;
            }
        }
        return null;
    }

    @Override
    public @NotNull Iterator<E> iterator() {
        List<E> list = this.elements;
        return list == null ? Collections.emptyListIterator() : list.iterator();
    }

    @Override
    public @NotNull E createElement() {
        // Takes a fresh id from the model; the overload below lets the caller choose the id.
        return createElement(getModel().nextElementId());
    }

    public @NotNull E createElement(long id) {
        AbstractModel model = owner.getModel();
        // The owner is told about the change before the child exists, then the child is appended
        // last and only afterwards handed to the model through doCreateElement.
        owner.doModify(false);
        E child = factory.create(this, id);
        // The first child allocates the list; later children reuse it.
        if (elements == null) elements = new CopyOnWriteArrayList<>();
        elements.add(child);
        model.doCreateElement(child);
        return child;
    }

    @Override
    public @NotNull E createElement(@Nullable BasicDataObject dataObject) {
        E child = createElement();
        // Data is applied after the child is already in the list and registered with the model.
        child.setData(dataObject, false, null);
        return child;
    }

    @Override
    public void remove(@NotNull Predicate<? super E> condition) {
        List<E> list = this.elements;
        if (list == null) return;
        boolean notified = false;
        // Walks from the end so removing index i does not shift the indices still to be visited;
        // with 4 children where 1 and 3 match, index 3 goes first, then index 1, leaving the
        // former 0 and 2.
        for (int i = list.size() - 1; i >= 0; i--) {
            E e = list.get(i);
            if (condition.test(e)) {
                // doModify is called once, on the first match, and not at all if nothing matches.
                if (!notified) {
                    notified = true;
                    owner.doModify(false);
                }
                e.drop(false);
                list.remove(i);
            }
        }
        // Restores the null-means-empty state.
        if (list.isEmpty()) this.elements = null;
    }

    @Override
    public void markChildrenSyncPending() {
        // Goes through iterator(), so an empty family does nothing.
        for (E e : this) {
            e.setSyncPending(true);
        }
    }

    @Override
    public void removeSyncPendingChildren() {
        remove(BasicElement::isSyncPending);
    }

    @Override
    public void clear() {
        List<E> list = this.elements;
        if (list == null) return;
        owner.doModify(false);
        // The field is cleared before the children are dropped, so during the drop calls the
        // family already reads as empty.
        this.elements = null;
        for (int i = list.size() - 1; i >= 0; i--) {
            E e = list.get(i);
            e.drop(false);
        }
    }

    @Override
    public @NotNull String getDisplayName() {
        return meta.getKind().code();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (isEmpty()) {
            sb.append("Empty Family of ");
        } else {
            // Three children, for example, give "Family of 3 " followed by the kind's presentable
            // name, then " (owner: ", the owner's kind name, its element id and ")".
            sb.append("Family of ").append(size()).append(' ');
        }
        sb.append(getChildrenKind().getPresentableName());
        BasicElement o = this.owner;
        sb.append(" (owner: ").append(o.getKind().getPresentableName()).append(' ').append(o.getElementId()).append(')');
        return sb.toString();
    }

    @Override
    public void sort(@NotNull Comparator<? super E> comparator) {
        List<E> list = this.elements;
        if (list != null) {
            // Sorts in place; CopyOnWriteArrayList installs a new backing array, so iterators
            // obtained earlier keep the old order.
            list.sort(comparator);
        }
    }

    @FunctionalInterface
    public interface ElementFactory<E extends AbstractElement<?>> {
        @NotNull E create(ElementFamily<E> family, long id);
    }

}
