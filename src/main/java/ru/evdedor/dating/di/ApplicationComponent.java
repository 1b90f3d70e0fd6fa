/*
 * Declares the application-wide objects that callers can fetch, among them the two network APIs,
 * the chat client, the preference holders and analytics, each through a getter with no arguments.
 * NewApi, ConversationApi, SettingsSearchPrefs, SubscriptionPrefs and TutorialPrefs are the same
 * types that the ApiModule and AndroidModule provide methods return.
 */
package ru.evdedor.dating.di;

import com.activeandroid.Configuration;

import ru.evdedor.dating.analytics.AnalyticsManager;
import ru.evdedor.dating.analytics.ITune;
import ru.evdedor.dating.api.ConversationApi;
import ru.evdedor.dating.api.NewApi;
import ru.evdedor.dating.chat.ChatClient;
import ru.evdedor.dating.location.LocationPublisher;
import ru.evdedor.dating.prefs.AuthPrefs;
import ru.evdedor.dating.prefs.LoginPrefs;
import ru.evdedor.dating.prefs.RatePrefs;
import ru.evdedor.dating.prefs.SettingsAppPrefs;
import ru.evdedor.dating.prefs.SettingsSearchPrefs;
import ru.evdedor.dating.prefs.SubscriptionPrefs;
import ru.evdedor.dating.prefs.TutorialPrefs;
import ru.evdedor.dating.utils.PhotoHelper;

@SuppressWarnings("unused")
public interface ApplicationComponent {

    AnalyticsManager getAnalyticsManager();

    /**
     * Configuration here is com.activeandroid.Configuration from the ActiveAndroid library, not a
     * type defined in the application.
     */
    Configuration getConfiguration();

    LocationPublisher getLocationPublisher();

    NewApi getNewApi();

    ConversationApi getConversationApi();

    ChatClient getChatClient();

    PhotoHelper getPhotoHelper();

    AuthPrefs getAuthPrefs();

    LoginPrefs getLoginPrefs();

    RatePrefs getRatePrefs();

    SettingsAppPrefs getSettingsAppPrefs();

    SettingsSearchPrefs getSettingsSearchPrefs();

    SubscriptionPrefs getSubscriptionPrefs();

    ITune getTune();

    TutorialPrefs getTutorialPrefs();
}
