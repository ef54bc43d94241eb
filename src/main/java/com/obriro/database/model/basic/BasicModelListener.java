package com.obriro.database.model.basic;

import java.util.Set;

/**
 * 模型监听器
 */
@FunctionalInterface
public interface BasicModelListener {

    /**
     * Receives the elements added, changed and removed in one modification.
     */
    void modified(Set<BasicElement> added, Set<BasicElement> changed, Set<BasicElement> removed);

}
