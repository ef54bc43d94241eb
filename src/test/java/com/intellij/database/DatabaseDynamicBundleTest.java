package com.intellij.database;

import com.intellij.database.model.ObjectKind;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Messages from messages/DatabaseBundle.properties and the object kind names built on them. */
class DatabaseDynamicBundleTest {
  private final DatabaseDynamicBundle bundle = DatabaseDynamicBundle.INSTANCE;

  @Test
  void messagesAreFormattedWithTheirParameters() {
    assertEquals("The date pattern is not valid", bundle.getMessage("database.datasource.formats.wrong.wrongMessage", "date"));
    // without parameters the text stays as written, so callers may String.format it
    assertEquals("The {0} pattern is not valid", bundle.getMessage("database.datasource.formats.wrong.wrongMessage"));
    assertEquals("!no.such.key!", bundle.getMessage("no.such.key"));
    assertNull(bundle.messageOrNull("no.such.key"));
  }

  @Test
  void objectKindsHaveStableCodesAndNames() {
    assertSame(ObjectKind.MAT_VIEW, ObjectKind.getKind(ObjectKind.MAT_VIEW.code()));
    assertEquals("MATERIALIZED VIEW", ObjectKind.MAT_VIEW.name());
    assertEquals("materialized views", ObjectKind.MAT_VIEW.getPluralPresentableName());
    assertEquals("collection", ObjectKind.TABLE.getBundle().messageOrNull(ObjectKind.TABLE.mySingularPresentableKey + "." + Dbms.MONGO.getName()));
    assertTrue(ObjectKind.DATABASE.compareTo(ObjectKind.TABLE) < 0);
    assertNull(ObjectKind.getKind("no-such-kind"));
  }
}
