/*
 * Robolectric tests of requests built by ApiRequests, sent through a ServerResponseHandler on a
 * real screen. send() attaches a handler that records parsed replies and counts loadData,
 * onFailure and onPrepare calls into the test's fields, then dispatches. Tests wait on those
 * fields with waitFor. Some tests point a request at a local HttpServer from recorder(), which
 * records what was sent and returns a chosen status and body. That lets them check the wire
 * format, failure replies, redirects, error types with their broadcasts and stored state, and
 * behaviour with no network.
 */
package mobi.ixtevan.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static mobi.ixtevan.zainiqroaming.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobi.ixtevan.dialog.CustomAlertDialog;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.TestSupport;
import mobi.ixtevan.zainiqroaming.activity.LoginActivity;
import mobi.ixtevan.zainiqroaming.activity.UsageCalculatorInitializerActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.model.Account;
import mobi.ixtevan.zainiqroaming.model.Country;
import mobi.ixtevan.zainiqroaming.model.response.BalanceResponse;
import mobi.ixtevan.zainiqroaming.model.response.TariffsResponse;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;

/** Requests built by ApiRequests and their replies, through a ServerResponseHandler on a screen. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {
    /**
     * Each test gets a new instance, so these start empty and at zero.
     */
    private Activity screen;
    /**
     * Parsed replies handed to handleData, in arrival order.
     */
    private final List<Object> data = new ArrayList<>();
    /**
     * How many times loadData, onFailure and onPrepare ran on the handler.
     */
    private int loads, failures, prepares;
    /**
     * The one local server, if any; tearDown stops it.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // One application per process on a device; here each test has its own.
        ApiRequestTask.appContext = null;
        // Every request is built against this screen, and its handler shows dialogs on it.
        screen = Robolectric.buildActivity(UsageCalculatorInitializerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Also called by recorder, so that only one server runs at a time.
        if (server != null) {
            server.stop(0);
        }
    }

    private ApiRequestTask send(ApiRequestTask task) {
        // handleData, loadData and onPrepare replace the handler's own behaviour with counting.
        task.setListener(new ServerResponseHandler(screen) {
            @Override
            public void handleData(Object response, boolean cached) {
                data.add(response);
            }

            @Override
            public void loadData() {
                loads++;
            }

            @Override
            public void onFailure(CallbackRequestTask<String> task) {
                failures++;
                // The default failure handling still runs, so dialogs and redirect handling can be
                // checked.
                super.onFailure(task);
            }

            @Override
            public void onPrepare(CallbackRequestTask<String> task) {
                prepares++;
            }
        });
        // With no network, onPrepare runs inside dispatch itself, as the offline test relies on.
        task.dispatch();
        return task;
    }

    /** A server on a free local port that keeps the request it gets and answers body (a 302 goes to body). */
    private String recorder(Map<String, String> seen, int status, String body) throws Exception {
        // Stops any earlier server before starting a new one.
        tearDown();
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Header names are lower-cased and only the first value is kept, so tests look up
            // names such as "x-platform".
            exchange.getRequestHeaders().forEach((name, values) -> seen.put(name.toLowerCase(), values.get(0)));
            // The request body is kept under the key "form".
            seen.put("form", new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            if (status == 302) {
                exchange.getResponseHeaders().set("Location", body);
            }
            byte[] out = body.getBytes(UTF_8);
            // The fixed length lets the client read the body to its end.
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // Tests append the endpoint file name to this base.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/selfcare/";
    }

    /**
     * An error reply of the given type, with message M and no dialog.
     */
    private static String error(String type) {
        return "{\"status\":\"error\",\"response\":{\"status\":\"error\",\"messagetitle\":\"\",\"message\":\"M\"},"
                + "\"error\":{\"type\":\"" + type + "\",\"message\":\"M\"}}";
    }

    @Test
    public void parsedModelsReachTheScreen() throws Exception {
        send(ApiRequests.tariffsRequest(screen));
        // Each reply is added to data, so the count tells when it has arrived.
        waitFor(() -> data.size() == 1);
        List<String> names = new ArrayList<>();
        for (Country country : ((TariffsResponse) data.get(0)).getTariffs()) {
            names.add(country.name);
        }
        // The list is put in the message, so a failure shows what came back.
        assertTrue(names.toString(), names.contains("Jordan") && names.contains("Turkey"));

        // The server answers balances only to the session the login stored.
        TestSupport.signIn("prepaid1", "prepaid123");
        send(ApiRequests.balancesRequest(screen));
        waitFor(() -> data.size() == 2);
        // The second reply is the parsed balance with its expiry.
        assertEquals("2030/12/31", ((BalanceResponse) data.get(1)).getExpiry());
    }

    @Test
    public void parametersGoAsFormAndXValuesAsHeaders() throws Exception {
        Map<String, String> seen = new ConcurrentHashMap<>();
        ApiRequestTask task = ApiRequests.loginRequest(screen, "someone", "secret");
        // The login request is pointed at the recorder, keeping its parameters and headers.
        task.getStrategy().setUrl(recorder(seen, 200, "{}") + "userlogin.php");
        send(task);
        waitFor(() -> data.size() == 1);

        String form = seen.get("form");
        assertTrue(form, form.contains("username=someone") && form.contains("password=secret")
                && form.contains("is_roaming=true") && form.contains("client=android") && !form.contains("x-"));
        assertEquals("android", seen.get("x-platform"));
        assertEquals(screen.getPackageName(), seen.get("x-app"));
        // x-foo-agent carries a JSON object whose platform is android.
        assertEquals("android", new JSONObject(seen.get("x-foo-agent")).getString("platform"));
    }

    @Test
    public void failureReplyShowsItsMessageAndNoReplyOrRedirectFails() throws Exception {
        send(ApiRequests.loginRequest(screen, "prepaid1", "wrong"));
        // A failure reply still calls loadData, and it shows the server's title and message in an
        // alert.
        waitFor(() -> loads == 1);
        assertEquals("Login", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Wrong username or password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ApiRequestTask task = ApiRequests.tariffsRequest(screen);
        int port;
        // The socket binds a free port and then closes, so nothing listens there and the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        task.getStrategy().setUrl("http://127.0.0.1:" + port + "/api/tariffs.php");
        send(task);
        waitFor(() -> failures == 1);
        // loadData runs for a failed request too, bringing the count to 2.
        assertEquals(2, loads);

        // Sent elsewhere, as by a network's sign-in page: the failure opens that page.
        ApiRequestTask login = ApiRequests.loginRequest(screen, "prepaid1", "prepaid123");
        // The recorder answers 302 with the body as Location.
        login.getStrategy().setUrl(recorder(new ConcurrentHashMap<>(), 302, "http://portal.example/") + "userlogin.php");
        send(login);
        waitFor(() -> failures == 2);
        // The redirect fails the request and opens its Location in an activity, and no parsed data
        // arrives.
        assertEquals("http://portal.example/", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(data.isEmpty());

        // A bundled certificate that can't be loaded fails the request instead of sending it
        // without.
        ApiRequestTask.certificateResIds = new ArrayList<>(Collections.singletonList(R.drawable.plane));
        try {
            send(ApiRequests.loginRequest(screen, "prepaid1", "prepaid123"));
            waitFor(() -> failures == 3);
            assertTrue(data.isEmpty());
        } finally {
            // The list is static, so it is cleared even if the wait fails, leaving later tests
            // unaffected.
            ApiRequestTask.certificateResIds = null;
        }
    }

    @Test
    public void errorTypesTakeTheErrorRoad() throws Exception {
        List<String> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // One receiver listens for all three error broadcasts, and every action it gets is
        // recorded.
        IntentFilter filter = new IntentFilter("logout");
        filter.addAction("invalidDevice");
        filter.addAction("blocked");
        LocalBroadcastManager.getInstance(screen).registerReceiver(receiver, filter);
        try {
            // Not signed in: the stand-in server refuses the session.
            send(ApiRequests.balancesRequest(screen));
            waitFor(() -> broadcasts.contains("logout"));

            // A signed-in account and a device id are stored, so the test can see them cleared.
            Prefs.getInstance().put("user", new Account());
            Prefs.getPreferences(LoginActivity.class).edit().putString("deviceid", "d1").commit();
            ApiRequestTask task = ApiRequests.balancesRequest(screen);
            task.getStrategy().setUrl(recorder(new ConcurrentHashMap<>(), 200, error("InvalidDeviceException")) + "balances.php");
            send(task);
            waitFor(() -> broadcasts.contains("invalidDevice"));
            // InvalidDeviceException clears both the stored user and the device id, and no data
            // reaches the screen.
            assertNull(Prefs.getInstance().getObject("user", SerializableFileStorage.create()));
            assertEquals("", Prefs.getPreferences(LoginActivity.class).getString("deviceid", ""));
            assertTrue(data.isEmpty());

            // An error that asks for confirmation runs its road once, when the dialog closes.
            String confirm = error("BlockedException").replace("\"M\"}}", "\"M\",\"confirm\":{\"title\":\"T\",\"message\":\"C\",\"ok\":\"OK\"}}}");
            task = ApiRequests.balancesRequest(screen);
            task.getStrategy().setUrl(recorder(new ConcurrentHashMap<>(), 200, confirm) + "balances.php");
            send(task);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
            // While the confirm dialog is open, the blocked broadcast has not gone out.
            assertFalse(broadcasts.contains("blocked"));
            ShadowDialog.getLatestDialog().dismiss();
            waitFor(() -> broadcasts.contains("blocked"));
            // Dismissing the dialog sends it exactly once.
            assertEquals(1, Collections.frequency(broadcasts, "blocked"));
        } finally {
            // Unregistered in finally so the receiver doesn't outlive the test.
            LocalBroadcastManager.getInstance(screen).unregisterReceiver(receiver);
        }
    }

    @Test
    public void offlineCallsOnPrepareAndSendsNothing() {
        // With no active network, the request is never run.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ApiRequestTask task = send(ApiRequests.tariffsRequest(screen));
        // onPrepare has already run, since dispatch returned, with no waiting.
        assertEquals(1, prepares);
        // The task was never executed, so it is still pending.
        assertEquals(AsyncTask.Status.PENDING, task.getStatus());
    }
}
