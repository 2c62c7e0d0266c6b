/*
 * Tests the speed-test fragment and the splash screen's version check against a local HTTP server
 * that each test starts, or with no server so that requests fail. serve starts StandInServer and
 * points the JVM-wide HTTP proxy at the port it returns, so the app's plain http requests reach
 * that server. tearDown stops the server and clears both properties so no later test inherits the
 * proxy. Results arrive from background work, so assertions first wait through await, which gives
 * up after ten seconds.
 */
package com.drabelia.datamanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.drabelia.datamanager.fragment.SpeedTestFragment;
import com.ma.paymentsdk.MobileArts_BillingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestAndVersionTest {

    @After
    public void tearDown() {
        // Stopping and clearing run even when a test started no server, so no proxy setting
        // outlives a test.
        StandInServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void serve(long size, String versionJson) throws Exception {
        // The arguments are a port, the size the download must report and the version JSON. For
        // example, 2621440 bytes shows as "Downloaded: 2.5 MB", since 2621440 / 1048576 = 2.5.
        int port = StandInServer.start(0, size, versionJson);
        // HttpURLConnection reads http.proxyHost and http.proxyPort for http URLs, so requests to
        // hosts that don't resolve still reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper until the condition holds; background threads do the real work. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The assert fails the test with "timed out" once the deadline passes, instead of looping
        // forever.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The sleep lets the background threads make progress, and the idle then runs whatever
            // they posted to the main thread.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static FragmentActivity startSpeedTest(boolean online) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Clearing the active network before the fragment is added means it sees no connection
        // from the start.
        if (!online) {
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SpeedTestFragment()).commitNow();
        // The click is not followed by an idle. The offline test reads its message right away, so
        // that message must be set during the click itself.
        activity.findViewById(R.id.button_start_test).performClick();
        return activity;
    }

    private static String speedAfterRun(final FragmentActivity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The start button is enabled again when a run ends, whether it succeeded or
                // failed, so this waits for either outcome.
                return activity.findViewById(R.id.button_start_test).isEnabled();
            }
        });
        return ((TextView) activity.findViewById(R.id.text_speed)).getText().toString();
    }

    @Test
    public void speedTestShowsSpeedAndAmount() throws Exception {
        serve(2621440, "{}");
        FragmentActivity activity = startSpeedTest(true);
        String speed = speedAfterRun(activity);
        // The measured rate depends on timing, so only its two-decimal Mbps form and that it is
        // above zero are checked.
        assertTrue(speed, speed.matches("Download speed: \\d+\\.\\d\\d Mbps"));
        assertTrue(speed, Double.parseDouble(speed.replaceAll("[^0-9.]", "")) > 0);
        assertEquals("Downloaded: 2.5 MB",
                ((TextView) activity.findViewById(R.id.text_downloaded)).getText().toString());
    }

    @Test
    public void speedTestOfflineSaysSo() {
        FragmentActivity activity = startSpeedTest(false);
        assertEquals(activity.getString(R.string.speed_test_offline),
                ((TextView) activity.findViewById(R.id.text_speed)).getText().toString());
    }

    @Test
    public void speedTestFailedDownloadSaysSo() throws Exception {
        // No proxy: speedtest.example doesn't resolve.
        FragmentActivity activity = startSpeedTest(true);
        assertEquals(activity.getString(R.string.speed_test_failed), speedAfterRun(activity));
    }

    private static SplashScreenActivity startSplash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** Waits for the update dialog and clicks the given button. */
    private static void clickUpdateDialog(int button) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The dialog appears only after the version request returns on a background
                // thread, so the test waits for it.
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The idle after the click lets the dialog's handler start the next screen or finish the
        // splash.
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void assertBillingGateNext(final SplashScreenActivity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place, so the assertion below can still take it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MobileArts_BillingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going straight to billing must show no update dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateDialogUpdateOpensStore() throws Exception {
        // currentVer 2 with isForceUpdate true is the case that shows the forced update dialog.
        serve(0, "{\"currentVer\":2,\"isForceUpdate\":true}");
        SplashScreenActivity activity = startSplash();
        // The positive button opens this package's store page and finishes the splash.
        clickUpdateDialog(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.drabelia.datamanager", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedUpdateDialogCancelFinishes() throws Exception {
        serve(0, "{\"currentVer\":2,\"isForceUpdate\":true}");
        SplashScreenActivity activity = startSplash();
        // The negative button starts nothing and only finishes the splash.
        clickUpdateDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noForcedUpdateGoesToBillingGate() throws Exception {
        // Not above versionCode 1, and above it but not forced.
        for (String doc : new String[]{"{\"currentVer\":1,\"isForceUpdate\":true}",
                "{\"currentVer\":2,\"isForceUpdate\":false}"}) {
            serve(0, doc);
            // Each document gets its own splash started after its server is up.
            assertBillingGateNext(startSplash());
        }
    }

    @Test
    public void versionServerUnreachableGoesToBillingGate() throws Exception {
        // No proxy: versioning.example doesn't resolve.
        assertBillingGateNext(startSplash());
    }
}
