/*
 * Converter for object arrays that also exposes the converter it uses for single elements.
 */
package com.obriro.database.dataaccess;

import org.jetbrains.annotations.NotNull;

public interface ArrayDataConverter<C> extends DataConverter<C[]>{

    @NotNull DataConverter<C> getComponentConverter();

}
