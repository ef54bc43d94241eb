/*
 * Minimal contract for anything in the model: the model it belongs to, if any, and a display name.
 */
package com.obriro.database.model.basic;

import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 模型项接口
 */
public interface BasicItem {

    @Nullable
    BasicModel getModel();

    @NlsSafe
    @NotNull
    String getDisplayName();

}
