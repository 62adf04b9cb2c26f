/*
 * Drives ViewActivity through Robolectric against an in-process HTTP server that plays both PHP
 * scripts, so no device or network is needed. startServer points the app at that server through
 * the donors.url property before each launch, and the tests then queue replies by script name,
 * launch the activity and poll the main looper until the asynchronous Volley callbacks have
 * changed the views. Assertions cover the donor list and its rows, the empty and failed cases, a
 * missing blood group, the registration icon and profile button, and the home and share buttons.
 */
package com.lorrevan.blooddonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs ViewActivity's jobs against a local server that answers as the PHP backend does. */
@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {
    private HttpServer server;
    /** Reply by script name; a missing one answers 500. */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Every request URI in arrival order; a copy-on-write list because the server thread appends
     * while the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the donors.url setting
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            // Strips everything up to the last slash and the query, so
            // "/b/view_donor.php?blood_group=A%2B" looks up "view_donor.php".
            String body = replies.get(uri.replaceAll(".*/|\\?.*", ""));
            byte[] bytes = (body == null ? "" : body).getBytes();
            // A script with no reply gets status 500 and an empty body, which drives the app's
            // Volley error path.
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // UserChecker.baseUrl reads this property at each request, so it must be set before
        // launch; the "/b/" prefix is what the request assertions expect.
        System.setProperty("donors.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/b/");
        // Default reply, so the registration check made at each launch answers "not registered"
        // unless a test overrides it.
        replies.put("check_user.php", "{\"exists\":false}");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ViewActivity launch(String bloodGroup) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class);
        // setup() runs create, start and resume, so the activity's network jobs are already queued
        // when this returns.
        return Robolectric.buildActivity(ViewActivity.class, intent.putExtra("BLOOD_GROUP", bloodGroup)).setup().get();
    }

    /** Idles the main looper, where Volley delivers, until the condition holds or time runs out. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; the sleep gives Volley's network thread
        // time, and idle() runs the callbacks it posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static int icon(ViewActivity activity) {
        // Compares icons by the resource id their drawable was loaded from.
        return shadowOf(((ImageView) activity.findViewById(R.id.profileAct)).getDrawable()).getCreatedFromResId();
    }

    private static Intent started(ViewActivity activity) {
        // Each call takes the next started intent off the shadow's queue, so a second call sees a
        // later one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsDonorsOfTheEncodedGroupAndDialsARow() throws Exception {
        replies.put("view_donor.php", "{\"success\":true,\"donors\":[{\"name\":\"Asha\",\"age\":30,\"mobile\":\"51\","
                + "\"ldate\":\"2026-01-02\",\"gender\":\"F\",\"bgroup\":\"A+\"},{\"name\":\"Ravi\",\"age\":41,"
                + "\"mobile\":\"52\",\"ldate\":\"2025-11-20\",\"gender\":\"M\",\"bgroup\":\"A+\"}]}");
        ViewActivity activity = launch("A+");
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // The "+" of "A+" must arrive percent-encoded, or the server would decode it as a space.
        assertTrue(requests.contains("/b/view_donor.php?blood_group=A%2B"));
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoData).getVisibility());
        // Row 1 is Ravi, so the checks below prove rows follow the reply order and carry the label
        // prefixes.
        View row = list.getAdapter().getView(1, null, list);
        int[] ids = {R.id.txtName, R.id.txtAge, R.id.txtMobile, R.id.txtLastDonation, R.id.txtGender, R.id.txtBloodGroup};
        String[] texts = {"Ravi", "Age: 41", "Mobile: 52", "Last Donation: 2025-11-20", "Gender: M", "Blood Group: A+"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
        // The call button dials the row's own mobile number without placing the call.
        row.findViewById(R.id.btnCall).performClick();
        Intent dial = started(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:52", dial.getDataString());
    }

    @Test
    public void showsNoDataWhenTheReplyHasNoDonorsOrTheRequestFails() throws Exception {
        // Four cases: success false, an empty list, no keys at all, and no reply, which gives 500.
        for (String body : new String[] {"{\"success\":false}", "{\"success\":true,\"donors\":[]}", "{}", null}) {
            // compute with a null result removes the key, where put would throw on a
            // ConcurrentHashMap, so the last case falls through to the 500 branch.
            replies.compute("view_donor.php", (k, v) -> body);
            ViewActivity activity = launch("O-");
            waitFor(() -> activity.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        }
    }

    @Test
    public void withoutABloodGroupToastsAndSendsNoRequest() throws Exception {
        // Both a missing extra and an empty string count as no group.
        for (String bloodGroup : new String[] {null, ""}) {
            ShadowToast.reset();
            ViewActivity activity = launch(bloodGroup);
            assertEquals("No blood group selected!", ShadowToast.getTextOfLatestToast());
            // Waits for the launch registration check to set the add-profile icon, so the
            // activity's requests are finished before the final check.
            waitFor(() -> icon(activity) == R.drawable.addpro);
        }
        assertFalse(requests.toString().contains("view_donor.php"));
    }

    @Test
    public void profileIconAndButtonFollowRegistration() throws Exception {
        // A fixed ANDROID_ID makes the expected check URL "device_id=dev1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev1");
        for (boolean registered : new boolean[] {true, false}) {
            replies.put("check_user.php", "{\"exists\":" + registered + "}");
            ViewActivity activity = launch(null);
            waitFor(() -> icon(activity) == (registered ? R.drawable.pro : R.drawable.addpro));
            assertTrue(requests.contains("/b/check_user.php?device_id=dev1"));

            View profile = activity.findViewById(R.id.profileAct);
            // A click starts a fresh check: the button stays disabled and the progress bar shows
            // until the reply arrives, then the matching screen opens.
            profile.performClick();
            assertFalse(profile.isEnabled());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
            waitFor(profile::isEnabled);
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
            assertEquals((registered ? ProActivity.class : RegActivity.class).getName(),
                    started(activity).getComponent().getClassName());
        }
    }

    @Test
    public void checkErrorKeepsIconToastsAndEnablesProfileAgain() throws Exception {
        // With no replies, both registration checks get 500.
        replies.clear();
        ViewActivity activity = launch(null);
        View profile = activity.findViewById(R.id.profileAct);
        profile.performClick();
        // Two requests are the check at launch and the one from the click.
        waitFor(() -> "Error checking registration".equals(ShadowToast.getTextOfLatestToast()) && requests.size() == 2);
        // Lets any late callback land before asserting that the button is enabled again and that
        // no failed check changed the icon.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isEnabled());
        assertEquals(R.drawable.profile, icon(activity));
    }

    @Test
    public void homeOpensHomeActivityAndFinishesTheList() {
        ViewActivity activity = launch(null);
        activity.findViewById(R.id.homeAct).performClick();
        assertEquals(HomeActivity.class.getName(), started(activity).getComponent().getClassName());
        // Opening home also finishes the list screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOpensAChooserWithTheAppLink() {
        ViewActivity activity = launch(null);
        activity.findViewById(R.id.share).performClick();
        Intent chooser = started(activity);
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Share This App", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the prefix is checked, so the app link after it can change without breaking this
        // test.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out this amazing app: https://"));
    }
}
