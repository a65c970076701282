package zh.wang.android.apis.yweathergetter4a;

/**
 * Stand-in for the weather library's exception listener (the library is gone).
 */
public interface YahooWeatherExceptionListener {
    void onFailConnection(Exception e);

    void onFailParsing(Exception e);
}
