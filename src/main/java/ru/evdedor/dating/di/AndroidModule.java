/*
 * Builds the app-wide objects that hang off the Application. providePrefs wraps the Application,
 * and most preference types are built on a Prefs, while PhotoHelper is built on LoginPrefs. The
 * factory classes call these methods with values taken from their Providers, so the dependency
 * chain is Application, then Prefs, then LoginPrefs, then PhotoHelper. Each method creates a new
 * instance per call, so whether instances are shared depends on how the calling providers are
 * scoped.
 */
package ru.evdedor.dating.di;

import android.app.Application;

import ru.evdedor.dating.location.LocationPublisher;
import ru.evdedor.dating.location.LocationPublisherImpl;
import ru.evdedor.dating.prefs.AuthPrefs;
import ru.evdedor.dating.prefs.AuthPrefsImpl;
import ru.evdedor.dating.prefs.LoginPrefs;
import ru.evdedor.dating.prefs.LoginPrefsImpl;
import ru.evdedor.dating.prefs.Prefs;
import ru.evdedor.dating.prefs.PrefsImpl;
import ru.evdedor.dating.prefs.RatePrefs;
import ru.evdedor.dating.prefs.RatePrefsImpl;
import ru.evdedor.dating.prefs.SettingsAppPrefs;
import ru.evdedor.dating.prefs.SettingsAppPrefsImpl;
import ru.evdedor.dating.prefs.SettingsSearchPrefs;
import ru.evdedor.dating.prefs.SettingsSearchPrefsImpl;
import ru.evdedor.dating.prefs.SubscriptionPrefs;
import ru.evdedor.dating.prefs.SubscriptionPrefsImpl;
import ru.evdedor.dating.prefs.TutorialPrefs;
import ru.evdedor.dating.prefs.TutorialPrefsImpl;
import ru.evdedor.dating.utils.PhotoHelper;
import ru.evdedor.dating.utils.PhotoHelperImpl;

public class AndroidModule {

    /**
     * Set once by the constructor and returned unchanged by provideApplication; the constructor
     * does not check it for null.
     */
    private final Application mApplication;

    public AndroidModule(Application application) {
        mApplication = application;
    }

    public Application provideApplication() {
        return mApplication;
    }

    /**
     * Returns a new PrefsImpl on every call; shared preference state needs the caller to reuse one
     * instance.
     */
    public Prefs providePrefs(Application application) {
        return new PrefsImpl(application);
    }

    public LocationPublisher provideLocationPublisher(Application application) {
        return new LocationPublisherImpl(application);
    }

    /**
     * Only auth prefs need both the Application and the shared Prefs.
     */
    public AuthPrefs provideAuthPrefs(Application application, Prefs prefs) {
        return new AuthPrefsImpl(application, prefs);
    }

    public SettingsAppPrefs provideSettingsAppPrefs(Prefs prefs) {
        return new SettingsAppPrefsImpl(prefs);
    }

    public LoginPrefs provideLoginPrefs(Prefs prefs) {
        return new LoginPrefsImpl(prefs);
    }


    public SubscriptionPrefs provideSubscriptionPrefs(Prefs prefs) {
        return new SubscriptionPrefsImpl(prefs);
    }

    public SettingsSearchPrefs provideSettingsSearchPrefs(Prefs prefs) {
        return new SettingsSearchPrefsImpl(prefs);
    }

    /**
     * Depends on LoginPrefs rather than Prefs, so resolving it first resolves Prefs and then
     * LoginPrefs.
     */
    public PhotoHelper providePhotoHelper(LoginPrefs loginPrefs) {
        return new PhotoHelperImpl(loginPrefs);
    }

    public RatePrefs provideRatePrefs(Prefs prefs) {
        return new RatePrefsImpl(prefs);
    }

    public TutorialPrefs provideTutorialPrefs(Prefs prefs) {
        return new TutorialPrefsImpl(prefs);
    }
}
