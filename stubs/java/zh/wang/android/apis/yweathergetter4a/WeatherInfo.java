package zh.wang.android.apis.yweathergetter4a;

/**
 * Stand-in for the weather library's WeatherInfo (the library and its service are gone): the
 * current condition code and temperature of a place.
 */
public class WeatherInfo {
    private final int code;
    private final int temp;

    WeatherInfo(int code, int temp) {
        this.code = code;
        this.temp = temp;
    }

    /** Condition code, 0 to 47, 3200 when not available. */
    public int getCurrentCode() {
        return code;
    }

    /** Degrees Celsius. */
    public int getCurrentTemp() {
        return temp;
    }
}
