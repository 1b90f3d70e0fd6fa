/*
 * Stores authentication state as keyed values in a Prefs backend and builds the client User-Agent
 * string. Setters write under fixed keys. Getters read the values back, some with an explicit null
 * default and some through the one-argument Prefs.getString. getUserAgent creates an installation
 * id and a first-use timestamp on first use and persists them, so later calls repeat the same
 * values. clear resets the tokens, MSISDN and logged flag by writing nulls and false through the
 * same setters.
 */
package ru.evdedor.dating.prefs;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class AuthPrefsImpl implements AuthPrefs {

  private final Prefs mPrefs;
  private final Context mContext;

  public AuthPrefsImpl(Context context, Prefs prefs) {
    mContext = context;
    mPrefs = prefs;
  }

  @Override
  public void setAccessToken(String accessToken) {
    mPrefs.putString("access_token", accessToken);
  }

  @Override
  public String getAccessToken() {
    return mPrefs.getString("access_token", null);
  }

  @Override
  public void setGcmToken(String gcmToken) {
    mPrefs.putString("gcm_token", gcmToken);
  }

  @Override
  public String getGcmToken() {
    return mPrefs.getString("gcm_token");
  }

  @Override
  public void setAlreadyLogged(boolean justLogged) {
    mPrefs.putBoolean("already_logged", justLogged);
  }

  @Override
  public boolean isAlreadyLogged() {
    return mPrefs.getBoolean("already_logged", false);
  }

  @Override
  public void setMsisdn(String msisdn) {
    mPrefs.putString("msisdn", msisdn);
  }

  @Override
  public String getMsisdn() {
    return mPrefs.getString("msisdn", null);
  }

  @Override
  public void setOkAccessToken(String accessToken) {
    mPrefs.putString("ok_access_token", accessToken);
  }

  @Override
  public String getOkAccessToken() {
    return mPrefs.getString("ok_access_token");
  }

  @Override
  public void setOkSessionSecretKey(String sessionSecretKey) {
    mPrefs.putString("session_secret_key", sessionSecretKey);
  }

  @Override
  public String getOkSessionSecretKey() {
    return mPrefs.getString("session_secret_key");
  }

  @Override
  public void setInstagramAccessToken(String accessToken) {
    mPrefs.putString("instagram_access_token", accessToken);
  }

  @Override
  public String getUserAgent() {
    // The UUID is generated once and saved. clear leaves key_uuid and key_timestamp untouched, so
    // the same id and timestamp outlive a logout.
    String uuid = mPrefs.getString("key_uuid");
    if (uuid == null) {
      uuid = UUID.randomUUID().toString();
      mPrefs.putString("key_uuid", uuid);
    }

    Long timestamp = mPrefs.getLong("key_timestamp");
    if (timestamp == null) {
      // Stored in whole seconds, so 1700000123456 ms becomes 1700000123.
      timestamp = System.currentTimeMillis() / 1000;
      mPrefs.putLong("key_timestamp", timestamp);
    }

    String packageName = mContext.getPackageName();
    String versionName = "4.1.2";
    String versionCode = String.valueOf(31);
    String deviceVer = Build.VERSION.RELEASE;

    // Yields "<package>/4.1.2 build 31/Android <release>/<uuid>.<seconds>", for example
    // ".../Android 9/<uuid>.1700000123".
    return String.format(
        "%s/%s build %s/Android %s/%s.%s",
        packageName, versionName, versionCode, deviceVer, uuid, timestamp);
  }

  @Override
  public void clear() {
    setAccessToken(null);
    setGcmToken(null);
    setMsisdn(null);
    setAlreadyLogged(false);

    setOkAccessToken(null);
    setOkSessionSecretKey(null);

    setInstagramAccessToken(null);
  }
}
