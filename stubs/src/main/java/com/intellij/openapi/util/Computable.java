// Stand-in for the IntelliJ Platform's Computable: a computation returning a value.
package com.intellij.openapi.util;

public interface Computable<T> {
    T compute();
}
