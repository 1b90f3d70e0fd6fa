/*
 * Builds and holds the application's object graph: a Builder collects module instances, build()
 * checks the required ones and fills in defaults, and the private constructor wires one cached
 * provider per binding in initialize. Each provider is wrapped by DoubleCheck, so a binding is
 * created on its first get() and that same instance is returned afterwards, including when it is
 * handed to other bindings. The public getters only ask their provider, so the first getter call
 * for a type builds its whole dependency chain. Callers must go through builder(), set the
 * required modules, then call build().
 */
package ru.evdedor.dating.di;

import android.app.Application;

import com.activeandroid.Configuration;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import retrofit.RestAdapter;
import retrofit.converter.Converter;

import ru.evdedor.dating.analytics.AnalyticsManager;
import ru.evdedor.dating.analytics.ITune;
import ru.evdedor.dating.api.ConversationApi;
import ru.evdedor.dating.api.NewApi;
import ru.evdedor.dating.chat.ChatClient;
import ru.evdedor.dating.chat.XmppClient;
import ru.evdedor.dating.di.modules.ActiveAndroidModule;
import ru.evdedor.dating.di.modules.ActiveAndroidModule_ProvideConfigurationFactory;
import ru.evdedor.dating.di.modules.AnalyticsModule;
import ru.evdedor.dating.di.modules.AnalyticsModule_ProvideAnalyticsManagerFactory;
import ru.evdedor.dating.di.modules.ChatModule;
import ru.evdedor.dating.di.modules.ChatModule_ProvideChatClientFactory;
import ru.evdedor.dating.di.modules.OkHttpClientModule;
import ru.evdedor.dating.di.modules.OkHttpClientModule_ProvideApiOkHttpClientFactory;
import ru.evdedor.dating.di.modules.OkHttpClientModule_ProvideStorageOkHttpClientFactory;
import ru.evdedor.dating.di.modules.TuneModule;
import ru.evdedor.dating.di.modules.TuneModule_ProvideITuneFactory;
import ru.evdedor.dating.di.modules.XmppModule;
import ru.evdedor.dating.di.modules.XmppModule_ProvideXMPPClientFactory;
import ru.evdedor.dating.di.modules.XmppModule_ProvideXMPPTCPConnectionConfigurationFactory;
import ru.evdedor.dating.location.LocationPublisher;
import ru.evdedor.dating.prefs.AuthPrefs;
import ru.evdedor.dating.prefs.LoginPrefs;
import ru.evdedor.dating.prefs.Prefs;
import ru.evdedor.dating.prefs.RatePrefs;
import ru.evdedor.dating.prefs.SettingsAppPrefs;
import ru.evdedor.dating.prefs.SettingsSearchPrefs;
import ru.evdedor.dating.prefs.SubscriptionPrefs;
import ru.evdedor.dating.prefs.TutorialPrefs;
import ru.evdedor.dating.utils.PhotoHelper;

public final class DaggerApplicationComponent implements ApplicationComponent {
    /**
     * Every provider field is assigned once, in initialize, and never reassigned; several, such as
     * provideApplicationProvider, providePrefsProvider and provideXMPPClientProvider, have no
     * getter and exist only to feed other bindings.
     */
    private Provider<AuthPrefs> provideAuthPrefsProvider;
    private Provider<LoginPrefs> provideLoginPrefsProvider;
    private Provider<Converter> provideConverterProvider;
    /**
     * Two OkHttpClient bindings exist side by side and are told apart only by field: this one
     * feeds the API RestAdapter, while provideStorageOkHttpClientProvider feeds the storage one.
     */
    private Provider<OkHttpClient> provideApiOkHttpClientProvider;
    private Provider<Prefs> providePrefsProvider;
    private Provider<RestAdapter> provideApiRestAdapterProvider;
    private Provider<ChatClient> provideChatClientProvider;
    private Provider<OkHttpClient> provideStorageOkHttpClientProvider;
    private Provider<RestAdapter> provideStotageRestAdapterProvider;
    private Provider<NewApi> provideNewApiProvider;
    private Provider<ConversationApi> provideConversationApiProvider;
    private Provider<LocationPublisher> provideLocationPublisherProvider;
    private Provider<SettingsAppPrefs> provideSettingsAppPrefsProvider;
    private Provider<SubscriptionPrefs> provideSubscriptionPrefsProvider;
    private Provider<SettingsSearchPrefs> provideSettingsSearchPrefsProvider;
    private Provider<Configuration> provideConfigurationProvider;
    private Provider<PhotoHelper> providePhotoHelperProvider;
    private Provider<ITune> provideITuneProvider;
    private Provider<RatePrefs> provideRatePrefsProvider;
    private Provider<TutorialPrefs> provideTutorialPrefsProvider;
    private Provider<AnalyticsManager> provideAnalyticsManagerProvider;
    private Provider<Application> provideApplicationProvider;
    private Provider<XMPPTCPConnectionConfiguration> provideXMPPTCPConnectionConfigurationProvider;
    private Provider<XmppClient> provideXMPPClientProvider;

    /**
     * Reached only from Builder.build(), which has already checked or defaulted the modules; the
     * assert fires only when the JVM runs with assertions enabled, otherwise a null builder would
     * fail inside initialize with a NullPointerException.
     */
    private DaggerApplicationComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    /**
     * Each call returns a separate builder with every module unset, so modules set on one builder
     * never carry over to another.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public NewApi getNewApi() {
        // On first call this builds the converter, both OkHttp clients, Application, Prefs,
        // AuthPrefs and both RestAdapters before NewApi itself; later calls return the cached
        // NewApi.
        return provideNewApiProvider.get();
    }

    @Override
    public ConversationApi getConversationApi() {
        // Reuses the API RestAdapter cached by an earlier getNewApi call, so both APIs share one
        // adapter and one AuthPrefs.
        return provideConversationApiProvider.get();
    }

    @Override
    public LocationPublisher getLocationPublisher() {
        return provideLocationPublisherProvider.get();
    }

    @Override
    public AuthPrefs getAuthPrefs() {
        // Returns the same AuthPrefs instance that both REST adapters and the XMPP connection
        // configuration receive, since all of them draw from this one cached provider.
        return provideAuthPrefsProvider.get();
    }

    @Override
    public SettingsAppPrefs getSettingsAppPrefs() {
        return provideSettingsAppPrefsProvider.get();
    }

    @Override
    public LoginPrefs getLoginPrefs() {
        return provideLoginPrefsProvider.get();
    }

    @Override
    public SubscriptionPrefs getSubscriptionPrefs() {
        return provideSubscriptionPrefsProvider.get();
    }

    @Override
    public SettingsSearchPrefs getSettingsSearchPrefs() {
        return provideSettingsSearchPrefsProvider.get();
    }

    @Override
    public Configuration getConfiguration() {
        return provideConfigurationProvider.get();
    }

    @Override
    public PhotoHelper getPhotoHelper() {
        return providePhotoHelperProvider.get();
    }

    @Override
    public ChatClient getChatClient() {
        // The first call builds the chat chain in order: AuthPrefs, then the
        // XMPPTCPConnectionConfiguration, then XmppClient, then ChatClient.
        return provideChatClientProvider.get();
    }

    @Override
    public ITune getTune() {
        return provideITuneProvider.get();
    }

    @Override
    public RatePrefs getRatePrefs() {
        return provideRatePrefsProvider.get();
    }

    @Override
    public TutorialPrefs getTutorialPrefs() {
        return provideTutorialPrefsProvider.get();
    }

    @Override
    public AnalyticsManager getAnalyticsManager() {
        // Depends on Application and LoginPrefs; the LoginPrefs it gets is the same cached
        // instance PhotoHelper receives.
        return provideAnalyticsManagerProvider.get();
    }

    /**
     * Assignment order matters: each factory receives the provider fields it depends on, so a
     * dependency must be assigned on an earlier line or the factory would be handed null. For
     * example, provideApplicationProvider is set before providePrefsProvider, which is set before
     * provideAuthPrefsProvider, which both REST adapters need. DoubleCheck.provider only wraps
     * each factory, so the objects themselves are created later, when a getter first calls get().
     */
    private void initialize(Builder builder) {
        // One cached converter is shared by the API and storage RestAdapters.
        this.provideConverterProvider = DoubleCheck.provider(ApiModule_ProvideConverterFactory.create(builder.apiModule));
        this.provideApiOkHttpClientProvider = DoubleCheck.provider(OkHttpClientModule_ProvideApiOkHttpClientFactory.create(builder.okHttpClientModule));
        this.provideApplicationProvider = DoubleCheck.provider(AndroidModule_ProvideApplicationFactory.create(builder.androidModule));
        this.providePrefsProvider = DoubleCheck.provider(AndroidModule_ProvidePrefsFactory.create(builder.androidModule, this.provideApplicationProvider));
        this.provideAuthPrefsProvider = DoubleCheck.provider(AndroidModule_ProvideAuthPrefsFactory.create(builder.androidModule, this.provideApplicationProvider, this.providePrefsProvider));
        // The API adapter combines the shared converter, the API OkHttpClient and AuthPrefs.
        this.provideApiRestAdapterProvider = DoubleCheck.provider(ApiModule_ProvideApiRestAdapterFactory.create(builder.apiModule, this.provideConverterProvider, this.provideApiOkHttpClientProvider, this.provideAuthPrefsProvider));
        this.provideStorageOkHttpClientProvider = DoubleCheck.provider(OkHttpClientModule_ProvideStorageOkHttpClientFactory.create(builder.okHttpClientModule));
        // Same inputs as the API adapter except for the storage OkHttpClient.
        this.provideStotageRestAdapterProvider = DoubleCheck.provider(ApiModule_ProvideStotageRestAdapterFactory.create(builder.apiModule, this.provideConverterProvider, this.provideStorageOkHttpClientProvider, this.provideAuthPrefsProvider));
        // NewApi is the only binding that takes both adapters; ConversationApi on the next line
        // takes only the API one.
        this.provideNewApiProvider = DoubleCheck.provider(ApiModule_ProvideNewApiFactory.create(builder.apiModule, this.provideApiRestAdapterProvider, this.provideStotageRestAdapterProvider));
        this.provideConversationApiProvider = DoubleCheck.provider(ApiModule_ProvideConversationApiFactory.create(builder.apiModule, this.provideApiRestAdapterProvider));
        this.provideLocationPublisherProvider = DoubleCheck.provider(AndroidModule_ProvideLocationPublisherFactory.create(builder.androidModule, this.provideApplicationProvider));
        this.provideSettingsAppPrefsProvider = DoubleCheck.provider(AndroidModule_ProvideSettingsAppPrefsFactory.create(builder.androidModule, this.providePrefsProvider));
        this.provideLoginPrefsProvider = DoubleCheck.provider(AndroidModule_ProvideLoginPrefsFactory.create(builder.androidModule, this.providePrefsProvider));
        this.provideSubscriptionPrefsProvider = DoubleCheck.provider(AndroidModule_ProvideSubscriptionPrefsFactory.create(builder.androidModule, this.providePrefsProvider));
        this.provideSettingsSearchPrefsProvider = DoubleCheck.provider(AndroidModule_ProvideSettingsSearchPrefsFactory.create(builder.androidModule, this.providePrefsProvider));
        this.provideConfigurationProvider = DoubleCheck.provider(ActiveAndroidModule_ProvideConfigurationFactory.create(builder.activeAndroidModule, this.provideApplicationProvider));
        this.providePhotoHelperProvider = DoubleCheck.provider(AndroidModule_ProvidePhotoHelperFactory.create(builder.androidModule, this.provideLoginPrefsProvider));
        // The XMPP connection configuration is derived from AuthPrefs, so it sees whatever
        // AuthPrefs instance the rest of the graph uses.
        this.provideXMPPTCPConnectionConfigurationProvider = DoubleCheck.provider(XmppModule_ProvideXMPPTCPConnectionConfigurationFactory.create(builder.xmppModule, this.provideAuthPrefsProvider));
        this.provideXMPPClientProvider = DoubleCheck.provider(XmppModule_ProvideXMPPClientFactory.create(builder.xmppModule, this.provideXMPPTCPConnectionConfigurationProvider));
        this.provideChatClientProvider = DoubleCheck.provider(ChatModule_ProvideChatClientFactory.create(builder.chatModule, this.provideXMPPClientProvider));
        this.provideITuneProvider = DoubleCheck.provider(TuneModule_ProvideITuneFactory.create(builder.tuneModule, this.provideApplicationProvider));
        this.provideRatePrefsProvider = DoubleCheck.provider(AndroidModule_ProvideRatePrefsFactory.create(builder.androidModule, this.providePrefsProvider));
        this.provideTutorialPrefsProvider = DoubleCheck.provider(AndroidModule_ProvideTutorialPrefsFactory.create(builder.androidModule, this.providePrefsProvider));
        this.provideAnalyticsManagerProvider = DoubleCheck.provider(AnalyticsModule_ProvideAnalyticsManagerFactory.create(builder.analyticsModule, this.provideApplicationProvider, this.provideLoginPrefsProvider));
    }

    /**
     * Setters reject null and a second call replaces the earlier module. okHttpClientModule and
     * chatModule have no setter here, so build always creates them with their no-argument
     * constructors.
     */
    public static final class Builder {
        private AndroidModule androidModule;
        private ApiModule apiModule;
        private OkHttpClientModule okHttpClientModule;
        private ActiveAndroidModule activeAndroidModule;
        private XmppModule xmppModule;
        private ChatModule chatModule;
        private AnalyticsModule analyticsModule;
        private TuneModule tuneModule;

        private Builder() {
        }

        public Builder androidModule(AndroidModule androidModule) {
            // Preconditions.checkNotNull throws NullPointerException on null, so a setter never
            // stores null and build can treat null as "not set".
            this.androidModule = Preconditions.checkNotNull(androidModule);
            return this;
        }

        public Builder apiModule(ApiModule apiModule) {
            this.apiModule = Preconditions.checkNotNull(apiModule);
            return this;
        }

        public Builder activeAndroidModule(ActiveAndroidModule activeAndroidModule) {
            this.activeAndroidModule = Preconditions.checkNotNull(activeAndroidModule);
            return this;
        }

        public Builder xmppModule(XmppModule xmppModule) {
            this.xmppModule = Preconditions.checkNotNull(xmppModule);
            return this;
        }

        public Builder analyticsModule(AnalyticsModule analyticsModule) {
            this.analyticsModule = Preconditions.checkNotNull(analyticsModule);
            return this;
        }

        public Builder tuneModule(TuneModule tuneModule) {
            this.tuneModule = Preconditions.checkNotNull(tuneModule);
            return this;
        }

        /**
         * Checks modules in this order and throws IllegalStateException for the first missing
         * required one: AndroidModule, ApiModule, ActiveAndroidModule, XmppModule. For example,
         * with only apiModule set, the message names AndroidModule. The other four are created
         * with default constructors when unset and stored on the builder, so a second build reuses
         * those module instances while still returning a new component with its own cache.
         */
        public ApplicationComponent build() {
            if (androidModule == null) {
                throw new IllegalStateException(AndroidModule.class.getCanonicalName() + " must be set");
            }
            if (apiModule == null) {
                throw new IllegalStateException(ApiModule.class.getCanonicalName() + " must be set");
            }
            if (okHttpClientModule == null) {
                // Defaulting writes back to the builder field, which is why a later build sees it
                // as already set.
                this.okHttpClientModule = new OkHttpClientModule();
            }
            if (activeAndroidModule == null) {
                throw new IllegalStateException(ActiveAndroidModule.class.getCanonicalName() + " must be set");
            }
            if (xmppModule == null) {
                throw new IllegalStateException(XmppModule.class.getCanonicalName() + " must be set");
            }
            if (chatModule == null) {
                this.chatModule = new ChatModule();
            }
            if (tuneModule == null) {
                this.tuneModule = new TuneModule();
            }
            if (analyticsModule == null) {
                this.analyticsModule = new AnalyticsModule();
            }
            // Hands the whole builder to the constructor; initialize reads the module fields
            // directly from it.
            return new DaggerApplicationComponent(this);
        }
    }
}
