/*
 * Drives the home screen: it builds a rotatable cities dial from three decoded bitmaps, wires the
 * menu buttons to other screens, and refreshes tariff data and a weather badge. initViews sets
 * everything up and must run before the layout listener, touch listeners or refresh callbacks
 * fire, since they read the views, matrices and sizes it fills in. Touch events go from
 * RotateTouchListener through angleFromTouch to rotateMaps, and flings pass through FlingListener
 * to a self-reposting SpinRunnable whose speed decays until it stops. Refreshing stores the
 * fetched tariffs and a weather code, and updateWeatherIcon reads that code back to choose the
 * icon.
 */
package mobi.ixtevan.zainiqroaming.activity;


import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.Calendar;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.model.Account;
import mobi.ixtevan.zainiqroaming.model.response.TariffsResponse;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import zh.wang.android.apis.yweathergetter4a.WeatherInfo;
import zh.wang.android.apis.yweathergetter4a.YahooWeather;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherExceptionListener;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherInfoListener;

public class MainActivity extends BaseHeaderActivity implements YahooWeatherExceptionListener,
        YahooWeatherInfoListener {

    /**
     * The bitmaps and matrices are static, so the decoded source images are kept across activity
     * instances and decoded only while still null. The scaled copies are rebuilt and the matrices
     * reset by each new instance.
     */
    private static Bitmap citiesBitmap;
    private static Bitmap scaledCitiesBitmap;
    private static Bitmap buttonsBitmap;
    private static Bitmap scaledButtonsBitmap;
    private static Bitmap planeBitmap;
    private static Bitmap scaledPlaneBitmap;
    private static Matrix citiesMatrix;
    private static Matrix buttonsMatrix;
    private static Matrix planeMatrix;

    /**
     * View sizes captured by the layout listener in initViews; zero means not yet measured. The
     * rotation pivots and all quadrant and angle math depend on them.
     */
    private int buttonsBgWidth;
    private int buttonsBgHeight;

    private int citiesHeight;
    private int citiesWidth;
    private int planesHeight;
    private int planesWidth;

    private GestureDetector gestureDetector;
    private ImageView citiesView;
    private ImageView buttonsBgView;

    private ImageView planesView;

    /**
     * Marks which quadrants the current gesture has passed through. It has five slots so that the
     * quadrant numbers 1 to 4 index it directly; it is cleared on each ACTION_DOWN and read by
     * FlingListener.
     */
    private boolean[] quadrantsTouched;
    /**
     * Gate for SpinRunnable: a finger going down sets it false so a running spin stops reposting
     * itself, and lifting the finger sets it true again.
     */
    private boolean spinEnabled;

    SlidingUpPanelLayout slidingPanel;
    View fakeOverlay;
    SlidingUpPanelLayout.PanelSlideListener panelListener;
    View currencyConverterButton;
    View qaButton;
    View usageCalculatorButton;
    View emailFeedbackButton;
    View callUsButton;
    View settingsButton;
    View billShockButton;
    View ussdCallButton;
    View topUpButton;
    View tariffsButton;
    View bundlesButton;
    View usageButton;
    View roamingOffersButton;
    ImageView weatherIcon;
    private YahooWeather weatherFetcher = YahooWeather.getInstance(5000, 5000, true);

    /**
     * Set once the tariff response has been stored; setLastUpdate is only called when this and
     * locationReady are both true.
     */
    boolean tariffsLoaded = false;
    // The weather is looked up by place name, so the location is ready from the start.
    boolean locationReady = true;

    FFTextView userNameView;


    /**
     * Builds the whole screen: an optional refresh, the cached update time, view lookups, the dial
     * images, and every click, touch and panel listener.
     */
    @Override
    public void initViews(Bundle state) {
        if(isAutoUpdateEnabled())
            refreshAll();

        // Shows the age of the cached country data before any refresh has completed.
        checkCountryCache();
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_down_panel);
        fakeOverlay = findViewById(R.id.fake_overlay);
        citiesView = (ImageView) findViewById(R.id.cities);
        planesView = (ImageView) findViewById(R.id.planes);
        buttonsBgView = (ImageView) findViewById(R.id.buttons_bg);
        currencyConverterButton = findViewById(R.id.currency_converter_button);
        qaButton = findViewById(R.id.qa_button);
        usageCalculatorButton = findViewById(R.id.usage_calculator_button);
        emailFeedbackButton = findViewById(R.id.email_feedback_button);
        callUsButton = findViewById(R.id.call_us_button);
        settingsButton = findViewById(R.id.settings_button);
        billShockButton = findViewById(R.id.bill_shock_button);
        ussdCallButton = findViewById(R.id.ussd_call_button);
        topUpButton = findViewById(R.id.top_up_button);
        tariffsButton = findViewById(R.id.tariffs);
        bundlesButton = findViewById(R.id.bundles);
        usageButton = findViewById(R.id.usage);
        roamingOffersButton = findViewById(R.id.roaming_offers);
        weatherIcon = findViewById(R.id.weathericon);
        userNameView = findViewById(R.id.user_name);

        // Keeps the overlay in step with the panel: it is shown only while the panel is fully
        // expanded, so taps outside the open menu land on the overlay instead of the dial or
        // buttons beneath.
        panelListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    fakeOverlay.setVisibility(View.VISIBLE);
                } else {
                    fakeOverlay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelSlide(View view, float slideOffset) {

            }
        };
        slidingPanel.addPanelSlideListener(panelListener);

        // Hiding the panel here fires onPanelStateChanged with a non-expanded state, which in turn
        // removes the overlay.
        fakeOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });

        if (citiesBitmap == null) {
            citiesBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cities);
        }

        if (buttonsBitmap == null) {
            buttonsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.landing_buttons);
        }

        if (planeBitmap == null) {
            planeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plane);
        }

        // Existing matrices are reset rather than reused as is, because postTranslate and
        // postRotate accumulate and leftover offsets from an earlier instance would shift the new
        // dial.
        if (citiesMatrix == null) {
            citiesMatrix = new Matrix();
        } else {
            citiesMatrix.reset();
        }

        if (buttonsMatrix == null) {
            buttonsMatrix = new Matrix();
        } else {
            buttonsMatrix.reset();
        }

        if (planeMatrix == null) {
            planeMatrix = new Matrix();
        } else {
            planeMatrix.reset();
        }

        // The detector only sees the events that RotateTouchListener forwards, so flings are
        // measured on the cities view alone.
        gestureDetector = new GestureDetector(this, new FlingListener());

        quadrantsTouched = new boolean[]{false, false, false, false, false};
        spinEnabled = true;
        citiesView.setOnTouchListener(new RotateTouchListener());
        // Global layout can fire many times; the zero-size check makes the scaling and centring
        // run only until all six sizes are non-zero.
        citiesView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (citiesHeight == 0 || citiesWidth == 0 ||
                        buttonsBgHeight == 0 || buttonsBgWidth == 0 || planesHeight == 0 || planesWidth == 0) {

                    citiesHeight = citiesView.getHeight();
                    citiesWidth = citiesView.getWidth();
                    buttonsBgHeight = buttonsBgView.getHeight();
                    buttonsBgWidth = buttonsBgView.getWidth();
                    planesHeight = planesView.getHeight();
                    planesWidth = planesView.getWidth();

                    // One scale matrix serves all three bitmaps and is derived from the cities
                    // bitmap alone: each axis maps that bitmap's edge to the shorter side of the
                    // cities view. For a 1080 by 1200 view and an 800 by 600 bitmap the factors
                    // are 1.35 and 1.8, giving a 1080 by 1080 square.
                    Matrix m = new Matrix();
                    m.postScale(
                            (float) Math.min(citiesWidth, citiesHeight) / citiesBitmap.getWidth(),
                            (float) Math.min(citiesWidth, citiesHeight) / citiesBitmap.getHeight()
                    );


                    // These scaled copies replace any left in the static fields by an earlier
                    // instance.
                    scaledCitiesBitmap = Bitmap.createBitmap(citiesBitmap, 0, 0,
                            citiesBitmap.getWidth(), citiesBitmap.getHeight(), m, true);


                    scaledButtonsBitmap = Bitmap.createBitmap(buttonsBitmap, 0, 0,
                            buttonsBitmap.getWidth(), buttonsBitmap.getHeight(), m, true);


                    scaledPlaneBitmap = Bitmap.createBitmap(planeBitmap, 0, 0,
                            planeBitmap.getWidth(), planeBitmap.getHeight(), m, true);

                    // Offsets that centre the scaled dial in the view; with the numbers above, x =
                    // 540 - 540 = 0 and y = 600 - 540 = 60. The halvings are integer divisions
                    // done before the cast.
                    float x = (float) (citiesWidth / 2 - (scaledCitiesBitmap.getWidth() / 2));
                    float y = (float) (citiesHeight / 2 - (scaledCitiesBitmap.getHeight() / 2));

                    citiesMatrix.postTranslate(x, y);
                    // The buttons layer is shifted only vertically, keeping its left edge while
                    // lining up with the top of the dial.
                    buttonsMatrix.postTranslate(0, y);
                    planeMatrix.postTranslate(x, y);

                    citiesView.setImageBitmap(scaledCitiesBitmap);
                    buttonsBgView.setImageBitmap(scaledButtonsBitmap);
                    planesView.setImageBitmap(scaledPlaneBitmap);

                    // rotateMaps later posts rotations onto these same matrix objects and sets
                    // them on the views again.
                    citiesView.setImageMatrix(citiesMatrix);
                    buttonsBgView.setImageMatrix(buttonsMatrix);
                    planesView.setImageMatrix(planeMatrix);
                }
            }

        });

        currencyConverterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CurrencyConverterActivity.class);
                startActivity(intent);
            }
        });

        qaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, QAActivity.class);
                startActivity(intent);
            }
        });

        usageCalculatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UsageCalculatorInitializerActivity.class);
                startActivity(intent);
            }
        });

        emailFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, EmailFeedbackActivity.class);
                startActivity(intent);
            }
        });

        callUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before launching; ACTION_DIAL opens the dialer with the
                // number filled in and leaves placing the call to the user.
                logEvent("call", null);
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:5550100"));
                startActivity(callIntent);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        tariffsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CountryListActivity.class);
                // The title is passed as a string resource id, an int, not as text; the roaming
                // offers button does the same.
                intent.putExtra("title", R.string.main_section_tariffs);
                startActivity(intent);
            }
        });


        bundlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BundlesActivity.class);
                startActivity(intent);
            }
        });

        usageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UsageActivity.class);
                startActivity(intent);
            }
        });

        roamingOffersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, RoamingOffersActivity.class);
                intent.putExtra("title", R.string.main_section_roaming_offers);
                startActivity(intent);
            }
        });

        topUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, TopUpActivity.class);
                // This and the next two buttons all open TopUpActivity and differ only in the
                // page_type value, 1, 3 or 2, that it receives.
                intent.putExtra("page_type", 1);
                startActivity(intent);
            }
        });

        billShockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, TopUpActivity.class);
                intent.putExtra("page_type", 3);
                startActivity(intent);
            }
        });

        ussdCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, TopUpActivity.class);
                intent.putExtra("page_type", 2);
                startActivity(intent);
            }
        });
        // The header's refresh button runs the same refreshAll as the automatic refresh at start;
        // cancelling does nothing.
        bindRefreshButton(new ActivityCallback() {
            @Override
            public void onConfirm() {
                refreshAll();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Reads the stored update times of both country lists and shows the older one, so the
     * displayed time is never newer than the stalest cached list. The tariff key and class match
     * what fetchTariffs writes.
     */
    private void checkCountryCache() {
        long offersLastCheck = AppUtils.Storage.getLastUpdate("offers_countries", CountryListActivity.class, "07-09-2017");
        long tariffLastCheck = AppUtils.Storage.getLastUpdate("tariff_countries", CountryListActivity.class, "07-09-2017");
        setLastUpdate(Math.min(offersLastCheck, tariffLastCheck));
    }

    /**
     * Toggles the menu: an expanded panel is hidden, and any other state, collapsed or anchored
     * included, is expanded.
     */
    public void openMenu(View view) {
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    private View.OnClickListener offersNotFoundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(getString(R.string.alert_offers_not_found))
                    .create().show();
        }
    };

    /**
     * Initializes the data cache before the tariff request goes out, then starts the weather
     * lookup; both results arrive later through callbacks.
     */
    private void refreshAll() {
        AppUtils.DataCache.initialize(this);
        fetchTariffs();
        requestWeatherForCity("baghdad");
    }


    /**
     * The handler calls super.handleData first so the base handler's own processing runs before
     * the data is cast to TariffsResponse. The tariffs go under the same key that
     * checkCountryCache reads, and the update time is recorded alongside.
     */
    private void fetchTariffs() {
        ApiRequestTask request = ApiRequests.tariffsRequest(hostContext);
        request.setListener(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object data, boolean cached) {
                super.handleData(data, cached);
                TariffsResponse tariffsResponse = (TariffsResponse) data;
                // Timestamp taken when the response is handled; it is shown only once both the
                // tariff and location conditions hold.
                long now = Calendar.getInstance().getTimeInMillis();
                AppUtils.Storage.put("tariff_countries", tariffsResponse.getTariffs(), "07-09-2017");
                AppUtils.Storage.putLastUpdate("tariff_countries", CountryListActivity.class, "07-09-2017");
                tariffsLoaded = true;
                if (locationReady && tariffsLoaded) {
                    setLastUpdate(now);
                }
            }
        });
        request.dispatch();
    }

    // Looks up the weather for the given place name
    private void requestWeatherForCity(String city) {
        // Icons are not downloaded because updateWeatherIcon draws them from bundled drawables
        // keyed by the weather code.
        weatherFetcher.setNeedDownloadIcons(false);
        weatherFetcher.setSearchMode(YahooWeather.SEARCH_MODE.PLACE_NAME);
        weatherFetcher.queryYahooWeatherByPlaceName(getApplicationContext(), city, this);
    }


    // Weather lookup result; null when no weather is available
    @Override
    public void gotWeatherInfo(WeatherInfo weather) {
        // The code is written to preferences and read straight back by updateWeatherIcon, so the
        // icon follows the last stored code. The label always shows the baghdad string, which
        // matches the only place name refreshAll requests.
        if (weather != null) {
            findViewById(R.id.weather).setVisibility(View.VISIBLE);
            Prefs.getPreferences(MainActivity.class)
                    .edit()
                    .putInt("weatherCode", weather.getCurrentCode())
                    .apply();
            ((FFTextView) findViewById(R.id.weathertemp)).setText(AppUtils.formatTemperature(AppUtils.getTemperatureUnit(), weather.getCurrentTemp(), true));
            ((FFTextView) findViewById(R.id.weatherstring)).setText(getString(R.string.baghdad));
            updateWeatherIcon();
        } else {
            findViewById(R.id.weather).setVisibility(View.GONE);
        }
    }


    /**
     * Maps the stored code to a drawable, with several codes sharing one (5 and 6, or 8 and 9, for
     * instance). A missing code reads as -1 and hides the weather block, and any code outside 0 to
     * 47 falls back to the sunny icon.
     */
    private void updateWeatherIcon() {
        int weatherCode = Prefs.getPreferences(MainActivity.class).getInt("weatherCode", -1);
        switch (weatherCode) {

            case -1:
                findViewById(R.id.weather).setVisibility(View.GONE);
                break;

            case 0:
                weatherIcon.setImageResource(R.drawable.tornado);
                break;

            case 1:
                weatherIcon.setImageResource(R.drawable.tropical_storm);
                break;

            case 2:
                weatherIcon.setImageResource(R.drawable.hurricane);
                break;

            case 3:
                weatherIcon.setImageResource(R.drawable.severe_thunderstorm);
                break;
            case 4:
                weatherIcon.setImageResource(R.drawable.severe_thunderstorm_night);
                break;
            case 5:
                weatherIcon.setImageResource(R.drawable.mixed_rain_snow_sleet);
                break;
            case 6:
                weatherIcon.setImageResource(R.drawable.mixed_rain_snow_sleet);
                break;

            case 7:
                weatherIcon.setImageResource(R.drawable.mixed_rain_snow_sleet_night);
                break;

            case 8:
                weatherIcon.setImageResource(R.drawable.drizzle);
                break;

            case 9:
                weatherIcon.setImageResource(R.drawable.drizzle);
                break;

            case 10:
                weatherIcon.setImageResource(R.drawable.freezing_rain);
                break;
            case 11:
                weatherIcon.setImageResource(R.drawable.showers);
                break;

            case 12:
                weatherIcon.setImageResource(R.drawable.showers);
                break;
            case 13:
                weatherIcon.setImageResource(R.drawable.snow_flurries_lightsnowshowers_snow_snowshowers);
                break;

            case 14:
                weatherIcon.setImageResource(R.drawable.snow_flurries_lightsnowshowers_snow_snowshowers);
                break;
            case 15:
                weatherIcon.setImageResource(R.drawable.blowing_snow);
                break;
            case 16:
                weatherIcon.setImageResource(R.drawable.snow_flurries_lightsnowshowers_snow_snowshowers);
                break;

            case 17:
                weatherIcon.setImageResource(R.drawable.hail);
                break;

            case 18:
                weatherIcon.setImageResource(R.drawable.mixed_rain_and_hail_night);
                break;

            case 19:
                weatherIcon.setImageResource(R.drawable.dust);
                break;

            case 20:
                weatherIcon.setImageResource(R.drawable.fog);
                break;

            case 21:
                weatherIcon.setImageResource(R.drawable.haze);
                break;

            case 22:
                weatherIcon.setImageResource(R.drawable.smoky);
                break;

            case 23:
                weatherIcon.setImageResource(R.drawable.blustery_windy);
                break;

            case 24:
                weatherIcon.setImageResource(R.drawable.blustery_windy);
                break;

            case 25:
                weatherIcon.setImageResource(R.drawable.cold);
                break;

            case 26:
                weatherIcon.setImageResource(R.drawable.cloudy_mostlycloudy);
                break;

            case 27:
                weatherIcon.setImageResource(R.drawable.cloudy_mostlycloudy_night);
                break;

            case 28:
                weatherIcon.setImageResource(R.drawable.cloudy_mostlycloudy);
                break;

            case 29:
                weatherIcon.setImageResource(R.drawable.partly_cloudy_night);
                break;

            case 30:
                weatherIcon.setImageResource(R.drawable.partly_cloudy_);
                break;

            case 31:
                weatherIcon.setImageResource(R.drawable.clear_fair_night);
                break;

            case 32:
                weatherIcon.setImageResource(R.drawable.sunny_fair_day);
                break;

            case 33:
                weatherIcon.setImageResource(R.drawable.clear_fair_night);
                break;

            case 34:
                weatherIcon.setImageResource(R.drawable.sunny_fair_day);
                break;

            case 35:
                weatherIcon.setImageResource(R.drawable.mixed_rain_and_hail);
                break;

            case 36:
                weatherIcon.setImageResource(R.drawable.hot);
                break;

            case 37:
                weatherIcon.setImageResource(R.drawable.thundershowers_isolatedthundershowers);
                break;

            case 38:
                weatherIcon.setImageResource(R.drawable.scattered_isolated_thunderstorms);
                break;

            case 39:
                weatherIcon.setImageResource(R.drawable.scattered_isolated_thunderstorms);
                break;

            case 40:
                weatherIcon.setImageResource(R.drawable.scattered_showers);
                break;

            case 41:
                weatherIcon.setImageResource(R.drawable.heavy_snow);
                break;

            case 42:
                weatherIcon.setImageResource(R.drawable.scattered_snow_showers);
                break;

            case 43:
                weatherIcon.setImageResource(R.drawable.heavy_snow);
                break;

            case 44:
                weatherIcon.setImageResource(R.drawable.partly_cloudy_);
                break;

            case 45:
                weatherIcon.setImageResource(R.drawable.thundershowers_isolatedthundershowers);
                break;

            case 46:
                weatherIcon.setImageResource(R.drawable.snow_flurries_lightsnowshowers_snow_snowshowers);
                break;

            case 47:
                weatherIcon.setImageResource(R.drawable.thundershowers_isolatedthundershowers);
                break;


            default:
                weatherIcon.setImageResource(R.drawable.sunny_fair_day);

                break;
        }
    }


    // Failures are ignored
    @Override
    public void onFailConnection(Exception exception) {

    }


    /**
     * Turns finger movement into rotation of the dial. It returns true for every event so the view
     * keeps receiving the move and up events of the gesture.
     */
    private class RotateTouchListener implements View.OnTouchListener {

        /**
         * Angle in degrees of the previous touch point, from angleFromTouch; each move rotates by
         * the difference and then replaces it.
         */
        private double lastAngle;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Clearing the quadrant marks starts a fresh path for FlingListener, and disabling
                // spin stops a running SpinRunnable so the finger catches the dial.
                case MotionEvent.ACTION_DOWN:
                    for (int i = 0; i < quadrantsTouched.length; i++)
                        quadrantsTouched[i] = false;
                    spinEnabled = false;
                    lastAngle = angleFromTouch(event.getX(), event.getY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    double angle = angleFromTouch(event.getX(), event.getY());
                    // The rotation is lastAngle minus angle: moving from 45 to 135 degrees gives
                    // -90, which turns the image counter-clockwise on screen, the way the finger
                    // went.
                    rotateMaps((float) (lastAngle - angle));
                    lastAngle = angle;
                    break;

                case MotionEvent.ACTION_UP:
                    // Re-enabled before the event reaches the gesture detector below, so a
                    // SpinRunnable posted by onFling for this same up event is allowed to run.
                    spinEnabled = true;
                    break;
            }

            // The quadrant of every event, down, move and up alike, is recorded using the same
            // centred, y-up coordinates as angleFromTouch.
            int quadrant = getQuadrant(event.getX() - (citiesWidth / 2), citiesHeight - event.getY() - citiesHeight / 2);
            quadrantsTouched[quadrant] = true;
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }

    /**
     * The cities turn around the centre of their view while the plane turns the opposite way
     * around its own view centre. Both matrices accumulate, so each call adds to the current
     * rotation.
     */
    private void rotateMaps(float degrees) {
        citiesMatrix.postRotate(degrees, citiesWidth / 2, citiesHeight / 2);
        planeMatrix.postRotate(-degrees, planesWidth / 2, planesHeight / 2);
        citiesView.setImageMatrix(citiesMatrix);
        planesView.setImageMatrix(planeMatrix);
    }

    /**
     * Returns the touch angle in degrees from 0 up to 360, counter-clockwise from the right, with
     * y flipped to point up. For a 400 by 400 view, touches at (300,100), (100,100), (100,300) and
     * (300,300) give 45, 135, 225 and 315; asin alone covers only -90 to 90, so each quadrant
     * adjusts it.
     */
    private double angleFromTouch(double ex, double ey) {
        double x = ex - citiesWidth / 2.0;
        double y = citiesHeight - ey - citiesHeight / 2.0;

        double result = 0;
        switch (getQuadrant(x, y)) {
            case 1:
                result = Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
                break;
            case 2:
                result = 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
                break;
            case 3:
                result = 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
                break;
            case 4:
                result = 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
                break;
        }
        return result;
    }

    /**
     * The stored account is reloaded on every resume, so a name saved on another screen shows as
     * soon as the user returns; with no account the name view is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Account account = (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());
        if (account != null) {
            userNameView.setVisibility(View.VISIBLE);
            userNameView.setText(account.firstName);
        } else {
            userNameView.setVisibility(View.GONE);
        }
    }

    /**
     * slidingPanel is only assigned in initViews, hence the null check before removing the
     * listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(slidingPanel!=null)
            slidingPanel.removePanelSlideListener(panelListener);
    }

    /**
     * Quadrant 1 to 4 of a point in y-up coordinates; points on an axis count toward the
     * non-negative side, so (0,0) is 1 and (-3,0) is 2.
     */
    private static int getQuadrant(double x, double y) {

        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    /**
     * Picks the spin direction for a fling from the quadrants where it started and ended.
     */
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The listed start and end pairs negate the summed velocity and all other pairs keep
            // its sign. For the 2-to-4 and 4-to-2 pairs, quadrantsTouched[3] tells whether the
            // drag passed through quadrant 3 on the way.
            int quadrantOne = getQuadrant(e1.getX() - (citiesWidth / 2), citiesHeight - e1.getY() - citiesHeight / 2);
            int quadrantTwo = getQuadrant(e2.getX() - (citiesWidth / 2), citiesHeight - e2.getY() - citiesHeight / 2);

            if (
                    (quadrantOne == 2 && quadrantTwo == 2 && Math.abs(velocityX) < Math.abs(velocityY)) ||
                            (quadrantOne == 3 && quadrantTwo == 3) ||
                            (quadrantOne == 1 && quadrantTwo == 3) ||
                            (quadrantOne == 4 && quadrantTwo == 4 && Math.abs(velocityX) > Math.abs(velocityY)) ||
                            (quadrantOne == 2 && quadrantTwo == 3) ||
                            (quadrantOne == 3 && quadrantTwo == 2) ||
                            (quadrantOne == 3 && quadrantTwo == 4) ||
                            (quadrantOne == 4 && quadrantTwo == 3) ||
                            (quadrantOne == 2 && quadrantTwo == 4 && quadrantsTouched[3]) ||
                            (quadrantOne == 4 && quadrantTwo == 2 && quadrantsTouched[3])

                    )

                citiesView.post(new SpinRunnable(-1 * (velocityX + velocityY)));
            else
                citiesView.post(new SpinRunnable(velocityX + velocityY));

            return true;
        }
    }

    /**
     * Spins the dial with decaying speed by reposting itself to the view's message queue once per
     * run.
     */
    private class SpinRunnable implements Runnable {
        private float velocity;

        public SpinRunnable(float velocity) {
            this.velocity = velocity;
        }

        /**
         * Each run turns the dial by velocity/75 degrees and divides velocity by 1.0666, stopping
         * once its absolute value is 5 or less or a touch clears spinEnabled. A fling of 1000
         * starts at about 13.3 degrees per step, lasts roughly 80 steps, and turns about 210
         * degrees in total.
         */
        @Override
        public void run() {
            if (Math.abs(velocity) > 5 && spinEnabled) {
                rotateMaps(velocity / 75);
                velocity /= 1.0666f;
                citiesView.post(this); // Delay the spinning for the next frame
            }
        }
    }

    // Failures are ignored
    @Override
    public void onFailParsing(Exception exception) {

    }

    @Override
    public String getScreenName() {
        return "home";
    }
}
