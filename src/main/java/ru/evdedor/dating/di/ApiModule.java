/*
 * Assembles the Retrofit networking stack. provideConverter builds a Gson converter with custom
 * adapters, and the two RestAdapter methods combine a converter with an OkHttp client and a
 * User-Agent header taken from AuthPrefs. provideNewApi and provideConversationApi then wrap
 * finished adapters in the API implementations, so the adapters must exist before the API objects
 * can be made. The endpoint and log level given to the constructor are fixed for the module's
 * lifetime and are shared by every adapter it builds.
 */
package ru.evdedor.dating.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;

import java.lang.reflect.Modifier;

import okhttp3.OkHttpClient;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

import ru.evdedor.dating.api.ConversationApi;
import ru.evdedor.dating.api.ConversationApiImpl;
import ru.evdedor.dating.api.NewApi;
import ru.evdedor.dating.api.NewApiImpl;
import ru.evdedor.dating.api.responses.DateTimeAdapter;
import ru.evdedor.dating.api.responses.LocalDateAdapter;
import ru.evdedor.dating.api.responses.PhotosAdapter;
import ru.evdedor.dating.api.responses.SexAdapter;
import ru.evdedor.dating.api.responses.content.UserContent;
import ru.evdedor.dating.prefs.AuthPrefs;
import ru.evdedor.dating.utils.Sex;

@SuppressWarnings("unused")
public class ApiModule {

    private final String mApiEndpoint;
    private final RestAdapter.LogLevel mLogLevel;

    public ApiModule(String apiEndpoint, RestAdapter.LogLevel logLevel) {
        mLogLevel = logLevel;
        mApiEndpoint = apiEndpoint;
    }

    /**
     * The resulting Gson reads and writes LocalDate, DateTime, Sex and UserContent.Photos through
     * the registered adapters, and it skips static and transient fields in both directions. A new
     * Gson is created on every call.
     */
    protected Converter provideConverter() {
        // Create custom Gson converter
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(LocalDate.class, new LocalDateAdapter())
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                .registerTypeAdapter(Sex.class, new SexAdapter())
                .registerTypeAdapter(UserContent.Photos.class, new PhotosAdapter())
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
                .create();

        return new GsonConverter(gson);
    }

    protected RestAdapter provideApiRestAdapter(Converter converter, OkHttpClient okHttpClient,
            final AuthPrefs authPrefs) {
        // Create RestAdapter to communicate with Backend
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(mApiEndpoint)
                .setConverter(converter)
                .setLogLevel(mLogLevel)
                .setClient(new Ok3Client(okHttpClient))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The header value is read from authPrefs on every request, so a changed
                        // user agent applies to the next call without rebuilding the adapter.
                        request.addHeader("User-Agent", authPrefs.getUserAgent());
                    }
                })
                .build();
        return restAdapter;
    }

    /**
     * Builds an adapter configured the same way as provideApiRestAdapter, with the same endpoint,
     * converter, log level, client wrapper and User-Agent header.
     */
    protected RestAdapter provideStotageRestAdapter(Converter converter, OkHttpClient okHttpClient,
            final AuthPrefs authPrefs) {
        // Create RestAdapter to communicate with Backend
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(mApiEndpoint)
                .setConverter(converter)
                .setLogLevel(mLogLevel)
                .setClient(new Ok3Client(okHttpClient))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("User-Agent", authPrefs.getUserAgent());
                    }
                })
                .build();
        return restAdapter;
    }

    /**
     * The two adapters reach NewApiImpl in the order they arrive here, so swapping the arguments
     * swaps what NewApiImpl receives in each position.
     */
    public NewApi provideNewApi(RestAdapter apiRestAdapter, RestAdapter storageRestAdapter) {
        return new NewApiImpl(apiRestAdapter, storageRestAdapter);
    }

    public ConversationApi provideConversationApi(RestAdapter restAdapter) {
        return new ConversationApiImpl(restAdapter);
    }
}
