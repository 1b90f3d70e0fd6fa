/*
 * Declares storage for per-type push notification switches keyed by PushName, with a single-type
 * lookup, the full map and a reset.
 */
package ru.evdedor.dating.prefs;

import java.util.Map;

import ru.evdedor.dating.api.responses.PushName;

public interface SettingsAppPrefs {
  void setPushNotificationSettings(Map<PushName, Boolean> pushNotificationSettings);

  boolean getPushNotificationSettings(PushName pushName);

  Map<PushName, Boolean> getPushNotificationSettings();

  void clear();
}
