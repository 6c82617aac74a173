/*
 * Runs SmokeOpenFeint against a fresh stubs/LeaderboardServer.java process per test: startServer
 * starts it on a free port, reads the port it prints and makes that the HTTP proxy, so the
 * client's plain-HTTP requests land there whatever host they name. Tests then check stored
 * preferences or fetch results.
 */
package com.lansatia.smoke;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs against the stand-in leaderboard server of stubs/, which the proxy settings point at. */
@RunWith(RobolectricTestRunner.class)
public class SmokeOpenFeintTest {

    private Process server;
    private SmokeOpenFeint openFeint;
    private SharedPreferences preferences;

    @Before
    public void startServerAndApp() throws Exception {
        startServer();
        // AsyncTask background work then runs at once on the thread that executes the task, not on
        // a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SmokeActivity activity = SmokeActivityTest.launch().get();
        openFeint = activity.smokeOpenFeint;
        preferences = activity.getSharedPreferences("com.lansatia.sdt", Context.MODE_PRIVATE);
    }

    private void startServer() throws Exception {
        // The java launcher runs the single source file directly; port 0 lets the system pick a
        // free port.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LeaderboardServer.java", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
        // Clearing the proxy keeps later tests from sending through a server that is gone.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void signIn() {
        openFeint.initOnlineHighscores("1", "key", "secret", "reg");
        assertTrue(openFeint.isOFApproved() && openFeint.isOFLoggedIn() && openFeint.isOFServerReachable());
    }

    private void submit(long leaderboardId, long score) {
        openFeint.submitOnlineHighscore(leaderboardId, score);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void signInRegistersOnceAndAgainWhenExpired() {
        signIn();
        String uid = preferences.getString("UID", null);
        String token = preferences.getString("TOKEN", null);
        assertNotNull(uid);
        assertNotNull(token);
        signIn();
        assertEquals(uid, preferences.getString("UID", null));
        assertEquals(token, preferences.getString("TOKEN", null));

        // Expiry 1 lies in the past, so the next sign-in must register a new id and get a new
        // token.
        preferences.edit().putLong("EXPIRATION", 1).commit();
        signIn();
        assertNotEquals(uid, preferences.getString("UID", null));
        assertNotEquals(token, preferences.getString("TOKEN", null));
    }

    @Test
    public void fetchAnswersTheBestScoreAndASubmitRaisesIt() {
        signIn();
        // The server keeps each player's best per board, so 42 leaves 420 in place and board 8
        // stays apart from board 7.
        submit(7, 420);
        submit(7, 42);
        submit(8, 900);
        openFeint.scheduleGlobalHighscoreFetchForScenario(3, 7);
        // Only this device has posted to board 7, so its best and the board's best are both 420.
        assertEquals(420, openFeint.getCurrentGlobalHighscoreFetchResult());
        assertEquals(420, openFeint.getCurrentPlayerScoreFetchResult());
        assertEquals(3, openFeint.getCurrentGlobalHighscoreFetchScenarioNum());
        // A higher submit must raise both results without another fetch.
        submit(7, 500);
        assertEquals(500, openFeint.getCurrentGlobalHighscoreFetchResult());
        assertEquals(500, openFeint.getCurrentPlayerScoreFetchResult());
    }

    @Test
    public void refusedFetchSignsInAgainAndRetries() throws Exception {
        signIn();
        submit(7, 420);
        // The new server knows neither device nor token, so the fetch is refused; it must sign in
        // again, retry and find board 7 empty, best 0.
        stopServer();
        startServer();
        openFeint.scheduleGlobalHighscoreFetchForScenario(3, 7);
        assertEquals(0, openFeint.getCurrentGlobalHighscoreFetchResult());
        assertEquals(3, openFeint.getCurrentGlobalHighscoreFetchScenarioNum());
    }

    @Test
    public void fetchAskedBeforeSignInRunsAfterIt() {
        openFeint.scheduleGlobalHighscoreFetchForScenario(2, 9);
        signIn();
        // The scenario number stays 0 until the result is read once; that read, 0 for the empty
        // board 9, must leave it at 2.
        assertEquals(0, openFeint.getCurrentGlobalHighscoreFetchScenarioNum());
        assertEquals(0, openFeint.getCurrentGlobalHighscoreFetchResult());
        assertEquals(2, openFeint.getCurrentGlobalHighscoreFetchScenarioNum());
    }

    @Test
    public void withNoServerTheResultsStayUnknown() throws Exception {
        String port = System.getProperty("http.proxyPort");
        stopServer();
        // The proxy now points at a closed local port, so each request fails with an IOException,
        // which AmazonTVMClient turns into code 0.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        signIn();
        openFeint.scheduleGlobalHighscoreFetchForScenario(3, 7);
        // -1 marks a result that never arrived.
        assertEquals(-1, openFeint.getCurrentGlobalHighscoreFetchResult());
        assertEquals(-1, openFeint.getCurrentPlayerScoreFetchResult());
    }
}
