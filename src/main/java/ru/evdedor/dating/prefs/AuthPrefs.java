/*
 * Declares storage for login state: access tokens, the OK session secret key, the GCM token, the
 * MSISDN, an already-logged flag, a User-Agent string and a reset.
 */
package ru.evdedor.dating.prefs;

public interface AuthPrefs {

  void setAccessToken(String accessToken);

  String getAccessToken();

  void setGcmToken(String gcmToken);

  String getGcmToken();

  void setAlreadyLogged(boolean justLogged);

  boolean isAlreadyLogged();

  void setMsisdn(String msisdn);

  String getMsisdn();

  String getUserAgent();

  void clear();

  void setOkAccessToken(String accessToken);

  String getOkAccessToken();

  void setOkSessionSecretKey(String sessionSecretKey);

  String getOkSessionSecretKey();

  void setInstagramAccessToken(String accessToken);
}
