/*
 * Chooses the app's language and forces it into the resources configuration and the JVM default
 * locale. It also tracks whether that language reads right to left. Supported languages, their rtl
 * flags, a default and a fallback come from createArgs through the initialize bundle. The
 * application is captured only in onCreate, so setLanguage, registerCallbacks and applyLanguage
 * depend on onCreate having run. Each activity gets a LanguageChangeListener, and wrapContext
 * builds contexts from the last applied configuration.
 */
package mobi.ixtevan.framework.feature.locale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Locale;

import mobi.ixtevan.framework.CallbackRegistrar;
import mobi.ixtevan.framework.CallbackRegistry;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FeatureModule;
import mobi.ixtevan.framework.activity.BaseActivity;

public class LocaleFeature implements Feature, FeatureModule {
    private Application application;
    public Locale locale;
    private Configuration configuration;
    /**
     * Paired by index with rtlFlags. applyLanguage reads languages up to the length of rtlFlags,
     * so this array must be at least that long.
     */
    private String[] languages;
    private String fallbackLanguage;
    private String defaultLanguage;
    private boolean rtl;
    private boolean[] rtlFlags;
    public Context context;


    /**
     * defaultLanguage is used when no language is stored. fallbackLanguage is used only when there
     * is neither a stored nor a default language.
     */
    public static Bundle createArgs(String[] languages, boolean[] rightToLeft, String defaultLanguage, String fallbackLanguage){
        Bundle bundle = new Bundle();
        bundle.putStringArray("lng", languages);
        bundle.putBooleanArray("rtl", rightToLeft);
        bundle.putString("fl",defaultLanguage);
        bundle.putString("fall",fallbackLanguage);
        return bundle;
    }

    @Override
    public void initialize(Bundle arguments, Application application, CallbackRegistrar registrar) {
        this.languages = arguments.getStringArray("lng");
        this.rtlFlags = arguments.getBooleanArray("rtl");
        this.fallbackLanguage = arguments.containsKey("fall") ? arguments.getString("fall") : null;
        this.defaultLanguage = arguments.containsKey("fl") ? arguments.getString("fl") : null;
        if (this.rtlFlags == null)
        	this.rtl = false;
        registrar.registerComponentCallbacks(this);
    }

    @SuppressLint("CommitPrefEdits")
	public void setLanguage(String language) {
        PreferenceManager
                .getDefaultSharedPreferences(application)
                .edit()
                .putString("foolang", language)
                .commit();
        // commit writes synchronously, so applyLanguage reads the new value right after. The
        // change also reaches registered preference listeners, which restart resumed activities.
        applyLanguage();
    }

	public boolean isRtl(){
		if (this.rtlFlags == null)
			return false;
		return this.rtl;
	}

    public String getLanguage() {
        if (locale == null)
            return null;
        return locale.getLanguage();
    }
    
    public String getDefaultLanguage(){
    	return defaultLanguage;
    }

    boolean needsUpdate(String oldLanguage){
        // For example, locale "fr" with old "fr" gives false and with old null gives true; with no
        // locale yet the result is always false.
        return locale != null && (oldLanguage == null || !locale.getLanguage().equals(oldLanguage));
    }

    @Override
    public void registerCallbacks(CallbackRegistry callbackRegistry, Activity activity, Bundle savedInstanceState) {
        callbackRegistry.addCallback(new LanguageChangeListener(this));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        String currentLang = prefs.getString("foolang", getDefaultLanguage());
        // No stored or default language, or one missing from the list, compared ignoring case,
        // with no fallback, makes a BaseActivity call loadData.
        if (currentLang == null || !containsLanguage(currentLang)) {
            if (fallbackLanguage == null && activity instanceof BaseActivity)
                ((BaseActivity)activity).loadData();
        }
    }

    @Override
    public void onCreate(Application application) {
        this.application = application;
        applyLanguage();
    }

    @Override
    public void onTrimMemory(Application application, int level) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        if (locale != null){
            applyConfiguration(newConfig);
        }
    }

    private void applyLanguage() {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        Configuration config = application.getBaseContext().getResources().getConfiguration();
        // Precedence runs stored preference, then defaultLanguage, then fallbackLanguage, then the
        // system locale. For example, nothing stored, default null and fallback "en" give "en".
        String language = prefs.getString("foolang", getDefaultLanguage());
        if (language == null){
            if (fallbackLanguage != null) {
                language = fallbackLanguage;
            } else {
                language = config.locale.getLanguage();
            }
        }
        locale = new Locale(language);
        applyConfiguration(config);
        
        if (this.rtlFlags != null){
        	for(int i = 0; i < this.rtlFlags.length; i++){
        		// Matching here is case sensitive, unlike containsLanguage.
        		if (this.languages[i].equals(language)){
        			this.rtl = this.rtlFlags[i];
        			break;
        		}
        	}
        }
    }

    private void applyConfiguration(Configuration config) {
        // Works on a copy so the configuration passed in is not modified directly; the copy is
        // kept for wrapContext.
        configuration = new Configuration(config);
        applyLocale(configuration, locale);
        updateResources(configuration);
    }

	private static void applyLocale(Configuration config, Locale locale) {
    	config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        }
        // Changing the default locale affects locale-sensitive formatting across the whole
        // process.
        Locale.setDefault(locale);
    }

    @SuppressWarnings("deprecation")
	private void updateResources(Configuration configuration) {
    	// Below API 17 the application's resources are updated in place. On newer versions this
    	// does nothing, and wrapContext supplies the configured context instead.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            application
    				.getBaseContext().getResources()
    				.updateConfiguration(configuration, application.getBaseContext().getResources().getDisplayMetrics());
            context = application.getBaseContext();
        }
    }

    public Context wrapContext(Context context) {
        return context.createConfigurationContext(configuration);
    }

    @Override
    public void onTerminate(Application application) {

    }

    private boolean containsLanguage(String language) {
        for(String s: languages)
            if (s.equalsIgnoreCase(language))
                return true;
        return false;
    }
}
