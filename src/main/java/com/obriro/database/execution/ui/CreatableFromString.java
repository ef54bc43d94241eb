/*
 * Lets a value of type T be built from its string form, failing with DataConversionException.
 */
package com.obriro.database.execution.ui;

import com.obriro.database.dataaccess.DataConversionException;

public interface CreatableFromString<T> {

    T createValueFromString(String value) throws DataConversionException;

}
