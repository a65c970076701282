package mobi.ixtevan.framework.feature.image;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.b.a.b.a.g;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.b.a.c.e;

import java.io.File;

import mobi.ixtevan.framework.BaseApplication;
import mobi.ixtevan.framework.CallbackRegistrar;
import mobi.ixtevan.framework.CallbackRegistry;
import mobi.ixtevan.framework.FeatureModule;

public class ImageFeature implements FeatureModule{

    @Override
    public void initialize(Bundle arguments, Application application, CallbackRegistrar registrar) {
        c_2.a_2 builder = defaultOptions();
        // With null arguments, as emptyArgs supplies, the holder calls are skipped; absent keys
        // read as 0.
        if (arguments != null) {
        	int placeholder = arguments.getInt("placeholder");
        	int errorholder = arguments.getInt("errorholder");
            // errorholder goes to two builder calls, placeholder to one.
            builder.b(errorholder);
            builder.c(errorholder);
            builder.a(placeholder);
        }
        File cacheDir = e.a(application);
        // 2 * 1024 * 1024 is 2 MiB and 50 * 1024 * 1024 is 50 MiB.
        e_2.a_2 config = new e_2.a_2(application)
                .a(480, 800)
                .a(480, 800, null)
                .a(5)
                .b(3)
                .a(g.FIFO)
                .a()
                .a(new com.b.a.a.b.a.b(2 * 1024 * 1024))
                .c(2 * 1024 * 1024)
                .d(13)
                .a(new com.b.a.a.a.a.b(cacheDir))
                .e(50 * 1024 * 1024)
                .f(100)
                .a(new com.b.a.a.a.b.b())
                .a(new com.b.a.b.d.a_2(application))
                .a(new com.b.a.b.b.a_2(BaseApplication.debugEnabled))
                .a(builder.a());
        // Applied only when debugging is on, before the configuration is built.
        if (BaseApplication.debugEnabled)
        	config.b();

        d_2.a().a(config.c());
    }

	public static c_2.a_2 defaultOptions() {
		return new c_2.a_2().a(false).b(false).c(true).d(false);
	}

    public static Bundle emptyArgs() {
        return null;
    }

	@Override
	public void registerCallbacks(CallbackRegistry callbackRegistry,
			Activity activity, Bundle savedInstanceState) {
	}
}
