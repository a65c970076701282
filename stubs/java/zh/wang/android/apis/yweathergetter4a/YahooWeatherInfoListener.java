package zh.wang.android.apis.yweathergetter4a;

/**
 * Stand-in for the weather library's info listener (the library is gone).
 */
public interface YahooWeatherInfoListener {
    /** The weather is null when none could be had. */
    void gotWeatherInfo(WeatherInfo weather);
}
