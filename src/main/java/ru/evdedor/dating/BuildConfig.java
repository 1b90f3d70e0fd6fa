package ru.evdedor.dating;

import retrofit.RestAdapter;

public final class BuildConfig {

    public static final  RestAdapter.LogLevel REST_ADAPTER_LOG_LEVEL = RestAdapter.LogLevel.NONE;
    public static final  Integer              XMPP_SERVER_PORT        = 5222;
}
