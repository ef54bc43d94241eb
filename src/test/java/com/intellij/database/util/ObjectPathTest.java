package com.intellij.database.util;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Object paths as introspection and qualified names use them. */
class ObjectPathTest {
  private record Obj(String name, ObjectKind kind, Obj parent) implements DasObject {
    @Override public @NotNull String getName() { return name; }
    @Override public @Nullable String getComment() { return null; }
    @Override public @NotNull ObjectKind getKind() { return kind; }
    @Override public @Nullable DasObject getDasParent() { return parent; }
    @Override public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) { return JBIterable.empty(); }
    @Override public boolean isQuoted() { return false; }
  }

  private final Obj root = new Obj("", ObjectKind.ROOT, null);
  private final Obj db = new Obj("sales", ObjectKind.DATABASE, root);
  private final Obj schema = new Obj("public", ObjectKind.SCHEMA, db);
  private final Obj table = new Obj("orders", ObjectKind.TABLE, schema);

  @Test
  void pathsFromObjectsCompareByValue() {
    ObjectPath tablePath = ObjectPathUtil.pathToRoot(table);
    ObjectPath schemaPath = ObjectPathUtil.pathToRoot(new Obj("public", ObjectKind.SCHEMA, new Obj("sales", ObjectKind.DATABASE, root)));
    assertEquals(4, tablePath.getSize());
    assertEquals(ObjectKind.TABLE, tablePath.kind);
    assertEquals("orders", tablePath.name);
    assertSame(tablePath, tablePath.getParent(0));
    assertEquals(schemaPath, tablePath.getParent(1));
    assertEquals(schemaPath.hashCode(), tablePath.getParent(1).hashCode());
    assertNull(tablePath.getParent(4));

    assertTrue(schemaPath.isAncestorOf(tablePath, true));
    assertTrue(tablePath.isAncestorOf(tablePath, false));
    assertFalse(tablePath.isAncestorOf(tablePath, true));
    assertFalse(tablePath.isAncestorOf(schemaPath, false));
    assertFalse(ObjectPathUtil.pathToRoot(new Obj("other", ObjectKind.SCHEMA, db)).isAncestorOf(tablePath, false));
  }

  @Test
  void relativeFilteredAndFoldedPaths() {
    ObjectPath tablePath = ObjectPathUtil.pathToRoot(table);
    ObjectPath dbPath = ObjectPathUtil.pathToRoot(db);

    ObjectPath relative = tablePath.withoutParent(dbPath);
    assertEquals("schema:public/table:orders", String.valueOf(relative));
    assertEquals(ObjectKind.SCHEMA, relative.getParent(relative.getSize() - 1).kind);
    assertNull(dbPath.withoutParent(dbPath));
    assertNull(dbPath.withoutParent(tablePath));

    ObjectPath qualification = tablePath.filter(p -> p.kind != ObjectKind.ROOT && p.kind != ObjectKind.DATABASE);
    assertEquals(List.of("public", "orders"), qualification.reduce(new java.util.ArrayList<String>(), (l, p) -> { l.add(p.name); return l; }));
    assertNull(tablePath.filter(p -> false));

    assertTrue(ObjectPathUtil.hasAncestor(Set.of(dbPath), tablePath, true));
    assertTrue(ObjectPathUtil.hasAncestor(Set.of(tablePath), tablePath, false));
    assertFalse(ObjectPathUtil.hasAncestor(Set.of(tablePath), tablePath, true));
  }

  @Test
  void parentsStopAtTheModelRoot() {
    assertEquals(List.of(table, schema, db), DasUtil.dasParents(table).toList());
    assertEquals("sales", DasUtil.getCatalog(table));
    assertSame(schema, DasUtil.getParentOfKind(table, ObjectKind.SCHEMA, true));
    assertSame(table, DasUtil.getParentOfKind(table, ObjectKind.TABLE, false));
    assertNull(DasUtil.getParentOfKind(table, ObjectKind.TABLE, true));
    assertTrue(DasUtil.byKind(null).test(table));
    assertFalse(DasUtil.byKind(ObjectKind.VIEW).test(table));
  }
}
