/*
 * Typed session settings (auto commit, transaction isolation, catalog, schema) stored in a map
 * keyed by KeyId, where each Key pairs an id with a Class used to cast values on get and set.
 * Instances are either modifiable, backed by an EnumMap, or unmodifiable snapshots made by
 * unmodifiable(). getActualChanges trims a change set to entries that differ from this config, and
 * merge applies a change set, where a null value means removal.
 */
package com.obriro.database.execution2;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DatabaseSessionConfig implements Iterable<Map.Entry<DatabaseSessionConfig.KeyId, Object>> {
    public enum KeyId {
        AUTO_COMMIT,
        TRANSACTION_ISOLATION,
        CATALOG,
        SCHEMA
    }

    /**
     * The constructor is private, so only the four constants declared below exist.
     */
    public static class Key<T> {
        @NotNull
        public final KeyId id;
        @NotNull
        public final Class<T> type;

        private Key(@NotNull KeyId id, @NotNull Class<T> type) {
            this.id = id;
            this.type = type;
        }
    }

    public static final Key<Boolean> AUTO_COMMIT = new Key<>(KeyId.AUTO_COMMIT, Boolean.class);
    public static final Key<Integer> TRANSACTION_ISOLATION = new Key<>(KeyId.TRANSACTION_ISOLATION, Integer.class);
    public static final Key<String> CATALOG = new Key<>(KeyId.CATALOG, String.class);
    public static final Key<String> SCHEMA = new Key<>(KeyId.SCHEMA, String.class);

    private final EnumMap<KeyId, Key<?>> keys;

    // for empty or modifiable instances values collection must be an EnumMap, for unmodifiable can be any map with data copied from enumMap
    private final Map<KeyId, Object> values;

    public DatabaseSessionConfig() {
        this(new EnumMap<>(KeyId.class));
    }

    /**
     * Always yields a modifiable EnumMap copy, even when proto is unmodifiable.
     */
    public DatabaseSessionConfig(@NotNull DatabaseSessionConfig proto) {
        this(copyMap(proto.values));
    }

    private DatabaseSessionConfig(@NotNull Map<KeyId, Object> values) {
        this.keys = new EnumMap<>(KeyId.class);
        this.values = values;
    }

    private static EnumMap<KeyId, Object> copyMap(Map<KeyId, Object> values) {
        var copy = new EnumMap<KeyId, Object>(KeyId.class);

        copy.putAll(values);

        return copy;
    }

    public EnumMap<KeyId, Key<?>> getKeys() {
        return keys;
    }

    public Boolean getAutoCommit() {
        return getValue(AUTO_COMMIT);
    }

    public void setAutoCommit(Boolean autoCommit) {
        setValue(AUTO_COMMIT, autoCommit);
    }

    public Integer getTransactionIsolation() {
        return getValue(TRANSACTION_ISOLATION);
    }

    public void setTransactionIsolation(Integer transactionIsolation) {
        setValue(TRANSACTION_ISOLATION, transactionIsolation);
    }

    public String getCatalog() {
        return getValue(CATALOG);
    }

    public void setCatalog(String catalog) {
        setValue(CATALOG, catalog);
    }

    public String getSchema() {
        return getValue(SCHEMA);
    }

    public void setSchema(String schema) {
        setValue(SCHEMA, schema);
    }

    /**
     * Returns null for an absent key; Class.cast throws ClassCastException if the stored value has
     * another type.
     */
    public <T> T getValue(Key<T> key) {
        return key.type.cast(values.get(key.id));
    }

    /**
     * A null value is stored as a null entry, not removed; on an unmodifiable instance put throws
     * UnsupportedOperationException.
     */
    public <T> void setValue(Key<T> key, T value) {
        values.put(key.id, key.type.cast(value));
    }

    @NotNull
    @Override
    public Iterator<Map.Entry<KeyId, Object>> iterator() {
        return values.entrySet().iterator();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /**
     * Returns a modifiable copy of changes without the entries whose value equals this config's
     * value for the same key; e.g. this has AUTO_COMMIT=true and changes has AUTO_COMMIT=true and
     * SCHEMA="x", so only SCHEMA="x" remains.
     */
    @NotNull
    public DatabaseSessionConfig getActualChanges(@NotNull DatabaseSessionConfig changes) {
        var baseValues = this.values;
        var changedValues = copyMap(changes.values);
        var it = changedValues.entrySet().iterator();

        while (it.hasNext()) {
            var entry = it.next();
            var key = entry.getKey();

            //noinspection SuspiciousMethodCalls
            if (baseValues.containsKey(key)) {
                // Reached only for keys present here, so a null change to a key this config lacks
                // is kept rather than matched against get's null.
                if (Objects.equals(entry.getValue(), baseValues.get(key))) {
                    it.remove();
                }
            }
        }

        return new DatabaseSessionConfig(changedValues);
    }

    // apply all non empty properties, remove with null value
    public void merge(@NotNull DatabaseSessionConfig changes) {
        // Null removes the key; anything else overwrites it. This throws on an unmodifiable
        // instance.
        for (var entry : changes) {
            var name = entry.getKey();
            var value = entry.getValue();

            if (value == null) {
                values.remove(name);
            } else {
                values.put(name, value);
            }
        }
    }

    boolean isModifiable() {
        // unmodifiable() wraps an EnumMap copy in Collections.unmodifiableMap, which is not an
        // EnumMap, so this type test tells the two kinds apart.
        return this.values instanceof EnumMap;
    }

    public @NotNull DatabaseSessionConfig unmodifiable() {
        // Returns this when already unmodifiable; otherwise it takes a snapshot copy, so later
        // changes to this instance do not show in the result.
        return this.isModifiable() ? new DatabaseSessionConfig(Collections.unmodifiableMap(copyMap(values))) : this;
    }

    @Override
    public String toString() {
        // Prints "modifiable:" or "unmodifiable:" before the values.
        return "DatabaseSessionConfig{" +
                (this.isModifiable() ? "" : "un") + "modifiable:" +
                "values=" + values +
                '}';
    }
}
