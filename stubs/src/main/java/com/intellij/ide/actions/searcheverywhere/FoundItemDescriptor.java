// Stand-in for the IntelliJ Platform's FoundItemDescriptor: a found item and its weight.
package com.intellij.ide.actions.searcheverywhere;

public class FoundItemDescriptor<T> {
    private final T item;
    private final int weight;

    public FoundItemDescriptor(T item, int weight) {
        this.item = item;
        this.weight = weight;
    }

    public T getItem() {
        return item;
    }

    public int getWeight() {
        return weight;
    }
}
