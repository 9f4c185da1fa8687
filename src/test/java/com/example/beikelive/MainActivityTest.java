/*
 * Robolectric tests that launch MainActivity with a playlist JSON and a k extra, against Backend.
 * Backend serves the ad image and answers each /live/ channel address with a 302 to a stream
 * address. Helpers build the playlist text, send remote keys and long presses, and settle waits
 * until a channel lookup has finished. The cases then check the player's path and state, the
 * status line and the forms the app posted: playlist display, menu navigation, channel
 * wrap-around, favourites, player event reports, and the screen, home and back behaviour.
 */
package com.example.beikelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.example.beikelive.bean.Bean;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Uses Backend's port, so channel addresses built from it are answered by the test backend.
     */
    static final String LIVE = "http://localhost:18686/live/";
    /**
     * Three channels in the third group, so Up from the first wraps to "东方", and rows 1 and 2 are
     * free for the favourite cases.
     */
    static final String GROUP2 = channel("湖南", "b1") + "," + channel("浙江", "b2") + "," + channel("东方", "b3");

    Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend().start();
        // Registered before any launch, because the playlist's imgAd points at this path.
        backend.reply("/ad.png", new MockResponse().setBody(new Buffer().write(Backend.png())));
        // Each channel but "none" redirects to its stream; "none" answers 404 with no Location.
        for (String id : new String[]{"a1", "b1", "b2", "b3"}) {
            // The redirects are the only way a lookup yields a stream address, and videoView.path
            // is expected to equal the Location given here.
            backend.reply("/live/" + id, new MockResponse().setResponseCode(302).setHeader("Location", stream(id)));
        }
    }

    @After
    public void tearDown() throws Exception {
        backend.server.shutdown();
    }

    /**
     * Tests only compare these addresses with videoView.path; they are never fetched from the
     * backend.
     */
    static String stream(String id) {
        return "http://stream.test/" + id + ".m3u8";
    }

    static String channel(String name, String id) {
        // Every channel built here starts with fav 0, so any star shown in a row comes from a
        // favourite added during the test.
        return "{\"name\":\"" + name + "\",\"url\":\"" + LIVE + id + "\",\"fav\":0}";
    }

    /**
     * Group 0 is the empty favourites group, group 1 holds CCTV1 and group 2 holds the given
     * channels, which is where the launch starts playing. The literal "nn" in siteMsg is expected
     * to show as a line break.
     */
    static String playlist(String group2) {
        return "{\"code\":200,\"uid\":7,\"siteMsg\":\"欢迎nn收看\",\"deviceId\":\"KEY1\",\"imgAd\":\"http://localhost:18686/ad.png\",\"allpindao\":["
                + "{\"group\":\"收藏\",\"playlist\":[]},"
                + "{\"group\":\"央视\",\"playlist\":[" + channel("CCTV1", "a1") + "]},"
                + "{\"group\":\"卫视\",\"playlist\":[" + group2 + "]}]}";
    }

    static String base64(String url) {
        // The trailing newline is part of the favurl and urlPath values that the app is expected
        // to post.
        return Base64.getEncoder().encodeToString(url.getBytes()) + "\n";
    }

    MainActivity launch(String playlist) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("playlist", playlist).putExtra("k", "KEY1");
        // setup drives the activity through creation to resumed, as a real launch would, before
        // the first lookup is awaited.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    // Waits until the channel being fetched has resolved and the main looper has run the result.
    static void settle(MainActivity activity) throws InterruptedException {
        // The sleep lets the lookup thread start; await then idles the looper until the player is
        // in a state other than "stopped" or the status contains "失败".
        Thread.sleep(200);
        Backend.await(() -> activity.videoView != null && !"stopped".equals(activity.videoView.state)
                || status(activity).contains("失败"));
    }

    static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.channelName)).getText().toString();
    }

    // A remote's key press: down and up, then the main looper runs what it caused.
    static void press(MainActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(MainActivity activity, int position) {
        // Calls the listener directly, with a null view and the position also passed as the id,
        // because no touch on a row is simulated.
        activity.rightListView.getOnItemLongClickListener().onItemLongClick(activity.rightListView, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Map<String, String>> reports() {
        return backend.requests("/addfav/setstatus");
    }

    @Test
    public void showsThePlaylistAndPlaysGroupTwo() throws Exception {
        MainActivity activity = launch(playlist(GROUP2));

        // The "nn" from siteMsg is shown as "\n".
        assertEquals("欢迎\n收看", activity.siteMsgView.getText().toString());
        assertEquals("设备号：KEY1", activity.deviceIdView.getText().toString());
        Backend.await(() -> activity.adImageView.getDrawable() instanceof BitmapDrawable);
        assertTrue(activity.adImageView.getDrawable() instanceof BitmapDrawable);
        assertEquals("卫视", ((Bean.AllpindaoBean) activity.leftListView.getAdapter().getItem(2)).getGroup());
        assertEquals("浙江", ((Bean.AllpindaoBean.PlaylistBean) activity.rightListView.getAdapter().getItem(1)).getName());
        assertEquals(stream("b1"), activity.videoView.path);
        assertEquals("playing", activity.videoView.state);

        // "none" has no reply queued, so Backend answers 404 with no Location. The status then
        // reads the channel name followed by the failure text, and currentUrl stays null.
        MainActivity failed = launch(playlist(channel("无信号", "none")));
        assertEquals("无信号播放失败请更换频道", status(failed));
        assertNull(failed.currentUrl);

        // An image reply cut off in its body still releases loadImage's caller.
        backend.replies.remove("/ad.png");
        // The old queue is removed first, so the cut-off reply is the only one queued and is
        // served on every request.
        backend.reply("/ad.png", new MockResponse().setBody(new Buffer().write(Backend.png())).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        GetImg getImg = new GetImg(activity);
        Thread load = new Thread(() -> getImg.loadImage("http://localhost:18686/ad.png"));
        load.start();
        // join waits at most five seconds; if loadImage is still blocked, the thread stays alive
        // and the assertion fails.
        load.join(5000);
        assertFalse(load.isAlive());
    }

    @Test
    public void menuOpensAtThePlayingChannelAndPlaysWhatIsClicked() throws Exception {
        MainActivity activity = launch(playlist(GROUP2));
        // The on-screen menu button and the Back key open and close the menu, and closing it this
        // way shows no exit dialog.
        activity.findViewById(R.id.showMenu).performClick();
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.menuLayout.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        press(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        // Enter opens the menu at the playing channel: group 2 and row 0 (b1) are selected, with
        // the right list focused.
        assertEquals(2, activity.leftAdapter.selectedPosition);
        assertEquals(0, activity.playAdapter.selectedPosition);
        assertEquals(0, activity.rightListView.getSelectedItemPosition());
        assertTrue(activity.rightListView.hasFocus());

        // Clicking group 1 swaps the right list to its channels without playing any of them.
        activity.leftListView.performItemClick(null, 1, 1);
        assertEquals("CCTV1", ((Bean.AllpindaoBean.PlaylistBean) activity.rightListView.getAdapter().getItem(0)).getName());
        activity.rightListView.performItemClick(null, 0, 0);
        settle(activity);
        assertEquals(stream("a1"), activity.videoView.path);
        activity.rightListView.performItemClick(null, 0, 0);
        Thread.sleep(200);
        // Clicking the channel that is already playing sends no second lookup.
        assertEquals(1, backend.requests("/live/a1").size());

        // Up and down move in the list, not between channels, while the menu is open.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Each press checks that b1 was looked up only once, at launch.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        Thread.sleep(200);
        assertEquals(1, backend.requests("/live/a1").size());
        assertEquals(1, backend.requests("/live/b1").size());
    }

    @Test
    public void channelUpAndDownWrapInThePlayingGroup() throws Exception {
        MainActivity activity = launch(playlist(GROUP2));
        // Up from row 0 wraps to the last row, b3 ("东方"), and the status shows its name followed
        // by "正在加载中" while the stream loads.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        settle(activity);
        assertEquals(stream("b3"), activity.videoView.path);
        assertEquals("东方正在加载中", status(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        settle(activity);
        assertEquals(stream("b1"), activity.videoView.path);
        // Down from the last row wraps back to row 0.
        assertEquals(0, activity.playingIndex);

        // A lookup that a later press replaced is dropped, though it answers last.
        backend.replies.remove("/live/b3");
        // The b3 redirect now waits 500 ms before sending its headers. Up starts that lookup and
        // Down starts b1's, which answers first; after 800 ms both have answered, and the player
        // must still hold b1.
        backend.reply("/live/b3", new MockResponse().setResponseCode(302).setHeader("Location", stream("b3")).setHeadersDelay(500, TimeUnit.MILLISECONDS));
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Thread.sleep(800);
        settle(activity);
        assertEquals(stream("b1"), activity.videoView.path);
    }

    @Test
    public void favouritesAreAddedAndRemovedThroughTheBackend() throws Exception {
        // One reply per addfav request, in order: the first long press gets 200, the Right key
        // 300, the third request 500 and the removal 200.
        backend.json("/addfav", "{\"code\":200}", "{\"code\":300}", "{\"code\":500}", "{\"code\":200}");
        MainActivity activity = launch(playlist(GROUP2));
        press(activity, KeyEvent.KEYCODE_ENTER);

        longPress(activity, 1);
        // method 1 adds and method 0 removes. favurl is the Base64 of the channel's /live/
        // address, not of the stream.
        assertEquals(Map.of("k", "KEY1", "uid", "7", "favurl", base64(LIVE + "b2"), "method", "1"), backend.requests("/addfav").get(0));
        List<Bean.AllpindaoBean.PlaylistBean> favourites = activity.channels.get(0).getPlaylist();
        assertEquals(1, favourites.size());
        assertEquals("浙江", favourites.get(0).getName());
        // The test expects the copy in the favourites group to carry fav 2 and the row in its own
        // group fav 1 with a star.
        assertEquals(2, favourites.get(0).getFav());
        assertEquals(1, activity.displayedPlaylist.get(1).getFav());
        assertEquals("★", ((TextView) activity.rightListView.getChildAt(1).findViewById(R.id.channelRowFav)).getText().toString());

        // Already a favourite here: nothing is sent.
        longPress(activity, 1);
        // The count stays at 1 because a second long press on the same row sends nothing.
        assertEquals(1, backend.requests("/addfav").size());
        assertEquals("您已收藏", ShadowToast.getTextOfLatestToast());

        // The right key on the channel list favourites its selected row; 300 and other codes change nothing.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right sends row 0, b1, the selected row. The 300 reply gives the "您已收藏" toast and leaves
        // the lists unchanged.
        assertEquals(base64(LIVE + "b1"), backend.requests("/addfav").get(1).get("favurl"));
        assertEquals("您已收藏", ShadowToast.getTextOfLatestToast());
        // The 500 reply gives "收藏失败", and no favourite is added or starred.
        longPress(activity, 2);
        assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, favourites.size());
        assertEquals(0, activity.displayedPlaylist.get(0).getFav() + activity.displayedPlaylist.get(2).getFav());

        // In the favourites group a long press removes the row.
        activity.leftListView.performItemClick(null, 0, 0);
        // Row 0 of the favourites group is b2, so the removal posts b2's address with method 0 and
        // empties the list.
        longPress(activity, 0);
        assertEquals(Map.of("k", "KEY1", "uid", "7", "favurl", base64(LIVE + "b2"), "method", "0"), backend.requests("/addfav").get(3));
        assertEquals(0, favourites.size());

        // -1 stands for no selected row: a toast is shown and the request count stays at 4.
        activity.toggleFavorite(-1);
        assertEquals("请选中频道", ShadowToast.getTextOfLatestToast());
        assertEquals(4, backend.requests("/addfav").size());
    }

    @Test
    public void removingThePlayingFavouriteKeepsItsIndexInTheList() throws Exception {
        backend.json("/addfav", "{\"code\":200}");
        // The favourites group starts with CCTV1 and 湖南. Row 1 plays b1 from that group, the long
        // press removes it, and the player error that follows must end on a1, the only channel
        // left.
        MainActivity activity = launch(playlist(GROUP2).replace("\"playlist\":[]", "\"playlist\":[" + channel("CCTV1", "a1") + "," + channel("湖南", "b1") + "]"));
        press(activity, KeyEvent.KEYCODE_ENTER);
        activity.leftListView.performItemClick(null, 0, 0);
        activity.rightListView.performItemClick(null, 1, 1);
        settle(activity);
        longPress(activity, 1);
        activity.videoView.errorListener.onError(-1);
        settle(activity);
        assertEquals(stream("a1"), activity.videoView.path);
    }

    @Test
    public void playerEventsAreReportedWithTheResolvedAddress() throws Exception {
        MainActivity activity = launch(playlist(channel("湖南", "b1") + "," + channel("无信号", "none")));
        // After a failed redirect there is no address to report.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down moves from b1 to "none", whose lookup fails.
        settle(activity);
        activity.videoView.errorListener.onError(-1);
        settle(activity);
        // After the failed lookup there is no resolved address, so the error sends no report.
        assertTrue(reports().isEmpty());

        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        settle(activity);
        // Counts b1 lookups so far, so the reconnect's own lookup can be told apart.
        int fetches = backend.requests("/live/b1").size();
        // Seven 200 infos report nothing. The eighth reports m=1 with the Base64 of the stream
        // address, and a fresh lookup of b1 follows.
        for (int i = 0; i < 7; i++) {
            activity.videoView.infoListener.onInfo(200, 0);
        }
        assertTrue(reports().isEmpty());
        activity.videoView.infoListener.onInfo(200, 0);
        assertEquals(Map.of("urlPath", base64(stream("b1")), "m", "1", "uid", "7"), reports().get(0));
        settle(activity);
        assertEquals(fetches + 1, backend.requests("/live/b1").size());

        // Once rendering has started, reconnects report nothing.
        activity.videoView.infoListener.onInfo(3, 0);
        // After info 3, another eight 200 infos leave the report count at 1.
        for (int i = 0; i < 8; i++) {
            activity.videoView.infoListener.onInfo(200, 0);
        }
        assertEquals(1, reports().size());

        // A single 701 reports nothing; the second one reports m=2.
        activity.videoView.infoListener.onInfo(701, 0);
        assertEquals(1, reports().size());
        activity.videoView.infoListener.onInfo(701, 0);
        assertEquals("2", reports().get(1).get("m"));
        settle(activity);

        // The reported m is the bitrate divided by 1024: 2097152 / 1024 = 2048. As with 701, it
        // takes the second 20001 to send it.
        activity.videoView.videoBitrate = 2097152;
        activity.videoView.infoListener.onInfo(20001, 0);
        activity.videoView.infoListener.onInfo(20001, 0);
        assertEquals(3, reports().size());
        assertEquals("2048", reports().get(2).get("m"));

        // A player error reports m=1 at once.
        activity.videoView.errorListener.onError(-1);
        assertEquals("1", reports().get(3).get("m"));
    }

    @Test
    public void backHomeAndScreenBroadcasts() throws Exception {
        MainActivity activity = launch(playlist(GROUP2));
        // Screen off pauses the player, screen on resumes it, and a close-system-dialogs broadcast
        // with reason "homekey" finishes the activity.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paused", activity.videoView.state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("playing", activity.videoView.state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        MainActivity home = launch(playlist(GROUP2));
        // The Home key finishes the activity and leaves the player stopped.
        press(home, KeyEvent.KEYCODE_HOME);
        assertTrue(home.isFinishing());
        assertEquals("stopped", home.videoView.state);

        MainActivity back = launch(playlist(GROUP2));
        // Back with the menu closed shows a confirmation dialog instead of finishing; the positive
        // button then finishes the activity.
        press(back, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(back.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isFinishing());
    }
}
