/*
 * Configures the application on the framework's two startup hooks. registerFeatures adds framework
 * features to the registry, each under an R.id key with its own arguments: crash reporting, image
 * loading, three languages, push messages, two overlays built from separate layouts, and fonts.
 * onFrameworkReady then prepares storage, the session and the server addresses that ApiRequests
 * uses for later calls.
 */
package mobi.ixtevan.zainiqroaming;

import java.util.HashMap;

import mobi.ixtevan.framework.BaseApplication;
import mobi.ixtevan.framework.feature.errorreporting.CrashReportFeature;
import mobi.ixtevan.framework.feature.font.FontFeature;
import mobi.ixtevan.framework.feature.image.ImageFeature;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;
import mobi.ixtevan.framework.feature.overlay.AnimatedOverlayFeature;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.zainiqroaming.activity.MainActivity;
import mobi.ixtevan.zainiqroaming.push.PushHandler;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;

public class App extends BaseApplication {
    @Override
    public void registerFeatures(FeatureRegistry featureRegistry) {
        debugEnabled = false;

        ApiRequestTask.setSocketTimeout(1800000);

        featureRegistry.addFeature(R.id.feature_errorreporting, CrashReportFeature.class,
                CrashReportFeature.createArguments(getString(R.string.crash_url), R.string.errorreporting_title, R.string.errorreporting_title,
                        R.mipmap.ic_launcher));

        featureRegistry.addFeature(R.id.feature_imageloading, ImageFeature.class, ImageFeature.emptyArgs());

        // languages and rtl are parallel arrays read by index, so English is left-to-right and
        // Arabic and Kurdish are right-to-left; adding a language needs an entry in both arrays at
        // the same position.
        String[] languages = {"en", "ar", "ku"};
        boolean[] rtl = {false, true, true};
        featureRegistry.addFeature(R.id.feature_multilanguage, LocaleFeature.class,
                LocaleFeature.createArgs(languages, rtl, "en", "en"));

        // The push config is built once here with auto-registration and dev mode both off; the
        // push id, push url and app name all come from string resources.
        featureRegistry.addFeature(R.id.feature_push, PushFeature.class,
                new PushFeature.PushConfigBuilder(getString(R.string.push_id),
                        "exampleroaming", MainActivity.class)
                                                    .setSmallIcon(R.mipmap.ic_launcher)
                                                    .setSilhouetteIcon(R.mipmap.ic_silouhette)
                                                    .setPushHandler(PushHandler.class)
                                                    .setPushUrl(getString(R.string.push_url))
                                                    .setAutoRegister(false)
                                                    .setAppName(getString(R.string.app_name))
                                                    .setDevMode(false)
                                                    .build());

        featureRegistry.addFeature(R.id.feature_overlay_loader, AnimatedOverlayFeature.class,
                AnimatedOverlayFeature.createArguments(R.layout.layout_loader));

        featureRegistry.addFeature(R.id.feature_overlay_retry, AnimatedOverlayFeature.class,
                AnimatedOverlayFeature.createArguments(R.layout.layout_retry));

        // Four font keys map to two files: default, regular and italic all use the regular face,
        // and only bold uses a separate file.
        HashMap<String, String> fonts = new HashMap<>();
        fonts.put("default", "fonts/NunitoSans-Regular.otf");
        fonts.put("regular", "fonts/NunitoSans-Regular.otf");
        fonts.put("bold", "fonts/NunitoSans-Bold.otf");
        fonts.put("italic", "fonts/NunitoSans-Regular.otf");
        featureRegistry.addFeature(R.id.feature_fonts, FontFeature.class, FontFeature.packFonts(fonts));

    }

    @Override
    public void onFrameworkReady() {
        // Prefs.init must come first, because Session.getInstance reads its stored copy through
        // Prefs.getInstance().
        Prefs.init(this);
        Session.getInstance(this);
        // The base and debug URLs are both read from the same server string, so they point at one
        // host.
        ApiRequests.setBaseUrl(getString(R.string.server));
        ApiRequests.setDebugUrl(getString(R.string.server));
        ApiRequests.setRootUrl(getString(R.string.imageshost));
        ApiRequests.setSecureUrl(getString(R.string.selfCareServer));
        ApiRequests.setUserUrl(getString(R.string.selfCareServerUpdated));
    }

    public boolean initialized = false;
}
