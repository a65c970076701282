package a.a.a.a.a;

/**
 * Stand-in for the weather library's WeatherInfo (the library and its service are gone): the
 * current condition code and temperature of a place.
 */
public class d {
    private final int code;
    private final int temp;

    d(int code, int temp) {
        this.code = code;
        this.temp = temp;
    }

    /** getCurrentCode(): condition code, 0 to 47, 3200 when not available. */
    public int b() {
        return code;
    }

    /** getCurrentTemp(): degrees Celsius. */
    public int c() {
        return temp;
    }
}
