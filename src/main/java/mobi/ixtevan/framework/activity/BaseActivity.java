/*
 * Gives app screens a shared base. The context is wrapped for the chosen locale before creation,
 * and onCreate runs a fixed setup sequence around the subclass's layout and views. Lifecycle,
 * permission and activity-result callbacks are forwarded to Features.ActivityLifecycle. Six local
 * broadcast receivers are built once per instance, registered in onResume and removed in onPause,
 * so events such as logout or maintenance reach the subclass hooks only while the screen is
 * resumed.
 */
package mobi.ixtevan.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import mobi.ixtevan.framework.Features;
import mobi.ixtevan.framework.Resources;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;
import mobi.ixtevan.net.ApiRequestTask;

public abstract class BaseActivity extends AppCompatActivity{

	/**
	 * Set to this in the constructor and not reassigned here, so it is the activity itself,
	 * including its localized base once that is attached.
	 */
	protected Context hostContext;
	
	protected BroadcastReceiver logoutReceiver;
	protected BroadcastReceiver blockDeviceReceiver;
	protected BroadcastReceiver blockedReceiver;
	protected BroadcastReceiver invalidDeviceReceiver;
	protected BroadcastReceiver maintenanceReceiver;
	protected BroadcastReceiver badRequestReceiver;
	
	/**
	 * Each receiver only forwards its intent to a hook. Creating them once keeps the same
	 * instances for the register and unregister pairs in onResume and onPause, because
	 * LocalBroadcastManager removes receivers by instance.
	 */
	public BaseActivity() {
		super();
		this.hostContext = this;
		
		logoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent){
				onLogout(intent);
			}
		} ;
		
		blockDeviceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent){
				onBlockDevice(intent);
			}
		} ;
		
		blockedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent){
				onBlocked(intent);
			}
		} ;
		
		invalidDeviceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent){
				onInvalidDevice(intent);
			}
		} ;
		
		maintenanceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent){
				onMaintenanceMode(intent);
			}
		} ;
		
		badRequestReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent){
				onBadRequest(intent);
			}
		} ;
	
	}

	/**
	 * 
	 *  Make localization support for Android 4.2 +
	 * 
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// Runs before onCreate, so the locale wrapping applies to every resource the activity
		// later resolves or inflates.
		super.attachBaseContext(localizeContext(newBase));
	}


	/**
	 * On API 17 and up with the locale feature present, the context is wrapped twice: first by the
	 * feature, then in a plain ContextWrapper. In any other case the argument is returned
	 * unchanged. For example, on API 16 newBase passes through untouched.
	 */
	public Context localizeContext(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

			LocaleFeature f = (LocaleFeature) Features.getFeature(Resources.ViewIds.feature_multilanguage);
			
			if (f != null) {
				context=f.wrapContext(context);
				context=new ContextWrapper(context);
			}
		}
		return context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tracking setup comes before inflation, and initTracking acts only when
		// ApiRequestTask.isEnabled() is true.
		initTracking(savedInstanceState);

		setContentView(getLayoutId(savedInstanceState));

		// The null check covers themes that provide no action bar.
		if (getSupportActionBar()!=null) getSupportActionBar().hide();	
		
		// Features get the create callback after the layout is set and before initViews, and
		// afterCreate always runs last.
		Features.ActivityLifecycle.dispatchActivityCreate(this, savedInstanceState);

		initViews(savedInstanceState);

		afterCreate(savedInstanceState);
		
	}

	public abstract void initViews(Bundle savedInstanceState);
	
	public abstract int getLayoutId(Bundle savedInstanceState);
	
	@Override
	protected void onStart() {
		super.onStart();
		Features.ActivityLifecycle.dispatchActivityStart(this);
	}

	@Override
	protected void onStop() {
		// Stop and destroy notify features before super, the reverse of onStart, which notifies
		// after super.
		Features.ActivityLifecycle.dispatchActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Features.ActivityLifecycle.dispatchActivityDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Features.ActivityLifecycle.dispatchActivityPause(this);
		// Pairs with the registrations in onResume. LocalBroadcastManager does not queue
		// broadcasts, so any sent while the activity is paused never reach it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(blockDeviceReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(blockedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(invalidDeviceReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(maintenanceReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(badRequestReceiver);
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Features.ActivityLifecycle.dispatchActivityResume(this);
		// LocalBroadcastManager delivers matching broadcasts on the main thread, and each action
		// string maps to exactly one hook.
		LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("logout"));
		LocalBroadcastManager.getInstance(this).registerReceiver(blockDeviceReceiver, new IntentFilter("blockDevice"));
		LocalBroadcastManager.getInstance(this).registerReceiver(blockedReceiver, new IntentFilter("blocked"));
		LocalBroadcastManager.getInstance(this).registerReceiver(invalidDeviceReceiver, new IntentFilter("invalidDevice"));
		LocalBroadcastManager.getInstance(this).registerReceiver(maintenanceReceiver, new IntentFilter("maintenanceMode"));
		LocalBroadcastManager.getInstance(this).registerReceiver(badRequestReceiver, new IntentFilter("badRequest"));		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Features.ActivityLifecycle.dispatchRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	public void initTracking(Bundle savedInstanceState) {
	      if (ApiRequestTask.isEnabled()) {
	    	  ApiRequestTask.ensurePlayServices(this);
	      }	      
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Features.ActivityLifecycle.dispatchActivityResult(this, requestCode, resultCode, data);
	}
	
	
	/**
	 * Subclasses must implement the five abstract hooks, while onBadRequest ignores the event by
	 * default.
	 */
	protected abstract void onLogout(Intent intent);

	protected abstract void onBlockDevice(Intent intent);
	
	protected abstract void onInvalidDevice(Intent intent);

	protected abstract void onBlocked(Intent intent);

	protected abstract void onMaintenanceMode(Intent intent);

	protected void onBadRequest(Intent intent){}

	
	/**
	 * Not invoked from this base class, so subclasses decide when data is loaded.
	 */
	public abstract void loadData();
		
	/**
	 * Does nothing by default. It is the final step of onCreate, after initViews.
	 */
	public void afterCreate(Bundle savedInstanceState) {
		
	}
	
}
