/*
 * Holds one grid cell's original and current values together with its edit state: added, deleted,
 * modified, error and left to the database default. It reports changes back to its DataTableModel.
 * Type, nullability, editability and the string converter are read once from the model's column
 * metadata in the constructor. Edits go through setCurrentValue, which checks the rules, casts the
 * value, updates the modified flag through setModified and then fires a cell update unless the
 * caller asks for silence. String display and parsing go through the column's DataConverter. Cells
 * are equal by column and result-set row only, never by value.
 */
package com.obriro.database.execution.ui.datagrid.model;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dialects.generic.dataaccess.wrappers.Lob;
import com.obriro.database.execution2.ColumnMetaData;
import com.obriro.database.util.MediaTypeDetector;
import com.google.common.net.MediaType;
import com.intellij.openapi.diagnostic.Logger;

import java.sql.Blob;
import java.sql.Clob;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("rawtypes")
public class DataTableCell<T> implements Comparable<DataTableCell<?>> {

    private static final Logger LOG = Logger.getInstance(DataTableCell.class);

    // Marker value for a cell that is left to the database default
    private static final Object DEFAULT_VALUE = new Object();

    /**
     * Caps the hex preview of byte arrays at 1024 bytes. It is also the length above which the
     * CLOB text notes how many characters remain.
     */
    private static final int MAX_BINARY_VIEW_LENGTH = 1024;

    /**
     * Text shown by toString when the current value is null.
     */
    public static String NULL_LABEL = "<null>";

    /**
     * Text shown by toString when the cell is left to the database default.
     */
    public static String DEFAULT_LABEL = "<default>";

    private final int columnIndex;

    private final int rowIndex;

    private final boolean nullable;

    private final boolean editable;

    /**
     * True for array columns other than byte[] and for Map columns (see initSpecialEditor).
     */
    private final boolean specialEditor;

    /**
     * Only UUID columns allow generating a value.
     */
    private final boolean canGenerate;

    /**
     * Whether the converter can parse strings. isEditable requires it, while setCurrentValue does
     * not.
     */
    private final boolean inlineEdit;

    private final boolean binary;

    private final boolean blob;

    private final boolean clob;

    private final T originalValue;

    private final DataConverter<T> converter;

    private final DataTableModel model;

    private final Class<T> dataClass;

    private T currentValue;

    private boolean deleted;

    private boolean added;

    private boolean modified;

    private boolean error;

    private boolean byDefault;

    /**
     * A negative value marks a row that is not yet in the result set. equals and hashCode use this
     * index, so a cell kept in a hash-based collection must be taken out before the index changes
     * and put back afterwards.
     */
    private int resultSetRowIndex;

    private MediaType mediaType;

    public DataTableCell(T value, int rowIndex, int columnIndex, int resultSetRowIndex, @NotNull DataTableModel model) {
        this.currentValue = value;
        this.originalValue = value;

        // Unchecked cast. The metadata's data class is trusted to match T, and dataClass.cast in
        // setCurrentValue relies on it.
        dataClass = (Class<T>) model.getColumnMetaData(columnIndex).getDataClass();

        this.columnIndex = columnIndex;
        this.rowIndex = rowIndex;
        this.model = model;
        this.resultSetRowIndex = resultSetRowIndex;

        this.nullable = model.isColumnNullable(columnIndex);
        this.editable = model.isColumnEditable(columnIndex);
        this.converter = (DataConverter<T>) model.getColumnMetaData(columnIndex).getConverter();
        this.inlineEdit = converter.supportsFromString();
        this.specialEditor = initSpecialEditor(columnIndex);

        this.blob = dataClass == Blob.class;
        this.clob = dataClass == Clob.class;
        this.binary = dataClass == byte[].class;
        this.canGenerate = dataClass == UUID.class;

        // The media type is detected only when the initial value really is a byte array, so a null
        // binary cell has no media type.
        if (binary && currentValue instanceof byte[]) {
            mediaType = MediaTypeDetector.detect((byte[]) currentValue);
        }

        // rows not yet in the result set start with default values
        if (resultSetRowIndex < 0) {
            added = true;
            byDefault = true;
            // originalValue keeps the passed value while the current value becomes the default
            // marker.
            currentValue = (T) DEFAULT_VALUE;
        }

    }

    private boolean initSpecialEditor(int columnIndex) {
        ColumnMetaData columnMetaData = model.getColumnMetaData(columnIndex);
        Class<?> dataClass = columnMetaData.getDataClass();
        if (dataClass.isArray() && dataClass != byte[].class) {
            return true;
        } else if (dataClass == Map.class) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The default marker is checked first, because it is not a T that the converter could
        // format.
        return byDefault ? DEFAULT_LABEL : currentValue == null ? NULL_LABEL : convertToString(currentValue);
    }

    public T getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Object aValue) {
        setCurrentValue(aValue, false);
    }


    /**
     * Checks run in order: null is allowed only when the cell can take null, then the cell must be
     * editable and not deleted, then the value must differ from the current one. Each failure
     * throws IllegalArgumentException and changes nothing.
     */
    public void setCurrentValue(Object aValue, boolean silent) {

        if (aValue == null) {
            if(!canSetNull()) {
                throw new IllegalArgumentException("Can't set null value");
            }
        }

        if (!editable || deleted) {
            throw new IllegalArgumentException("Cell is not editable");
        }

        // && binds tighter than ||, so arrays are compared by content and every value is also
        // compared with equals. Two distinct byte arrays {1, 2} count as unchanged.
        if (dataClass.isArray() && Objects.deepEquals(currentValue, aValue) || Objects.equals(currentValue, aValue)) {
            throw new IllegalArgumentException("Value is not changed");
        }


        try {
            // The default marker is a plain Object that dataClass.cast would reject, so it skips
            // the cast. A null passes Class.cast unchanged.
            if (aValue == DEFAULT_VALUE) {
                currentValue = (T) DEFAULT_VALUE;
            } else {
                currentValue = dataClass.cast(aValue);
            }
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("The given value cannot be converted to the type of the cell.", e);
        }

        // Added rows are never flagged modified. For other rows the flag compares with the
        // original by Objects.equals, which compares arrays by reference.
        if (!added) {
            setModified(!Objects.equals(currentValue, originalValue));
        }

        if (binary && currentValue != null) {
            mediaType = MediaTypeDetector.detect((byte[]) currentValue);
        }

        // Recomputed on every set, so assigning a real value clears the default state.
        byDefault = currentValue == DEFAULT_VALUE;

        // Silent updates skip the table event, so the caller must refresh the view itself.
        if(!silent) {
            model.fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    public T getOriginalValue() {
        return originalValue;
    }

    /**
     * Keeps the model's set of modified cells in step with this flag.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
        if (modified) {
            model.addModifiedCell(this);
        } else {
            model.removeUnmodifiedCell(this);
        }
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public int getColumnIndex() {
        return columnIndex;
    }


    public int getRowIndex() {
        return rowIndex;
    }


    public int getResultSetRowIndex() {
        return resultSetRowIndex;
    }

    public void setResultSetRowIndex(int resultSetRowIndex) {
        this.resultSetRowIndex = resultSetRowIndex;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * Unlike isEditable, this does not require the converter to parse strings.
     */
    public boolean canSetNull(){
        return nullable && editable && !deleted;
    }

    public boolean canGenerate() {
        return canGenerate;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isByDefault() {
        return byDefault;
    }

    public boolean isError() {
        return error;
    }

    public boolean isEditable() {
        return editable && inlineEdit && !deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isAdded() {
        return added;
    }

    /**
     * True only when no edit state flag is set.
     */
    public boolean isRegular() {
        return !added && !deleted && !error && !modified;
    }

    public boolean isBinary() {
        return binary;
    }

    public boolean isBlob() {
        return blob;
    }

    public boolean isClob() {
        return clob;
    }

    public boolean isDefault() {
        return currentValue == DEFAULT_VALUE;
    }

    public boolean hasSpecialEditor() {
        return specialEditor;
    }

    public boolean hasSpecialView() {
        if (binary) {
            if (currentValue == null || mediaType == null) {
                return false;
            }
            boolean isImage = mediaType.type().equals("image");
            boolean isPdf = mediaType == MediaType.PDF;
            return isImage || isPdf;
        }
        return false;
    }

    public boolean isImage() {
        if (currentValue == null || mediaType == null) {
            return false;
        }
        return mediaType.type().equals("image");
    }

    /**
     * The deleted flag is set before the model is told. No cell update is fired here.
     */
    public void markForDelete() {
        deleted = true;
        model.addToDeleteRow(this);

    }

    public void undelete() {
        deleted = false;
        model.removeFromDeleteRow(this);
    }

    /**
     * Binary cells with a special view return empty text. Other byte arrays return their hex
     * preview. A CLOB of length 1500 shows its start string followed by " and 476 more
     * characters". A CLOB with no start string shows empty text.
     */
    public String getText() {
        if (binary && currentValue instanceof byte[]) {
            if (hasSpecialView()) {
                return "";
            } else {
                return getHexString();
            }
        } else if (clob && currentValue instanceof Lob) {
            String startString = ((Lob) currentValue).getStartString();
            long length = ((Lob) currentValue).length();
            String text = "";
            if (startString != null) {
                text = text + startString;
                if (length > MAX_BINARY_VIEW_LENGTH) {
                    int diff = (int) (length - MAX_BINARY_VIEW_LENGTH);
                    text = text + " and " + diff + " more characters";
                }
            }
            return text;
        }
        return toString();
    }

    /**
     * Encodes at most 1024 bytes. With 1500 bytes it returns 2048 hex characters followed by " and
     * 476 more bytes". It throws for non-binary cells or when there is no byte array.
     */
    public String getHexString() {
        if (binary && currentValue != null && currentValue instanceof byte[]) {
            byte[] bytes = (byte[]) currentValue;
            int dif = bytes.length - MAX_BINARY_VIEW_LENGTH;
            if (dif > 0) {
                bytes = Arrays.copyOfRange(bytes, 0, MAX_BINARY_VIEW_LENGTH);
            }
            String hexString = Hex.encodeHexString(bytes);
            if (dif > 0) {
                return hexString + " and " + dif + " more bytes";
            } else {
                return hexString;
            }
        } else {
            throw new IllegalStateException("Not a binary");
        }
    }

    public byte[] getBytes() {
        if (binary && currentValue instanceof byte[]) {
            return (byte[]) currentValue;
        }
        throw new IllegalStateException("Not a binary");
    }

    /**
     * Parsing happens before any state changes, so a DataConversionException leaves the cell
     * untouched. Unlike setCurrentValue, a locked cell gives IllegalStateException here.
     */
    public void trySetStringValue(String stringValue, boolean silent) throws DataConversionException {
        if (editable && !deleted) {
            T value = createValueFromString(stringValue);
            setCurrentValue(value, silent);
        } else {
            throw new IllegalStateException("Can't edit this cell");
        }
    }

    /**
     * If the converter fails, the failure is logged and the value's own toString is used instead.
     */
    public String convertToString(T currentValue) {
        try {
            return converter.toString(currentValue);
        } catch (Exception e) {
            LOG.warn("Error converting value to string with converter", e);
            return currentValue.toString();
        }
    }

    public T createValueFromString(String s) throws DataConversionException {
        return converter.fromString(s);
    }

    public DataTableModel getModel() {
        return model;
    }

    public @NotNull Class<T> getDataClass() {
        return dataClass;
    }

    /**
     * Identical references, including two nulls, compare equal, and null sorts before any value.
     * Values of the same Comparable class use natural order. Anything else compares the other
     * value's string with this one, which reverses string order, so "b" comes before "a".
     */
    @Override
    public int compareTo(@NotNull DataTableCell o) {
        if (getCurrentValue() == o.getCurrentValue()) {
            return 0;
        }
        if (o.getCurrentValue() == null && getCurrentValue() != null) {
            return 1;
        }
        if (o.getCurrentValue() != null && getCurrentValue() == null) {
            return -1;
        }

        if (getCurrentValue().getClass().equals(o.getCurrentValue().getClass()) && getCurrentValue() instanceof Comparable) {
            Comparable thisCurrentValue = (Comparable) getCurrentValue();
            Comparable otherCurrentValue = (Comparable) o.getCurrentValue();
            return thisCurrentValue.compareTo(otherCurrentValue);
        }

        return o.getCurrentValue().toString().compareTo(getCurrentValue().toString());
    }

    /**
     * Identity rests on column and result-set row alone. rowIndex and values are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataTableCell<?> that = (DataTableCell<?>) o;
        return columnIndex == that.columnIndex &&
                resultSetRowIndex == that.resultSetRowIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnIndex, resultSetRowIndex);
    }
}
