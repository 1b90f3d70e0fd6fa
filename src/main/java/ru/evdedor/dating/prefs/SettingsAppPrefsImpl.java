/*
 * Persists app settings in Prefs as two boolean flags and a PushName-to-Boolean map kept as one
 * Gson JSON string. Reads parse that string on every call with no cached copy, so even the
 * single-name lookup costs a full parse.
 */
package ru.evdedor.dating.prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import ru.evdedor.dating.api.responses.PushName;

public class SettingsAppPrefsImpl implements SettingsAppPrefs {

  private final Prefs mPrefs;

  public SettingsAppPrefsImpl(Prefs prefs) {
    mPrefs = prefs;
  }

  public void setHeartMatch(boolean heartMatch) {
    mPrefs.putBoolean("app_heart_match", heartMatch);
  }

  public void setPrivateMessage(boolean heartMatch) {
    mPrefs.putBoolean("app_private_message", heartMatch);
  }

  @Override
  public void clear() {
    // Resetting turns both flags on and erases the stored map. Later reads then treat every push
    // type as enabled.
    setHeartMatch(true);
    setPrivateMessage(true);
    setPushNotificationSettings(null);
  }

  @Override
  public void setPushNotificationSettings(Map<PushName, Boolean> pushNotificationSettings) {
    if (pushNotificationSettings == null) {
      mPrefs.putString("PUSH_NOTIFICATION_SETTINGS", null);
      return;
    }
    mPrefs.putString("PUSH_NOTIFICATION_SETTINGS", new Gson().toJson(pushNotificationSettings));
  }

  @Override
  public boolean getPushNotificationSettings(PushName pushName) {
    // A name absent from the map defaults to enabled.
    Boolean enable = getPushNotificationSettings().get(pushName);
    return (enable == null) ? true : enable;
  }

  @Override
  public Map<PushName, Boolean> getPushNotificationSettings() {
    String value = mPrefs.getString("PUSH_NOTIFICATION_SETTINGS", null);
    Map<PushName, Boolean> map;
    // With nothing stored yet, every PushName starts enabled.
    if (value == null) {
      map = new HashMap<>();
      for (PushName pushName : PushName.values()) {
        map.put(pushName, true);
      }
    } else {
      Gson gson = new Gson();
      Type type = new TypeToken<Map<PushName, Boolean>>() {}.getType();
      map = gson.fromJson(value, type);
      // Gson gives null for empty JSON input. The fallback is an empty map, which the single-name
      // lookup reads as all enabled.
      if (map == null) {
        map = new HashMap<>();
      }
    }
    return map;
  }
}
