package com.intellij.database;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages of the Database plugin, read from {@code messages/DatabaseBundle.properties}.
 */
public final class DatabaseDynamicBundle {
  public static final String BUNDLE = "messages.DatabaseBundle";
  public static final DatabaseDynamicBundle INSTANCE = new DatabaseDynamicBundle();

  private volatile ResourceBundle myBundle;

  private DatabaseDynamicBundle() {
  }

  private @NotNull ResourceBundle getBundle() {
    ResourceBundle bundle = myBundle;
    if (bundle == null) {
      myBundle = bundle = ResourceBundle.getBundle(BUNDLE, Locale.ROOT, DatabaseDynamicBundle.class.getClassLoader());
    }
    return bundle;
  }

  /**
   * @return the message for the key with {@code {0}}-style parameters filled in (MessageFormat),
   * or {@code !key!} when the key is missing
   */
  public @NotNull String getMessage(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String message = messageOrNull(key, params);
    return message != null ? message : "!" + key + "!";
  }

  /** @return the message for the key, or null when the bundle has no such key */
  public @Nullable String messageOrNull(@NotNull String key, Object @NotNull ... params) {
    String pattern;
    try {
      pattern = getBundle().getString(key);
    }
    catch (MissingResourceException e) {
      return null;
    }
    // without parameters the text is used as written (callers may String.format it themselves)
    return params.length == 0 ? pattern : new MessageFormat(pattern, Locale.ROOT).format(params);
  }
}
