/*
 * Builds the app's server calls as static factories, each returning a configured ApiRequestTask.
 * The URL prefixes are static and hold "" until their setters run, so the setters must come before
 * any factory; a factory called earlier builds a bare path such as "userlogin.php". Every factory
 * calls initContext first, creates the task on one prefix (secureUrl, userUrl, or baseUrl or
 * debugUrl through buildUrl) and adds a roaming flag, plus the stored device id in all but
 * deviceRequest. User-bound calls also add session fields from the Account stored under "user",
 * and only when that account reads back non-null.
 */
package mobi.ixtevan.zainiqroaming.service;

import android.content.Context;

import mobi.ixtevan.framework.BaseApplication;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.zainiqroaming.activity.LoginActivity;
import mobi.ixtevan.zainiqroaming.model.Account;
import mobi.ixtevan.zainiqroaming.model.response.ApiResponse;
import mobi.ixtevan.zainiqroaming.model.response.BalanceResponse;
import mobi.ixtevan.zainiqroaming.model.response.BaseResponse;
import mobi.ixtevan.zainiqroaming.model.response.BillResponse;
import mobi.ixtevan.zainiqroaming.model.response.CurrencyResponse;
import mobi.ixtevan.zainiqroaming.model.response.DeviceResponse;
import mobi.ixtevan.zainiqroaming.model.response.FaqResponse;
import mobi.ixtevan.zainiqroaming.model.response.OfferListResponse;
import mobi.ixtevan.zainiqroaming.model.response.OffersResponse;
import mobi.ixtevan.zainiqroaming.model.response.PageResponse;
import mobi.ixtevan.zainiqroaming.model.response.RegistrationResponse;
import mobi.ixtevan.zainiqroaming.model.response.SessionResponse;
import mobi.ixtevan.zainiqroaming.model.response.TariffsResponse;

public class ApiRequests extends ApiRequestTask {

    public static String rootUrl   = "";
    /**
     * Prefix for account endpoints: registration, logout, device, balances, password and username
     * recovery, verification and recharge.
     */
    private static String secureUrl = "";
    /**
     * Prefix for login and the user.* offer endpoints.
     */
    private static String userUrl   = "";
    /**
     * Prefix that buildUrl uses in place of baseUrl while debugging is on.
     */
    private static String debugUrl  = "";

    /**
     * The debug flag is read on every call. Only URLs built here switch to debugUrl; endpoints on
     * secureUrl or userUrl never do. With baseUrl "X/", tariffsUrl("?a=1") gives
     * "X/tariffs.php?a=1".
     */
    protected static String buildUrl(final String location) {
        if (BaseApplication.debugEnabled) {
            return debugUrl + location;
        }

        return baseUrl + location;
    }

    /**
     * Every caller passes "", so the URL is the prefix plus the script name; a non-empty location
     * is appended as it is, with no separator added.
     */
    protected static String tariffsUrl(final String location) {
        return buildUrl("tariffs.php") + location;
    }

    protected static String offersUrl(final String location) {
        return buildUrl("offers.php") + location;
    }

    protected static String currenciesUrl(final String location) {
        return buildUrl("currencies.php") + location;
    }

    protected static String pageUrl(final String location) {
        return buildUrl("page.php") + location;
    }

    protected static String qasUrl(final String location) {
        return buildUrl("qas.php") + location;
    }

    protected static String feedbackUrl(final String location) {
        return buildUrl("feedback.php") + location;
    }

    /**
     * No factory here constructs ApiRequests; its tasks come from createRequest and
     * createAltRequest.
     */
    protected ApiRequests() {
        super(null, null, 0, false);
    }

    public static void setRootUrl(final String purl) {
        rootUrl = purl;
    }

    public static void setSecureUrl(final String purl) {
        secureUrl = purl;
    }

    public static void setUserUrl(final String purl) {
        userUrl = purl;
    }

    /**
     * Sets the baseUrl that buildUrl reads when debugging is off.
     */
    public static void setBaseUrl(final String purl) {
        baseUrl = purl;
    }

    public static void setDebugUrl(final String purl) {
        debugUrl = purl;
    }

    /**
     * Each field goes under the server's own key, for example mobile as phone. The device id comes
     * from the LoginActivity preferences and is "" if none was saved.
     */
    public static ApiRequestTask registerRequest(final Context context, final String firstName, final String lastName, final String mobile,
            final String email, final String userName, final String password) {
        initContext(context);

        final ApiRequestTask task = createRequest(secureUrl + "userregister.php", new RegistrationResponse(), false);
        task.addParam("firstname", firstName);
        task.addParam("lastname", lastName);
        task.addParam("phone", mobile);
        task.addParam("email", email);
        task.addParam("username", userName);
        task.addParam("password", password);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        // The roaming flag is the boolean true here, as in every call outside the user.*
        // endpoints.
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * Session fields are added only when an Account is stored, so a logout with no stored user
     * sends just the device id and the roaming flag.
     */
    public static ApiRequestTask logoutRequest(final Context context) {
        initContext(context);

        final ApiRequestTask task = createRequest(secureUrl + "userlogout.php", new BaseResponse(), false);
        task.addParam("is_roaming", true);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        // The stored object is cast to Account; a stored object of another type would throw
        // ClassCastException here.
        final Account account = (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());
        if (account != null) {
            task.addParam("session", account.id);
            task.addParam("sessionsecret", account.secret);
            task.addParam("userisdn", account.userId);
        }

        return task;
    }

    /**
     * The only factory that sends no device id, just the roaming flag.
     */
    public static ApiRequestTask deviceRequest(final Context context) {
        initContext(context);

        final ApiRequestTask task = createRequest(secureUrl + "device.php", new DeviceResponse(), false);
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * Unlike the other account calls, login goes to userUrl, not secureUrl, and its result is
     * parsed as a SessionResponse.
     */
    public static ApiRequestTask loginRequest(final Context context, final String userName, final String password) {
        initContext(context);

        final ApiRequestTask task = createRequest(userUrl + "userlogin.php", new SessionResponse(), false);
        task.addParam("username", userName);
        task.addParam("password", password);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * The catalogue calls (tariffs, offers, currencies, page, qas) use createAltRequest and send
     * no session data.
     */
    public static ApiRequestTask tariffsRequest(final Context context) {
        initContext(context);

        final ApiRequestTask task = createAltRequest(tariffsUrl(""), new TariffsResponse(), false);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        task.addParam("is_roaming", true);

        return task;
    }

    public static ApiRequestTask offersRequest(final Context context) {
        initContext(context);

        final ApiRequestTask task = createAltRequest(offersUrl(""), new OfferListResponse(), false);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        task.addParam("is_roaming", true);

        return task;
    }

    public static ApiRequestTask currenciesRequest(final Context context) {
        initContext(context);

        final ApiRequestTask task = createAltRequest(currenciesUrl(""), new CurrencyResponse(), false);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * page names the content to fetch and is sent as given, next to the device id and roaming
     * flag.
     */
    public static ApiRequestTask pageRequest(final Context context, final String page) {
        initContext(context);

        final ApiRequestTask task = createAltRequest(pageUrl(""), new PageResponse(), false);
        task.addParam("page", page);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * The stored Account is read before the task is created, and its fields are added only if it
     * is non-null.
     */
    public static ApiRequestTask balancesRequest(final Context context) {
        initContext(context);

        final String userurl = secureUrl + "balances.php";

        final Account account = (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());

        final ApiRequestTask task = createRequest(userurl, new BalanceResponse(), false);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        if (account != null) {
            task.addParam("session", account.id);
            task.addParam("sessionsecret", account.secret);
            task.addParam("userisdn", account.userId);
        }
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * Same as balancesRequest but on balances2.php, parsed as a BillResponse, and with the account
     * number added as msisdn.
     */
    public static ApiRequestTask balances2Request(final Context context) {
        initContext(context);

        final String userurl = secureUrl + "balances2.php";

        final Account account = (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());

        final ApiRequestTask task = createRequest(userurl, new BillResponse(), false);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        if (account != null) {
            task.addParam("session", account.id);
            task.addParam("sessionsecret", account.secret);
            task.addParam("userisdn", account.userId);
            task.addParam("msisdn", account.number);
        }
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * The roaming flag goes out as 1 under both is_roaming and isroaming, where the calls outside
     * user.* send true under is_roaming only. plan is always "postpaid" and format always "json",
     * whatever plan is stored.
     */
    public static ApiRequestTask userOffersRequest(final Context context) {
        initContext(context);

        final ApiRequestTask task = createRequest(userUrl + "user.offers.php", new OffersResponse(), false);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        final Account account = (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());
        if (account != null) {
            task.addParam("session", account.id);
            task.addParam("sessionsecret", account.secret);
            task.addParam("msisdn", account.number);
            task.addParam("userisdn", account.userId);
        }
        task.addParam("is_roaming", 1);
        task.addParam("plan", "postpaid");
        task.addParam("format", "json");
        task.addParam("isroaming", 1);

        return task;
    }

    /**
     * Same session fields and roaming flags as userOffersRequest, but without plan or format.
     */
    public static ApiRequestTask eligibleOffersRequest(final Context context) {
        initContext(context);

        final ApiRequestTask task = createRequest(userUrl + "user.elligibleoffers.php", new OffersResponse(), false);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        final Account account = (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());
        if (account != null) {
            task.addParam("session", account.id);
            task.addParam("msisdn", account.number);
            task.addParam("sessionsecret", account.secret);
            task.addParam("userisdn", account.userId);
        }
        task.addParam("is_roaming", 1);
        task.addParam("isroaming", 1);

        return task;
    }

    /**
     * offerid sits inside the account check, so with no stored account the request carries no
     * offer id at all.
     */
    public static ApiRequestTask offerSubscribeRequest(final Context context, final String offer) {
        initContext(context);

        final ApiRequestTask task = createRequest(userUrl + "user.offersubscribe.php", new ApiResponse(), false);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        final Account account = (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());
        if (account != null) {
            task.addParam("session", account.id);
            task.addParam("msisdn", account.number);
            task.addParam("sessionsecret", account.secret);
            task.addParam("userisdn", account.userId);
            task.addParam("offerid", offer);
        }
        task.addParam("is_roaming", 1);
        task.addParam("isroaming", 1);

        return task;
    }

    /**
     * Counterpart of offerSubscribeRequest on the unsubscribe endpoint, with the same parameters.
     */
    public static ApiRequestTask offerUnsubscribeRequest(final Context context, final String offer) {
        initContext(context);

        final ApiRequestTask task = createRequest(userUrl + "user.offerunsubscribe.php", new ApiResponse(), false);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        final Account account = (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());
        if (account != null) {
            task.addParam("session", account.id);
            task.addParam("msisdn", account.number);
            task.addParam("sessionsecret", account.secret);
            task.addParam("userisdn", account.userId);
            task.addParam("offerid", offer);
        }
        task.addParam("is_roaming", 1);
        task.addParam("isroaming", 1);

        return task;
    }

    public static ApiRequestTask qasRequest(final Context context) {
        initContext(context);

        final ApiRequestTask task = createAltRequest(qasUrl(""), new FaqResponse(), false);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * Goes through buildUrl like the catalogue calls, but is created with createRequest and adds
     * session fields when an account is stored.
     */
    public static ApiRequestTask feedbackRequest(final Context context, final String phoneNumber, final String email,
            final String country, final String feedback) {
        initContext(context);

        final ApiRequestTask task = createRequest(feedbackUrl(""), new BaseResponse(), false);
        task.addParam("phone_number", phoneNumber);
        task.addParam("email", email);
        task.addParam("country_id", country);
        task.addParam("feedback", feedback);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        final Account account = (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());
        if (account != null) {
            task.addParam("session", account.id);
            task.addParam("sessionsecret", account.secret);
            task.addParam("userisdn", account.userId);
        }
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * The userName argument is sent as phone, and the result is parsed as a RegistrationResponse,
     * the same type registration uses.
     */
    public static ApiRequestTask forgotPasswordRequest(final Context context, final String userName) {
        initContext(context);

        final ApiRequestTask task = createRequest(secureUrl + "userforgotpassword.php", new RegistrationResponse(), false);
        task.addParam("phone", userName);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * The userName argument is also sent as phone here, but the result is parsed as a
     * BaseResponse.
     */
    public static ApiRequestTask forgotUsernameRequest(final Context context, final String userName) {
        initContext(context);

        final ApiRequestTask task = createRequest(secureUrl + "userforgotusername.php", new BaseResponse(), false);
        task.addParam("phone", userName);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * uid goes as registrationid and pin as activationcode, and the result is parsed as a
     * SessionResponse, the same type login returns.
     */
    public static ApiRequestTask verifyRequest(final Context context, final String pin, final String uid, final String phone) {
        initContext(context);

        final ApiRequestTask task = createRequest(secureUrl + "userverify.php", new SessionResponse(), false);
        task.addParam("registrationid", uid);
        task.addParam("activationcode", pin);
        task.addParam("phone", phone);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * Here uid goes as passwordid rather than registrationid; pin and phone are sent as in
     * verifyRequest.
     */
    public static ApiRequestTask resetPasswordRequest(final Context context, final String pin, final String uid, final String phone,
            final String password) {
        initContext(context);

        final ApiRequestTask task = createRequest(secureUrl + "userresetpassword.php", new BaseResponse(), false);
        task.addParam("passwordid", uid);
        task.addParam("activationcode", pin);
        task.addParam("phone", phone);
        task.addParam("password", password);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
        task.addParam("is_roaming", true);

        return task;
    }

    /**
     * card and receiver are sent as given, next to the roaming flag and the device id.
     */
    public static ApiRequestTask rechargeRequest(final Context context, final String receiver, final String card) {
        initContext(context);

        // No session parameters are sent, even when logged in.
        final ApiRequestTask task = createRequest(secureUrl + "recharge.php", new BaseResponse(), false);
        task.addParam("card", card);
        task.addParam("receiver", receiver);
        task.addParam("is_roaming", true);
        task.addParam("deviceid", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));

        return task;
    }
}
