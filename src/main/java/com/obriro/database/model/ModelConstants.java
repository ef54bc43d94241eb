package com.obriro.database.model;

import com.obriro.database.types.DasSimpleType;
import com.intellij.database.types.DasType;

import org.jetbrains.annotations.NotNull;

/**
 * Constants shared by the model elements.
 */
public final class ModelConstants {
    /**
     * The name of an element that has no name (see {@code BasicNamedElement.getRealName()}).
     */
    @NotNull
    public static final String NO_NAME = "";

    /**
     * The type of a typed element whose type is not known yet.
     */
    @NotNull
    public static final DasType NO_DAS_TYPE = DasSimpleType.UNKNOWN;

    private ModelConstants() {
    }
}
