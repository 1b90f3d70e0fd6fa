/*
 * Each put opens its own editor and applies it, so the value is readable at once while the disk
 * write happens in the background.
 */
package ru.evdedor.dating.prefs;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Prefs over the application's default SharedPreferences. Putting null removes the key, and the
 * one-argument getters return null for a key that is not stored.
 */
public class PrefsImpl implements Prefs {

  private final SharedPreferences mPreferences;

  public PrefsImpl(Application application) {
    mPreferences = PreferenceManager.getDefaultSharedPreferences(application);
  }

  @Override
  public boolean getBoolean(String key, boolean defValue) {
    // Boolean reads have no absent state: a missing key simply gives defValue.
    return mPreferences.getBoolean(key, defValue);
  }

  @Override
  public void putBoolean(String key, Boolean value) {
    if (value == null) {
      remove(key);
    } else {
      mPreferences.edit().putBoolean(key, value).apply();
    }
  }

  @Override
  public Integer getInt(String key) {
    return getInt(key, null);
  }

  @Override
  public Integer getInt(String key, Integer defValue) {
    // contains comes first because getInt needs a primitive default: absent with a null default
    // gives null, and a stored 0 gives 0, not the default. A key stored as another type makes
    // getInt throw ClassCastException.
    return mPreferences.contains(key) ? Integer.valueOf(mPreferences.getInt(key, 0)) : defValue;
  }

  @Override
  public void putInt(String key, Integer value) {
    if (value == null) {
      remove(key);
    } else {
      mPreferences.edit().putInt(key, value).apply();
    }
  }

  @Override
  public Long getLong(String key) {
    return getLong(key, null);
  }

  @Override
  public Long getLong(String key, Long defValue) {
    // Same contains check as getInt, so a stored 0L stays distinct from an absent key.
    return mPreferences.contains(key) ? Long.valueOf(mPreferences.getLong(key, 0L)) : defValue;
  }

  @Override
  public void putLong(String key, Long value) {
    if (value == null) {
      remove(key);
    } else {
      mPreferences.edit().putLong(key, value).apply();
    }
  }

  @Override
  public String getString(String key) {
    return getString(key, null);
  }

  @Override
  public String getString(String key, String defValue) {
    // No contains check needed: getString takes the object default directly, and putString never
    // stores null.
    return mPreferences.getString(key, defValue);
  }

  @Override
  public void putString(String key, String value) {
    if (value == null) {
      remove(key);
    } else {
      mPreferences.edit().putString(key, value).apply();
    }
  }

  /**
   * Removing a key that is not stored leaves the preferences unchanged.
   */
  private void remove(String key) {
    mPreferences.edit().remove(key).apply();
  }
}
