/*
 * Restarts an activity when the app language stored under "foolang" changes. While the activity is
 * resumed, it listens for preference changes directly. While paused, it records the stored
 * language, and on resume compares that with the feature's current locale to catch changes made
 * elsewhere. The activity restarted is the one seen in onActivityCreated.
 */
package mobi.ixtevan.framework.feature.locale;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import mobi.ixtevan.framework.ActivityCallbacks;

class LanguageChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener, ActivityCallbacks {
    private LocaleFeature feature;
    private Activity activity;
    private String language;

    public LanguageChangeListener(LocaleFeature feature) {
        this.feature = feature;
    }

	@Override
    public void onActivityResumed(Activity activity) {
        // needsUpdate is true when the feature has a locale and the recorded language is missing
        // or different, for example recorded "en" against locale "ar". Returning early skips
        // listener registration because this activity is finishing.
        if (feature.needsUpdate(language)) {
            restartActivity();
            return;
        }
        PreferenceManager
                .getDefaultSharedPreferences(activity.getApplicationContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onActivityPaused(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // With nothing stored, the language in effect is kept, so the next resume restarts only
        // after a change.
        this.language = prefs.getString("foolang", feature.getLanguage());
        PreferenceManager
                .getDefaultSharedPreferences(activity.getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("foolang".equals(key))
            restartActivity();
    }

    private void restartActivity() {
        // Reuses the original intent, so the replacement receives the same extras.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // Seeds the recorded language from the locale, so the first resume restarts only if there
        // is no locale or it has changed since.
        language = feature.getLanguage();	
    }

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}

}
