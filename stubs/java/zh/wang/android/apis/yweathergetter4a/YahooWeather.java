package zh.wang.android.apis.yweathergetter4a;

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
public class YahooWeather {
    public enum SEARCH_MODE {PLACE_NAME}

    private final int connectTimeout;
    private final int readTimeout;

    private YahooWeather(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public static YahooWeather getInstance(int connectTimeout, int socketTimeout, boolean debuggable) {
        return new YahooWeather(connectTimeout, socketTimeout);
    }

    /** There are no icons to download. */
    public void setNeedDownloadIcons(boolean needDownloadIcons) {
    }

    /** Only the search by place name is served. */
    public void setSearchMode(SEARCH_MODE mode) {
    }

    public void queryYahooWeatherByPlaceName(Context context, final String place, final YahooWeatherInfoListener listener) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherInfo weather = null;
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
                        weather = new WeatherInfo(json.getInt("code"), json.getInt("temp"));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final WeatherInfo result = weather;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.gotWeatherInfo(result);
                    }
                });
            }
        }).start();
    }
}
