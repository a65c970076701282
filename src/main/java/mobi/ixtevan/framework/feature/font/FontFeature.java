/*
 * Loads font files from the app's assets into one flat map of typefaces and hands them out by view
 * tag. Keys join a language code to a style name. Configuration arrives as a serialized two-level
 * map in the initialize bundle, so packFonts or toBundle must build it. The language is reread
 * from default shared preferences under "foolang" on every lookup, on application create and on
 * configuration change; initialize subscribes to those events by registering the feature itself.
 * applyTo walks a view tree with TypefaceApplier, which calls back into getTypeface for each text
 * view.
 */
package mobi.ixtevan.framework.feature.font;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import mobi.ixtevan.framework.CallbackRegistrar;
import mobi.ixtevan.framework.CallbackRegistry;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FeatureModule;
import mobi.ixtevan.framework.Marker;

public class FontFeature implements Feature, FeatureModule, TypefaceProvider, Marker{
	/**
	 * Keys are concatenated without a separator, so language "en" and style "bold" give "enbold".
	 * The map is created in initialize, so put and getTypeface need initialize to have run first.
	 */
	public HashMap<String, Typeface> typefaces;
    private String language;


    /**
     * Files every font under the language "default", which getTypeface reaches through its
     * "default" fallbacks whatever language is chosen.
     */
    public static Bundle packFonts(HashMap<String, String> fonts){
        HashMap<String, HashMap<String, String>> fontsByLanguage = new HashMap<String, HashMap<String, String>>();
        fontsByLanguage.put("default", fonts);
        return toBundle(fontsByLanguage);
    }

	public static Bundle toBundle(HashMap<String, HashMap<String, String>> fonts) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("hashmap", fonts);
		return bundle;
	}

	@Override
	public void initialize(Bundle arguments, Application application, CallbackRegistrar registrar) {
		// Both map levels are HashMaps, so the whole structure can travel through putSerializable.
		// A bundle without the key yields null, which loadAll skips.
		HashMap<String, HashMap<String, String>> fonts =
                (HashMap<String, HashMap<String, String>>)arguments.getSerializable("hashmap");
		typefaces = new HashMap<String, Typeface>();
		loadAll(application, fonts);
		registrar.registerLifecycleListener(this);
        registrar.registerComponentCallbacks(this);
	}

	public void loadAll(Context context, HashMap<String, HashMap<String, String>> fontsByLanguage) {
		if (fontsByLanguage != null){		
			for (Map.Entry<String, HashMap<String, String>> entry : fontsByLanguage.entrySet()) {
				HashMap<String, String> fonts = entry.getValue();
				loadFaces(context, entry.getKey(), fonts);				
			}
		}
	}

	public void loadFaces(Context context, String language, HashMap<String, String> fonts) {
		HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();		
		for (Map.Entry<String, String> entry : fonts.entrySet()) {
			String fontName = entry.getValue(); 
			String fontType = entry.getKey();	
			// Within one language, styles naming the same file share a single Typeface instead of
			// reading the asset again. The cache is not kept across languages.
			if (!fontCache.containsKey(fontName)){				
				fontCache.put(fontName, Typeface.createFromAsset(context.getAssets(), fontName));
			}
			put(language + fontType, fontCache.get(fontName));
		}		
	}
	
	public void put(String key, Typeface font){
		typefaces.put(key, font);
	}

    @Override
	public Typeface getTypeface(View view) {
        loadLanguage(view.getContext());
        // Lookup order: language+tag, language default, default+tag, global default, bare tag
		Typeface font = typefaces.get(language+view.getTag());
		if (font == null)
			font = typefaces.get(language+"default");
		if (font == null)
			font = typefaces.get("default"+view.getTag());
		if (font == null)
			font = typefaces.get("defaultdefault");
		if (font == null && view.getTag() != null)
			font = typefaces.get(view.getTag().toString());
		return font;
	}

	@Override
	public void onCreate(Application application) {
        loadLanguage(application);
	}

	@Override
	public void onTerminate(Application application) {}

    private void loadLanguage(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored the language is "en", so only "en" keys and the "default" keys can
        // match.
        language = prefs.getString("foolang", "en");
    }

	public View applyTo(View view){
		TypefaceApplier.apply(view, this);
		return view;
	}

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        loadLanguage(application);
    }

    @Override
    public void onTrimMemory(Application application, int level) {

    }

    @Override
    public void registerCallbacks(CallbackRegistry callbackRegistry, Activity activity, Bundle savedInstanceState) {

    }

}
