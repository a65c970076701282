package a.a.a.a.a;

/**
 * Stand-in for the weather library's info listener (the library is gone).
 */
public interface g {
    /** gotWeatherInfo(WeatherInfo): null when no weather could be had. */
    void a(d weather);
}
