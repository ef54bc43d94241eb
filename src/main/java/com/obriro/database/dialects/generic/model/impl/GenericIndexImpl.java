/*
 * Models one index of a table in the generic dialect as an element inside a named family that the
 * table owns. Each property is read through getDelegate(). Each setter first compares the new
 * value with the current one and calls the delegate only on a change; the collection setters
 * instead write unless both the old and new values are empty. The index is a leaf: it has no
 * children and no families, and it reaches its database and schema through its table.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericIndex;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericIndexImpl extends AbstractRegularElement<GenericIndex> implements GenericIndex {
    GenericIndexImpl(@NotNull ElementFamily<GenericIndexImpl> parentFamily, long elementId) {
        super(parentFamily, elementId);
    }

    @Override
    @NotNull
    public ObjectKind getKind() {
        return ObjectKind.INDEX;
    }

    @Override
    @NotNull
    public GenericTableImpl getParent() {
        // The owner of the parent family is taken to be the table; the cast throws
        // ClassCastException if an index family is owned by any other type.
        return (GenericTableImpl) this.getParentFamily().getOwner();
    }

    @Override
    @NotNull
    public NamedElementFamily<GenericIndexImpl> getParentFamily() {
        // Narrows the inherited family to NamedElementFamily with a raw cast so getParent() can
        // call getOwner(); a family of another kind passed to the constructor fails here at run
        // time.
        return (NamedElementFamily) super.getParentFamily();
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
        return this.getParent();
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicElement> getChildren() {
        // An index is a leaf, so this method, getFamilies() and familyOf() report nothing for any
        // kind.
        return JBIterable.empty();
    }

    @Override
    @NotNull
    public List<? extends Family<? extends BasicElement>> getFamilies() {
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
        return null;
    }

    @Override
    public BasicDatabase getDatabase() {
        // Reaches the database through the table; if the parent is null, no database is reported.
        BasicElement parent = this.getParent();
        return parent != null ? parent.getDatabase() : null;
    }

    @Override
    @Nullable
    public GenericSchema getSchema() {
        GenericTable table = this.getTable();
        return table != null ? table.getSchema() : null;
    }

    @Override
    @NotNull
    public String getName() {
        return this.getNameInternal();
    }

    @Override
    public void setName(@NotNull String name) {
        // String.equals skips the delegate write when the name is unchanged, so renaming idx_a to
        // idx_a makes no call.
        if (!this.getName().equals(name)) {
            this.getDelegate().setName(name);
        }

    }

    @Override
    @Nullable
    public String getComment() {
        return this.getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
        // Objects.equals accepts null on either side, so clearing an already absent comment (null
        // to null) makes no call.
        if (!Objects.equals(this.getComment(), comment)) {
            this.getDelegate().setComment(comment);
        }

    }

    @Override
    @NotNull
    public List<String> getColumnNames() {
        return this.getDelegate().getColumnNames();
    }

    @Override
    public void setColumnNames(@Nullable List<String> colNames) {
        // A null list is treated as empty so the emptiness test below cannot throw.
        if (colNames == null) colNames = Collections.emptyList();
        // Only an empty-to-empty update is skipped, and equal non-empty lists are still written:
        // current [a, b] with new [a, b] calls the delegate, while current [] with new null does
        // not.
        if (!colNames.isEmpty() || !this.getColumnNames().isEmpty()) {
            this.getDelegate().setColumnNames(colNames);
        }

    }

    @Override
    @NotNull
    public Set<String> getReverseColNames() {
        return this.getDelegate().getReverseColNames();
    }

    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
        // Follows the same rule as setColumnNames: null becomes an empty set, and the write is
        // skipped only when both sets are empty.
        if (reverseColNames == null) reverseColNames = Collections.emptySet();
        if (!reverseColNames.isEmpty() || !this.getReverseColNames().isEmpty()) {
            this.getDelegate().setReverseColNames(reverseColNames);
        }

    }

    @Override
    @NotNull
    public Map<String, String> getColumnOptions() {
        return this.getDelegate().getColumnOptions();
    }

    @Override
    public void setColumnOptions(@NotNull Map<String, String> columnOptions) {
        // Nothing here replaces null, so the map must be non-null; the write is skipped only when
        // both maps are empty.
        if (!columnOptions.isEmpty() || !this.getColumnOptions().isEmpty()) {
            this.getDelegate().setColumnOptions(columnOptions);
        }

    }

    @Override
    public boolean isUnique() {
        return this.getDelegate().isUnique();
    }

    @Override
    public void setUnique(boolean unique) {
        // The boolean setters below all follow this pattern, so setUnique(true) on an already
        // unique index makes no call.
        if (this.isUnique() != unique) {
            this.getDelegate().setUnique(unique);
        }

    }

    @Override
    public boolean isClustering() {
        return this.getDelegate().isClustering();
    }

    @Override
    public void setClustering(boolean clustering) {
        if (this.isClustering() != clustering) {
            this.getDelegate().setClustering(clustering);
        }

    }

    @Override
    public boolean isFunctionBased() {
        return this.getDelegate().isFunctionBased();
    }

    @Override
    public void setFunctionBased(boolean functionBased) {
        if (this.isFunctionBased() != functionBased) {
            this.getDelegate().setFunctionBased(functionBased);
        }

    }

    @Override
    @Nullable
    public String getCondition() {
        return this.getDelegate().getCondition();
    }

    @Override
    public void setCondition(@Nullable String condition) {
        if (!Objects.equals(this.getCondition(), condition)) {
            this.getDelegate().setCondition(condition);
        }

    }

    @Override
    public void setAccessMethod(@Nullable String accessMethod) {
        if (!Objects.equals(this.getAccessMethod(), accessMethod)) {
            this.getDelegate().setAccessMethod(accessMethod);
        }

    }

    @Override
    public String getAccessMethod() {
        return this.getDelegate().getAccessMethod();
    }

    @Override
    public boolean isNameQuoted() {
        return this.getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
        if (this.isNameQuoted() != nameQuoted) {
            this.getDelegate().setNameQuoted(nameQuoted);
        }

    }

    @Override
    public boolean isNameSurrogate() {
        return this.getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
        if (this.isNameSurrogate() != nameSurrogate) {
            this.getDelegate().setNameSurrogate(nameSurrogate);
        }

    }

    @Override
    public boolean isOutdated() {
        return this.getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
        if (this.isOutdated() != outdated) {
            this.getDelegate().setOutdated(outdated);
        }

    }

    @Override
    public boolean isAutoCreated() {
        return this.getDelegate().isAutoCreated();
    }

    @Override
    public void setAutoCreated(boolean autoCreated) {
        if (this.isAutoCreated() != autoCreated) {
            this.getDelegate().setAutoCreated(autoCreated);
        }

    }
}
