/*
 * Builds and sends API requests that carry device, app and session details as parameters. Static
 * fields shared by every task shape each one: the context, base URL, certificates, pinned hosts
 * and timeouts. The constructor adds default parameters and builds an Apache HTTP client whose
 * https scheme follows the certificate and pinning settings. dispatch hands the strategy and
 * client to RequestTask.configure, which runs the request in the background, where prepareUrl adds
 * per-host headers before the strategy executes. initContext must run before any task is made,
 * because construction and prepareUrl both read appContext.
 */
package mobi.ixtevan.net;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.net.params.DefaultRequestParams;
import mobi.ixtevan.net.ssl.DefaultSocketFactory;
import mobi.ixtevan.net.ssl.PinnedSocketFactory;
import mobi.ixtevan.framework.AppUtils;
import mobi.ixtevan.framework.BaseApplication;
import mobi.ixtevan.framework.DeviceIdentity;
import mobi.ixtevan.framework.Features;
import mobi.ixtevan.framework.Resources;
import mobi.ixtevan.framework.UserSession;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.log.AppLog;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;

public class ApiRequestTask extends CallbackRequestTask<String> {
    public static Context appContext;
    protected static String baseUrl = "";
    protected static String sessionPrefix = "";
    protected static String appIdOverride = "";
    protected static ArrayList<String> pinnedHosts;
    protected static ArrayList<Integer> certificateResIds;
    protected static KeyStore trustStore;
    protected static int connectionTimeoutMs = 20000; // 20 sec
    protected static int socketTimeoutMs = 60000; // 60 sec
    ReentrantLock lock = new ReentrantLock();
    protected boolean pinningEnabled = true;
    public AbstractHttpClient httpClient;

    private static boolean enabled = true;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static int getConnectionTimeout() {
        return connectionTimeoutMs;
    }

    public static int getSocketTimeout() {
        return socketTimeoutMs;
    }

    /**
     * Timeouts are read when a task is constructed, so a change here only affects tasks created
     * afterwards.
     */
    public static void setSocketTimeout(int ms) {
        socketTimeoutMs = ms;
    }

    public static ArrayList<String> getPinnedHosts() {
        return pinnedHosts;
    }

    public static void setPinnedHosts(ArrayList<String> pinnedHosts) {
        ApiRequestTask.pinnedHosts = pinnedHosts;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Asks Play services to install or update the security provider. The repairable case requests
     * the matching error dialog for the status code; the not-available case is only logged.
     */
    public static void ensurePlayServices(Activity currentActivity) {
        try {
            ProviderInstaller.installIfNeeded(currentActivity);
        } catch (GooglePlayServicesRepairableException repairable) {
            GooglePlayServicesUtil.getErrorDialog(repairable.getConnectionStatusCode(), currentActivity, 0);
        } catch (GooglePlayServicesNotAvailableException notAvailable) {
            AppLog.error("Security Exception: Google Play Services not available.");
        }
    }

    /**
     * type is 1 for createRequest and 2 for createAltRequest. Default parameters are added before
     * the client is built, so they are present even when client setup fails.
     */
    public ApiRequestTask(String url, Response<String> response, int type, boolean cacheEnabled) {
        getStrategy().setUrl(url);
        getStrategy().setType(type);
        this.response = response;
        this.cacheEnabled = cacheEnabled;

        addDefaultParams(appContext);

        try {
            final BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, getConnectionTimeout());
            HttpConnectionParams.setSoTimeout(httpParams, getSocketTimeout());

            KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            localTrustStore.load(null, null);

            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            // Plain http on port 80 is registered in every case; only the https factory varies.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            // Certificate resources take precedence over pinned hosts. With one certificate id and
            // a non-empty host list, only the certificate store is used. If pinning is off or both
            // lists are empty, DefaultSocketFactory serves https.
            if (pinningEnabled && certificateResIds != null && !certificateResIds.isEmpty()) {
                SSLSocketFactory sf = new SSLSocketFactory(loadCertificates(appContext, certificateResIds));
                schemeRegistry.register(new Scheme("https", sf, 443));
            } else if (pinningEnabled && pinnedHosts != null && !pinnedHosts.isEmpty()) {
                SSLSocketFactory sf = new PinnedSocketFactory(pinnedHosts, trustStore);
                schemeRegistry.register(new Scheme("https", sf, 443));
            } else {
                SSLSocketFactory sf = new DefaultSocketFactory();
                schemeRegistry.register(new Scheme("https", sf, 443));
            }

            // A thread-safe manager lets this one client be used from the background worker.
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            httpClient = new DefaultHttpClient(ccm, httpParams);
        } catch (Exception e) {
            // No client is made, so a request that can't have its socket factory is not sent
            // without it: dispatch reports a failure instead.
            e.printStackTrace();
        }
    }

    /**
     * Builds an empty in-memory key store and adds one X.509 certificate per raw resource id. The
     * first unreadable resource throws, which aborts client construction.
     */
    private KeyStore loadCertificates(Context context, ArrayList<Integer> resIds) throws IOException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {
        CertificateFactory certificateFactory = CertificateFactory
                .getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);

        for (Integer resId : resIds) {
            InputStream is = context.getResources().openRawResource(resId);
            Certificate cert;
            try {
                cert = certificateFactory.generateCertificate(is);
            } finally {
                // Closed in finally, so the stream is released even when parsing fails.
                is.close();
            }
            // The alias is "ca" followed by the id, so resource 2131 becomes "ca2131" and distinct
            // ids never overwrite each other.
            keyStore.setCertificateEntry("ca" + resId, cert);
        }

        return keyStore;
    }

    public void dispatch() {
        // Offline with a callback, only onPrepare is called and nothing is sent. With no callback,
        // the request carries on regardless.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            if (getCallback() != null) {
                getCallback().onPrepare(this);
                return;
            }
        }

        URL url = null;
        try {
            url = new URL(getStrategy().getUrl());
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        // An unparsable URL ends dispatch here without notifying the callback.
        if (url == null)
            return;
        if (httpClient == null) {
            if (getCallback() != null)
                getCallback().onFailure(this);
            return;
        }


        // No cache policies are passed, and configure starts the background execution at once.
        configure(getStrategy(), new DefaultRequestParams(), response, httpClient, null, null);
    }

    /**
     * Called by RequestTask.performRequest on the worker thread just before the strategy executes,
     * so every parameter added here goes with this request.
     */
    @Override
    public void prepareUrl(URL url) {
        SafeJsonObject jsonObject;
        PackageInfo pinfo;
        String deviceType;
        String deviceId;
        String hostDeviceId = null;

        // The session value is looked up by the URL's host, so each host gets only its own
        // session.
        if (UserSession.getSessionValue(url.getHost()) != null) {
            addParam("x-session", UserSession.getSessionValue(url.getHost()));
        }

        // The stored id is per host and sent only when present. The generated id is always sent,
        // under two header names.
        hostDeviceId = DeviceIdentity.getStoredDeviceIdForKey(url.getHost());
        deviceId = DeviceIdentity.generateDeviceId(appContext);

        if (hostDeviceId != null) {
            addParam("x-device", hostDeviceId);
        }

        addParam("x-device-uid", deviceId);
        addParam("x-device-uuid", deviceId);

        pinfo = AppUtils.getPackageInfo(appContext);
        // Only the size bits of screenLayout are compared: large or xlarge screens give "tablet",
        // small and normal give "mobile".
        deviceType = (appContext.getResources()
                .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet"
                : "mobile";

        // Joins platform and release, device type, manufacturer with model, versionName and
        // density bucket, separated by ", ".
        addParam("x-agent", "android " + Build.VERSION.RELEASE + ", " + deviceType
                + ", " + Build.MANUFACTURER + " " + Build.MODEL + ", "
                + pinfo.versionName + ", " + getDensityBucket());
        addParam("x-platform", "android");

        // Depends on the multilanguage feature being registered, because the lookup result is cast
        // and used directly.
        addParam("x-lang", ((LocaleFeature) Features.getFeature(Resources.ViewIds.feature_multilanguage)).getLanguage());

        // An empty appIdOverride falls back to the app's package name.
        addParam("x-app", appIdOverride.isEmpty() ? pinfo.packageName : appIdOverride);
        // The request id joins the host device id, or this device's id while the host has none, and
        // the current time in milliseconds with a hyphen.
        addParam("x-foo-request-id", (hostDeviceId != null ? hostDeviceId : deviceId) + "-" + System.currentTimeMillis());

        try {
            jsonObject = new SafeJsonObject();
            jsonObject.put("platform", "android");
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("device_type", deviceType);
            jsonObject.put("os", "android");
            jsonObject.put("os_version", Build.VERSION.RELEASE);
            jsonObject.put("app_version", pinfo.versionName);
            jsonObject.put("app_build_version", pinfo.versionCode);
            jsonObject.put("density", getDensityBucket());
            // Only an IPv4 address is sent; when none is found getLocalIp returns "" and the field
            // is omitted.
            String ip = getLocalIp(true);
            if (!ip.isEmpty()) {
                jsonObject.put("ip", ip);
            }
            // The push token is read from PushFeature's preferences and is included only once one
            // has been stored.
            String token = Prefs.getPreferences(PushFeature.class).getString("token", null);
            if (token != null) {
                jsonObject.put("push_token", token);
            }
            jsonObject.put("sandbox", "0");

            // The whole object becomes one header value. A JSONException drops only this header;
            // the headers added above are kept.
            addParam("X-FOO-Agent", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first non-loopback address of the requested family, in upper case. It returns ""
     * when none matches or when enumeration throws.
     */
    public static String getLocalIp(boolean ipv4) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress().toUpperCase();
                        boolean isIpv4 = InetAddressUtils.isIPv4Address(ip);
                        if (ipv4) {
                            if (isIpv4)
                                return ip;
                        } else {
                            if (!isIpv4) {
                                // An IPv6 zone suffix is cut off, so "FE80::1%WLAN0" becomes
                                // "FE80::1".
                                int delim = ip.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? ip : ip.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } // for now eat exceptions
        catch (Exception ex) {
        }
        return "";
    }

    /**
     * Groups screen density by its upper bound: up to 160 dpi gives "1x", up to 320 gives "2x",
     * anything higher gives "3x". For example, 240 gives "2x" and 480 gives "3x". Without a
     * context it returns "".
     */
    public static String getDensityBucket() {
        int dens;
        if (appContext != null) {
            dens = appContext.getResources().getDisplayMetrics().densityDpi;
            if (dens <= DisplayMetrics.DENSITY_MEDIUM) {
                return "1x";
            } else if (dens <= DisplayMetrics.DENSITY_XHIGH) {
                return "2x";
            } else {
                return "3x";
            }
        }
        return "";
    }

    protected static ApiRequestTask createRequest(String url, Response<String> response, boolean cacheEnabled) {
        return new ApiRequestTask(url, response, 1, cacheEnabled);
    }

    protected static ApiRequestTask createAltRequest(String url, Response<String> response, boolean cacheEnabled) {
        return new ApiRequestTask(url, response, 2, cacheEnabled);
    }

    /**
     * The first context wins, and only its application context is kept, so no activity is retained
     * by the static field.
     */
    protected static void initContext(Context context) {
        if (appContext == null)
            appContext = context.getApplicationContext();
    }

    public ApiRequestTask addParam(String name, Object value) {
        getStrategy().addParam(name, value);
        return this;
    }

    /**
     * The language is sent under both "language" and "lang". The "sandbox" parameter follows
     * BaseApplication.debugEnabled.
     */
    public void addDefaultParams(Context context) {
        addParam("client", "android");
        addParam("sandbox", BaseApplication.debugEnabled ? "1" : "0");
        addParam("appversion", AppUtils.getPackageInfo(context).versionName);
        addParam("osversion", Build.VERSION.RELEASE);
        String lang = Locale.getDefault().getLanguage();
        addParam("language", lang);
        addParam("lang", lang);
    }

    public ApiRequestTask setListener(RequestCallback<String> listener) {
        super.setCallback(listener);
        return this;
    }

    /**
     * Chosen over the Object overload for String values; both forward to the strategy unchanged.
     */
    public ApiRequestTask addParam(String key, String value) {
        getStrategy().addParam(key, value);
        return this;
    }
}
