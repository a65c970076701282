/*
 * Stores a layout resource id from its arguments and inflates it on demand with the application's
 * inflater. initialize must run first, because it stores both the application and the id that
 * createView uses. The lifecycle methods do nothing.
 */
package mobi.ixtevan.framework.feature.layout;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import mobi.ixtevan.framework.CallbackRegistrar;
import mobi.ixtevan.framework.CallbackRegistry;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FeatureModule;

public class LayoutFeature implements Feature, FeatureModule{
	public static final String LAYOUT_KEY = "layout";

    private int layoutId;
    private Application application;


    @Override
    public void initialize(Bundle arguments, Application application, CallbackRegistrar registrar) {
        this.application = application;
        // A missing "layout" key yields 0 from getInt.
        this.layoutId = arguments.getInt(LAYOUT_KEY);
        registrar.registerComponentCallbacks(this);
    }
    
    public View createView(){
    	LayoutInflater layoutInflater =(LayoutInflater)application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// With no parent passed, the inflated root is returned unattached and the root element's
    	// layout parameters are not applied.
    	return layoutInflater.inflate(layoutId, null);
    }

	@Override
	public void onCreate(Application application) {
		
	}

	@Override
	public void onTerminate(Application application) {
		
	}

	@Override
	public void onConfigurationChanged(Application application, Configuration newConfig) {
		
	}

	@Override
	public void registerCallbacks(CallbackRegistry callbackRegistry, Activity activity, Bundle savedInstanceState) {
		
	}

	@Override
	public void onTrimMemory(Application application, int level) {
		
	}
	
	
}
