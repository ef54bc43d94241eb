// Stand-in for the IntelliJ Platform's CollectionFactory.
package com.intellij.util.containers;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public final class CollectionFactory {
  private CollectionFactory() {
  }

  public static <V> @NotNull Map<String, V> createCaseInsensitiveStringMap() {
    return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  }

  public static @NotNull Set<String> createCaseInsensitiveStringSet(@NotNull Collection<String> items) {
    Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    set.addAll(items);
    return set;
  }

  public static <K, V> @NotNull Map<K, V> createSmallMemoryFootprintMap() {
    return new HashMap<>();
  }

  /** Memory trimming of the platform's compact maps; nothing to do for plain maps. */
  public static void trimMap(@NotNull Map<?, ?> map) {
  }

  public static void trimSet(@NotNull Set<?> set) {
  }

  /** @return a thread-safe map comparing keys by identity that holds keys and values weakly */
  public static <K, V> @NotNull Map<K, V> createConcurrentWeakKeyWeakValueIdentityMap() {
    return new WeakIdentityMap<>();
  }

  private static final class WeakIdentityMap<K, V> extends AbstractMap<K, V> {
    private final Map<KeyRef<K>, WeakReference<V>> myMap = new HashMap<>();
    private final ReferenceQueue<K> myQueue = new ReferenceQueue<>();

    private static final class KeyRef<K> extends WeakReference<K> {
      final int hash;

      KeyRef(K key, ReferenceQueue<K> queue) {
        super(key, queue);
        hash = System.identityHashCode(key);
      }

      @Override
      public int hashCode() {
        return hash;
      }

      @Override
      public boolean equals(Object o) {
        return this == o || o instanceof KeyRef<?> other && hash == other.hash && get() != null && get() == other.get();
      }
    }

    private void purge() {
      for (Object ref; (ref = myQueue.poll()) != null; ) myMap.remove(ref);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized V get(Object key) {
      WeakReference<V> ref = myMap.get(new KeyRef<>((K)key, null));
      return ref == null ? null : ref.get();
    }

    @Override
    public synchronized V put(K key, V value) {
      purge();
      WeakReference<V> old = myMap.put(new KeyRef<>(key, myQueue), new WeakReference<>(value));
      return old == null ? null : old.get();
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized V remove(Object key) {
      WeakReference<V> old = myMap.remove(new KeyRef<>((K)key, null));
      return old == null ? null : old.get();
    }

    @Override
    public synchronized @NotNull Set<Entry<K, V>> entrySet() {
      purge();
      Set<Entry<K, V>> result = new HashSet<>();
      myMap.forEach((k, v) -> {
        K key = k.get();
        V value = v.get();
        if (key != null && value != null) result.add(new SimpleEntry<>(key, value));
      });
      return result;
    }
  }
}
