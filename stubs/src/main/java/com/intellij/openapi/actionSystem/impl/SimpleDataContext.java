// Stand-in for the IntelliJ Platform's SimpleDataContext: a DataContext of given values over a parent.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;

import java.util.HashMap;
import java.util.Map;

public final class SimpleDataContext {
    public static Builder builder() {
        return new Builder();
    }

    public static DataContext getProjectContext(com.intellij.openapi.project.Project project) {
        return builder().add(com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT, project).build();
    }

    public static final class Builder {
        private final Map<String, Object> map = new HashMap<>();
        private DataContext parent = DataContext.EMPTY_CONTEXT;

        public Builder setParent(DataContext parent) {
            this.parent = parent == null ? DataContext.EMPTY_CONTEXT : parent;
            return this;
        }

        public <T> Builder add(DataKey<T> key, T value) {
            if (value != null) map.put(key.getName(), value);
            return this;
        }

        public DataContext build() {
            Map<String, Object> m = new HashMap<>(map);
            DataContext p = parent;
            return id -> m.containsKey(id) ? m.get(id) : p.getData(id);
        }
    }
}
