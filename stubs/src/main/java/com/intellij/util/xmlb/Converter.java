// Stand-in for the IntelliJ Platform's xmlb Converter: a value written as text.
package com.intellij.util.xmlb;

public abstract class Converter<T> {
    public abstract T fromString(String value);

    public abstract String toString(T value);
}
