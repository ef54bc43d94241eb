package com.intellij.database.util;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.MultiRef;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.Function;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Navigation of database models (works for model objects and their PSI wrappers alike). */
public final class DasUtil {
  public static final Set<DasColumn.Attribute> NO_ATTRS = Collections.emptySet();
  public static final String NO_NAME = "";
  public static final java.util.function.Function<DasObject, String> TO_NAME = DasObject::getName;

  private DasUtil() {
  }

  /**
   * @param items   what the references are made of
   * @param namer   gives the name of an item
   * @param resolver finds the target of a name (null if none), called when the reference is resolved
   */
  public static <S, T> @NotNull MultiRef<T> asRef(@NotNull Iterable<S> items, @NotNull Function<? super S, String> namer,
                                                  @NotNull Function<? super String, ? extends T> resolver) {
    List<String> names = new ArrayList<>();
    for (S item : items) names.add(namer.fun(item));
    return new MultiRef<>() {
      @Override
      public @NotNull Iterable<String> names() {
        return Collections.unmodifiableList(names);
      }

      @Override
      public @NotNull Iterable<T> resolveObjects() {
        return JBIterable.<String>from(names).map(resolver);
      }
    };
  }

  /** @return the same names, resolved to {@code function} of the original targets */
  public static <T, S> @NotNull MultiRef<S> transform(@NotNull MultiRef<? extends T> ref, @NotNull Function<? super T, ? extends S> function) {
    return new MultiRef<>() {
      @Override
      public @NotNull Iterable<String> names() {
        return ref.names();
      }

      @Override
      public @NotNull Iterable<S> resolveObjects() {
        return JBIterable.<T>from(ref.resolveObjects()).map(o -> o == null ? null : function.fun(o));
      }
    };
  }

  /** @return a condition accepting objects of the kind; every object for null */
  public static @NotNull Predicate<DasObject> byKind(@Nullable ObjectKind kind) {
    return kind == null ? o -> true : o -> o.getKind() == kind;
  }

  public static @NotNull Predicate<DasObject> byName(@Nullable String name) {
    return o -> Objects.equals(o.getName(), name);
  }

  /** @return a model without objects */
  public static @NotNull DasModel emptyModel() {
    return EmptyModel.INSTANCE;
  }

  /** @return the object and its parents up to (not including) the model root */
  public static @NotNull JBIterable<DasObject> dasParents(@Nullable DasObject object) {
    return JBIterable.<DasObject>generate(object, DasObject::getDasParent).takeWhile(o -> o.getKind() != ObjectKind.ROOT);
  }

  /** @return the nearest of the object (unless strict) and its parents, the root included, that is an instance of the class */
  public static <T> @Nullable T getParentOfClass(@Nullable DasObject object, @NotNull Class<T> clazz, boolean strict) {
    for (DasObject o = object == null || !strict ? object : object.getDasParent(); o != null; o = o.getDasParent()) {
      if (clazz.isInstance(o)) return clazz.cast(o);
    }
    return null;
  }

  /** @return the nearest of the object (unless strict) and its parents that has the kind */
  public static @Nullable DasObject getParentOfKind(@Nullable DasObject object, @NotNull ObjectKind kind, boolean strict) {
    for (DasObject o = object == null || !strict ? object : object.getDasParent(); o != null; o = o.getDasParent()) {
      if (o.getKind() == kind) return o;
    }
    return null;
  }

  /** @return the name of the database the object belongs to (or is), null if none */
  public static @Nullable String getCatalog(@Nullable DasObject object) {
    DasObject database = getParentOfKind(object, ObjectKind.DATABASE, false);
    return database == null ? null : database.getName();
  }

  private static @Nullable String getSchema(@Nullable DasObject object) {
    DasObject schema = getParentOfKind(object, ObjectKind.SCHEMA, false);
    return schema == null ? null : schema.getName();
  }

  /** @return a traverser of objects by their {@link DasObject#getDasChildren children}; give it roots */
  public static @NotNull JBTreeTraverser<DasObject> dasTraverser() {
    return JBTreeTraverser.from(o -> o.getDasChildren(null));
  }

  private static <T> @NotNull JBIterable<T> children(@NotNull DasObject object, @NotNull ObjectKind kind, @NotNull Class<T> clazz) {
    return JBIterable.<DasObject>from(object.getDasChildren(kind)).filter(clazz);
  }

  public static @NotNull JBIterable<? extends DasColumn> getColumns(@Nullable DasObject table) {
    return table == null ? JBIterable.empty() : children(table, ObjectKind.COLUMN, DasColumn.class);
  }

  public static @NotNull JBIterable<? extends DasForeignKey> getForeignKeys(@Nullable DasObject table) {
    return table == null ? JBIterable.empty() : children(table, ObjectKind.FOREIGN_KEY, DasForeignKey.class);
  }

  public static @NotNull JBIterable<? extends DasIndex> getIndices(@Nullable DasObject table) {
    return table == null ? JBIterable.empty() : children(table, ObjectKind.INDEX, DasIndex.class);
  }

  public static @NotNull JBIterable<? extends DasTableKey> getTableKeys(@Nullable DasObject table) {
    return table == null ? JBIterable.empty() : children(table, ObjectKind.KEY, DasTableKey.class);
  }

  public static @Nullable DasTableKey getPrimaryKey(@Nullable DasObject table) {
    return JBIterable.<DasTableKey>from(getTableKeys(table)).find(DasTableKey::isPrimary);
  }

  /** @return every object of the data source's model, depth first */
  private static @NotNull JBIterable<DasObject> modelObjects(@NotNull DasDataSource dataSource) {
    return dasTraverser().withRoots(dataSource.getModel().getModelRoots()).preOrderDfsTraversal();
  }

  public static @NotNull JBIterable<? extends DasObject> getCatalogs(@NotNull DasDataSource dataSource) {
    return modelObjects(dataSource).filter(byKind(ObjectKind.DATABASE));
  }

  public static @NotNull JBIterable<? extends DasNamespace> getSchemas(@NotNull DasDataSource dataSource) {
    return modelObjects(dataSource).filter(byKind(ObjectKind.SCHEMA)).filter(DasNamespace.class);
  }

  /** @return the schemas of the database named {@code catalog}; of every database for null */
  public static @NotNull JBIterable<? extends DasNamespace> getSchemas(@NotNull DasDataSource dataSource, @Nullable String catalog) {
    return JBIterable.<DasNamespace>from(getSchemas(dataSource)).filter(o -> catalog == null || catalog.equals(getCatalog(o)));
  }

  public static @NotNull JBIterable<? extends DasTable> getTables(@NotNull DasDataSource dataSource) {
    return modelObjects(dataSource).filter(byKind(ObjectKind.TABLE)).filter(DasTable.class);
  }

  /** @return the tables of the schemas named {@code schema}; of every schema for null */
  public static @NotNull JBIterable<? extends DasTable> getTables(@NotNull DasDataSource dataSource, @Nullable String schema) {
    return JBIterable.<DasTable>from(getTables(dataSource)).filter(o -> schema == null || schema.equals(getSchema(o)));
  }

  /** @return the objects directly in schemas that are instances of the class */
  public static <T> @NotNull JBIterable<T> getSchemaElements(@NotNull DasDataSource dataSource, @NotNull Class<T> clazz) {
    return JBIterable.<DasNamespace>from(getSchemas(dataSource)).flatten(s -> s.getDasChildren(null)).filter(clazz);
  }

  private static final class EmptyModel implements DasModel {
    static final EmptyModel INSTANCE = new EmptyModel();

    @Override
    public @NotNull Object getMetaModel() {
      return this;
    }

    @Override
    public @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
      return Casing.EXACT;
    }

    @Override
    public @NotNull JBIterable<? extends DasObject> getModelRoots() {
      return JBIterable.empty();
    }

    @Override
    public @Nullable DasNamespace getCurrentRootNamespace() {
      return null;
    }

    @Override
    public boolean contains(@Nullable DasObject object) {
      return false;
    }

    @Override
    public @NotNull JBTreeTraverser<DasObject> traverser() {
      return dasTraverser();
    }
  }
}
