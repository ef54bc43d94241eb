/*
 * Column-like element that has a name, a type and a position.
 */
package com.obriro.database.model.basic;

import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nullable;

/**
 * 类似列的元素
 */
public interface BasicLikeColumn extends BasicNamedElement, BasicTypedElement, BasicPositionedElement {

    @Nullable
    default BasicLikeTable getLikeTable() {
        // Returns null when the parent is absent or is not a BasicLikeTable.
        return ObjectUtils.tryCast(this.getParent(), BasicLikeTable.class);
    }

}
