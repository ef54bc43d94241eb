// Stand-in for the IntelliJ Platform's Language: a language known by a unique id, registered on creation.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Language {
  private static final Map<String, Language> ourRegistry = new ConcurrentHashMap<>();

  private final String myId;
  private final Language myBaseLanguage;

  protected Language(@NotNull String id) {
    this(null, id);
  }

  protected Language(@Nullable Language baseLanguage, @NotNull String id) {
    myId = id;
    myBaseLanguage = baseLanguage;
    if (ourRegistry.putIfAbsent(id, this) != null) {
      throw new IllegalStateException("Language with ID '" + id + "' is already registered");
    }
  }

  public static @Nullable Language findLanguageByID(@Nullable String id) {
    if (id == null) return null;
    // languages come with the file types plugin.xml registers
    if (!ourRegistry.containsKey(id)) com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getRegisteredFileTypes();
    return ourRegistry.get(id);
  }

  public @NotNull String getID() {
    return myId;
  }

  public @NotNull String getDisplayName() {
    return myId;
  }

  public @Nullable Language getBaseLanguage() {
    return myBaseLanguage;
  }

  /** @return true if this language or one of its base languages has the id */
  public boolean isKindOf(@NotNull String id) {
    for (Language l = this; l != null; l = l.myBaseLanguage) {
      if (l.myId.equals(id)) return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "Language: " + myId;
  }
}
