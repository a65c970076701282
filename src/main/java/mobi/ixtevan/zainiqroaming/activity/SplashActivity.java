/*
 * Shows a splash layout and applies the stored language to the multilanguage locale feature. After
 * a fixed 2000 ms delay it opens MainActivity and finishes, so Back does not return here.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import mobi.ixtevan.framework.Features;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class SplashActivity extends BaseHeaderActivity {
    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        ((LocaleFeature) Features.getFeature(R.id.feature_multilanguage)).setLanguage(AppUtils.getLanguage());
        // A Handler created without a looper uses the current thread's looper, so the runnable
        // runs on the thread that called initViews.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(hostContext, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }
}
