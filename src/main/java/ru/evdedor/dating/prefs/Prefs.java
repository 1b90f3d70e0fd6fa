/*
 * Abstracts a typed key-value store. Callers here treat a null from the one-argument getters as an
 * absent key, while the two-argument forms take a fallback.
 */
package ru.evdedor.dating.prefs;

public interface Prefs {
  boolean getBoolean(String key, boolean defValue);

  void putBoolean(String key, Boolean value);

  Integer getInt(String key);

  Integer getInt(String key, Integer defValue);

  void putInt(String key, Integer value);

  Long getLong(String key);

  Long getLong(String key, Long defValue);

  void putLong(String key, Long value);

  String getString(String key);

  String getString(String key, String defValue);

  void putString(String key, String value);
}
