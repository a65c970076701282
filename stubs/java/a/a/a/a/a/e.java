package a.a.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the weather library's client (the library and its weather service are gone). It
 * asks the server named by the string setting "weather_url" for a place by name
 * (?place=<name>), reads {"code":int,"temp":int} and hands the result to the listener on the
 * main thread; any failure hands it null.
 */
public class e {
    public enum a_2 {PLACE_NAME}

    private final int connectTimeout;
    private final int readTimeout;

    private e(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /** getInstance(connectTimeout, socketTimeout, debuggable). */
    public static e a(int connectTimeout, int socketTimeout, boolean debuggable) {
        return new e(connectTimeout, socketTimeout);
    }

    /** setNeedDownloadIcons(boolean): there are no icons to download. */
    public void a(boolean needDownloadIcons) {
    }

    /** setSearchMode(SEARCH_MODE): only the search by place name is served. */
    public void a(a_2 mode) {
    }

    /** queryByPlaceName(Context, String, listener). */
    public void a(Context context, final String place, final g listener) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                d weather = null;
                try {
                    int id = app.getResources().getIdentifier("weather_url", "string", app.getPackageName());
                    URL url = new URL(app.getString(id) + "?place=" + URLEncoder.encode(place, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(connectTimeout);
                    connection.setReadTimeout(readTimeout);
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                        JSONObject json = new JSONObject(body.toString("UTF-8"));
                        weather = new d(json.getInt("code"), json.getInt("temp"));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final d result = weather;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(result);
                    }
                });
            }
        }).start();
    }
}
