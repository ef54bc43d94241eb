/*
 * Holds the value shown in one node of a Mongo document tree, keeping the value it was loaded with
 * next to the value being edited, plus flags that drive display and editing. Edits go through
 * setCurrentValue, which rejects input when the value is not editable, is deleted or is unchanged,
 * recomputes the modified flag against the original, and then reports the change to the owning
 * node through onValueChanged. Text conversion in both directions uses an optional DataConverter:
 * createValueFromString needs one, while toString and convertToString fall back to the value's own
 * toString.
 */
package com.obriro.database.execution.ui.mongo.model;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dialects.mongo.types.MongoFieldValueType;
import com.obriro.database.execution.ui.CreatableFromString;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoTreeNodeValue<T> implements CreatableFromString<T> {
    /**
     * Returned by toString whenever the current value is null.
     */
    public static final String NULL_LABEL = "<null>";

    protected final MongoTreeNode parent;

    protected final MongoFieldValueType type;

    /**
     * Baseline for checkAndSetModified and never reassigned, so a value edited back to this one
     * counts as unmodified again.
     */
    protected final T originalValue;

    /**
     * Starts equal to the original and changes only through setCurrentValue.
     */
    protected T currentValue;

    /**
     * Of these flags, editable and deleted gate setCurrentValue, expandable gates setExpanded,
     * inlineEdit is cleared when the value becomes null, and modified is recomputed on each edit;
     * the rest are only stored for callers.
     */
    protected boolean expandable = false;
    protected boolean editable = true;
    protected boolean inlineEdit = true;
    protected boolean binary = false;
    protected boolean specialEditor = false;
    protected boolean modified = false;
    protected boolean deleted = false;
    protected boolean expanded = false;
    protected boolean error = false;
    protected boolean added = false;
    protected boolean replaced = false;

    /**
     * When null, createValueFromString throws and the string methods use the value's own toString.
     */
    @Nullable
    protected DataConverter<?> converter;

    /**
     * Original and current share one reference here, so a mutable value changed in place also
     * changes the baseline; the constructor taking a CopyFactory keeps them apart.
     */
    public MongoTreeNodeValue(@NotNull MongoTreeNode parent, @Nullable T value) {
        this.originalValue = value;
        currentValue = value;
        this.parent = parent;
        // Derived once from the initial value; setCurrentValue does not update it.
        this.type = MongoFieldValueType.getTypeByValue(value);
    }

    public MongoTreeNodeValue(@NotNull
                                    MongoTreeNode parent,
                            @Nullable T value,
                            @NotNull CopyFactory<T> copier
    ) {
        // The copy becomes the baseline while the caller's instance becomes the current value, so
        // in-place edits to it show up as a difference in checkAndSetModified.
        this.originalValue = copier.copy(value);
        currentValue = value;
        this.parent = parent;
        this.type = MongoFieldValueType.getTypeByValue(value);
    }

    public MongoFieldValueType getType() {
        return type;
    }

    public MongoTreeNode getParent() {
        return parent;
    }

    public T getOriginalValue() {
        return originalValue;
    }

    public T getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Object aValue) {
        if (!editable || deleted) {
            throw new IllegalArgumentException("Values is not editable or deleted");
        }

        // Objects.equals treats two nulls as equal, so setting null on a null value also throws.
        if (Objects.equals(currentValue, aValue)) {
            throw new IllegalArgumentException("Value is not changed");
        }
        // Kept only to be passed to onValueChanged after the swap.
        var oldValue = currentValue;
        try {
            this.currentValue = (T) aValue;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("The given value cannot be converted to the type of the cell.", e);
        }

        // A null value is not edited inline; nothing in this class turns inline editing back on
        // when a later non-null value is set.
        if (currentValue == null) {
            inlineEdit = false;
        }

        // For example, original 5 set to 7 marks the value modified; setting it back to 5 clears
        // the flag. This runs before the notification, so a listener reading isModified sees the
        // result of this edit.
        checkAndSetModified();

        onValueChanged(oldValue, currentValue);
    }

    /**
     * The empty field name means the event starts at this value; the owning node replaces it with
     * its own name. Note that newValue is passed before oldValue, matching the listener's
     * parameter order.
     */
    protected void onValueChanged(T oldValue, T newValue) {
        this.parent.onValueChanged("", newValue, oldValue, false);
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public void checkAndSetModified() {
        setModified(!Objects.equals(originalValue, currentValue));
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean isExpandable() {
        return expandable;
    }

    /**
     * Call setExpandable(true) first, otherwise this throws.
     */
    public void setExpanded(boolean expanded) {
        if (!expandable) {
            throw new IllegalArgumentException("Value o node that can't be expanded");
        }
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isInlineEdit() {
        return inlineEdit;
    }

    public void setInlineEdit(boolean inlineEdit) {
        this.inlineEdit = inlineEdit;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean hasError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isReplaced() {
        return replaced;
    }

    public void setReplaced(boolean replaced) {
        this.replaced = replaced;
    }

    @Nullable
    public DataConverter<?> getConverter() {
        return converter;
    }

    public void setConverter(@Nullable DataConverter<?> converter) {
        this.converter = converter;
    }

    public boolean isBinary() {
        return binary;
    }

    public void setBinary(boolean binary) {
        this.binary = binary;
    }

    public boolean hasSpecialEditor() {
        return specialEditor;
    }

    public void setSpecialEditor(boolean specialEditor) {
        this.specialEditor = specialEditor;
    }

    /**
     * Returns null here whatever hasSpecialEditor reports.
     */
    @Nullable
    public DialogWrapper getSpecialEditorDialog(@NotNull Project project) {
        return null;
    }

    /**
     * The converter's result is cast to T without a check.
     */
    @Override
    public T createValueFromString(String strValue) throws DataConversionException {
        if (converter == null) {
            throw new DataConversionException("Null converter");
        }
        return (T) converter.fromString(strValue);
    }

    /**
     * Any converter exception is swallowed and the value's own toString is used instead; the raw
     * cast lets the converter receive currentValue whatever its type parameter is.
     */
    public String convertToString() {
        try {
            if (converter != null) {
                return ((DataConverter) converter).toString(currentValue);
            }
        } catch (Exception ignored) {
        }
        return currentValue.toString();
    }

    /**
     * Checks in order: null label, then the value's own toString when there is no converter, then
     * the converter with its fallback.
     */
    @Override
    public String toString() {
        if (currentValue == null) {
            return NULL_LABEL;
        }
        if (converter == null) {
            return currentValue.toString();
        }

        return convertToString();
    }

    /**
     * Supplies the independent baseline copy used by the second constructor.
     */
    @FunctionalInterface
    public interface CopyFactory<T> {
        T copy(T originalValue);
    }
}
