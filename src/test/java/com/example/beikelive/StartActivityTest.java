/*
 * Robolectric tests of StartActivity against Backend. The app posts k, the colon-less MAC address,
 * and v, the version code, to /signup. On code 200 it posts uid, k and ip to / and starts
 * MainActivity with that reply's body and k. The helpers poll the looper because these requests
 * run off the main thread, and each refusal leaves the splash showing the server's message.
 */
package com.example.beikelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import unnamed.AppVersion;
import unnamed.DeviceIdProvider;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * A successful sign-up reply; its uid, k and ip are the values the playlist request is
     * expected to send back.
     */
    static final String SIGNED_UP = "{\"code\":200,\"msg\":\"ok\",\"uid\":7,\"k\":\"KEY1\",\"ip\":\"10.0.0.9\"}";

    Backend backend;
    ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        backend = new Backend().start();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        backend.server.shutdown();
    }

    StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    // The requests run on a worker thread, so these wait for the status line or the next started activity.
    static void assertStatus(String status, StartActivity activity) throws InterruptedException {
        Backend.await(() -> status.equals(activity.statusText.getText().toString()));
        assertEquals(status, activity.statusText.getText().toString());
    }

    Intent started() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled. Each poll consumes a
        // started intent, so a second call waits for the next one.
        Backend.await(() -> (started[0] = app.getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void signsUpFetchesThePlaylistAndStartsMain() throws Exception {
        String playlist = "{\"code\":200,\"msg\":\"列表已更新\",\"uid\":7}";
        // The 300 ms header delay keeps the sign-up pending long enough for the first status check
        // to see "登入中...".
        backend.reply("/signup", new MockResponse().setBody(SIGNED_UP).setHeadersDelay(300, TimeUnit.MILLISECONDS)).json("/", playlist);
        StartActivity activity = launch();
        // The splash is up while the signup reply is awaited.
        assertEquals("登入中...", activity.statusText.getText().toString());
        assertStatus("列表已更新", activity);

        // The sign-up's k and the text shown on screen use the MAC address without its colons.
        String deviceId = DeviceIdProvider.getMacAddress().replace(":", "");
        assertEquals("设备号: " + deviceId + "\n版本号：V" + AppVersion.getVersionName(), activity.macText.getText().toString());
        assertEquals(Map.of("k", deviceId, "v", String.valueOf(AppVersion.getVersionCode())), backend.requests("/signup").get(0));
        // Numbers from the JSON arrive in the form as text, so uid 7 is posted as "7".
        assertEquals(Map.of("uid", "7", "k", "KEY1", "ip", "10.0.0.9"), backend.requests("/").get(0));

        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The playlist extra is the reply body passed through as received.
        assertEquals(playlist, main.getStringExtra("playlist"));
        assertEquals("KEY1", main.getStringExtra("k"));
    }

    @Test
    public void refusalsStayOnTheSplash() throws Exception {
        // A signup code other than 200 and 201: its message, and no playlist request.
        backend.json("/signup", "{\"code\":403,\"msg\":\"设备未授权\"}", "{\"code\":201,\"msg\":\"请升级\",\"url\":\"http://localhost:18686/update\"}", SIGNED_UP);
        // One queued reply per launch: 403, then 201, then SIGNED_UP, which repeats for every
        // later launch.
        assertStatus("设备未授权", launch());
        assertTrue(backend.requests("/").isEmpty());

        // 201: the reply's url is opened.
        assertStatus("请升级", launch());
        // A 201 reply makes the app start an ACTION_VIEW intent for its url.
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18686/update", view.getDataString());
        assertTrue(backend.requests("/").isEmpty());

        // A playlist code other than 200: its message, and nothing started.
        backend.json("/", "{\"code\":500,\"msg\":\"列表不可用\"}");
        // Sign-up now succeeds, since SIGNED_UP repeats, and the playlist request gets 500.
        assertStatus("列表不可用", launch());
        // After 3.5 seconds with nothing started, the failed playlist step is known to start
        // nothing, even with a delay.
        Thread.sleep(3500);
        assertNull(app.getNextStartedActivity());

        // No reply at all: the same.
        backend.server.shutdown();
        // With the server shut down the sign-up cannot connect, and the status shows "网络连接失败".
        assertStatus("网络连接失败", launch());
    }
}
