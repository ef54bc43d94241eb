/*
 * Checked exception for failed conversions that can carry the offending object, its string form
 * and the target class alongside the message and cause.
 */
package com.obriro.database.dataaccess;

import org.jetbrains.annotations.Nullable;

public class DataConversionException extends Exception{

    @Nullable
    private final Object dataValue;
    @Nullable
    private final String strValue;
    @Nullable
    private final Class<?> dataClass;

    public DataConversionException() {
        // this(null) resolves to the message-only constructor, since it is the only one-argument
        // constructor.
        this(null);
    }

    public DataConversionException(String message) {
        this(message, null);
    }

    public DataConversionException(String message, Throwable cause) {
        this(message, cause, null, null, null);
    }

    /**
     * Every shorter constructor funnels into this one, leaving value, string and class null.
     */
    public DataConversionException(String message, Throwable cause, @Nullable Object dataValue, @Nullable String strValue,
                                   @Nullable Class<?> dataClass) {
        super(message, cause);
        this.dataValue = dataValue;
        this.strValue = strValue;
        this.dataClass = dataClass;
    }

    @Nullable
    public Object getDataValue() {
        return dataValue;
    }

    @Nullable
    public String getStrValue() {
        return strValue;
    }

    @Nullable
    public Class<?> getDataClass() {
        return dataClass;
    }
}
