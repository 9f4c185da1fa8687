/*
 * Plays live channels from a JSON channel list passed in the "playlist" extra, which applyData
 * parses into liveBean; the list then fills a group menu on the left and a channel menu on the
 * right, and the first channel of group 2 starts playing. Every channel change goes through
 * fetchAndPlay, which reads the channel URL's redirect Location on a worker thread and posts it to
 * messageHandler, which calls startPlayback on the UI thread. The player callbacks from
 * initPlayerListeners report status through reportPlayStatus and fetch the same channel again when
 * loading stalls or fails. playingPlaylist, playingIndex and groupIndex pick the playing channel,
 * while displayedPlaylist and currentGroup track what the menu shows. Keys and list clicks open
 * and close the menu, step through channels, and add or remove favorites.
 */
package com.example.beikelive;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.beikelive.bean.Bean;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import unnamed.ChannelAdapter;
import unnamed.PlaylistAdapter;

public class MainActivity extends AppCompatActivity {


    public ListView leftListView, rightListView;
    public PlaylistAdapter playAdapter;
    public TextView deviceIdView, siteMsgView;
    public LinearLayout menuLayout, loadingLayout;
    public PLVideoView videoView;
    public ImageView adImageView;
    public String playlistExtra;
    public List<Bean.AllpindaoBean> channels = new ArrayList<>();
    public ChannelAdapter leftAdapter;
    /**
     * Group whose channels the right list shows; it starts at 2 to match the group applyData first
     * displays.
     */
    public int currentGroup = 2;
    public Bean liveBean;
    public int userId;
    public String sessionKey, currentUrl, redirectUrl;
    /**
     * displayedPlaylist is the list in the right menu and playingPlaylist the list playingIndex
     * points into; they can differ while the user browses another group.
     */
    public List<Bean.AllpindaoBean.PlaylistBean> displayedPlaylist = new ArrayList<>();
    public List<Bean.AllpindaoBean.PlaylistBean> playingPlaylist = new ArrayList<>();
    /**
     * groupIndex is the group of the playing channel; retryCount, playingState, bitrateReported
     * and stallCount are per-fetch counters that fetchAndPlay resets to 0, and fetchCount numbers
     * each fetch.
     */
    public int playingIndex = 0, groupIndex = 2, retryCount, playingState, bitrateReported, stallCount, fetchCount;

    @Override
    public void onBackPressed() {
        // Confirms before leaving; on confirm the receiver is unregistered before finish(), so
        // onDestroy sees isFinishing() and does not unregister it a second time.
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("确认退出吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 停止播放并退出
                        if (videoView != null) {
                            videoView.stopPlayback();
                        }
                        unregisterReceiver(screenReceiver);
                        finish();
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消退出，不做处理
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Intent intent = getIntent();


        playlistExtra = intent.getStringExtra("playlist");


        menuLayout = findViewById(R.id.ll_playmenu);
        loadingLayout = findViewById(R.id.loading);
        siteMsgView = findViewById(R.id.siteMsg);

        deviceIdView = findViewById(R.id.deviceId);
        adImageView = findViewById(R.id.imgAd);

        leftListView = findViewById(R.id.lv_left);
        rightListView = findViewById(R.id.lv_right);
        TextView showMenu = findViewById(R.id.showMenu);


        // applyData must run after the views are found, because it writes to siteMsgView,
        // deviceIdView and the lists, and before liveBean.getUid() is read on the next lines,
        // because it assigns liveBean.
        applyData(playlistExtra);
        sessionKey = intent.getStringExtra("k");
        userId = liveBean.getUid();
        // 注册Android屏幕状态
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);//Home button
        registerReceiver(screenReceiver, filter);


        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Browsing a group only swaps the right list's contents; playback and
                // playingPlaylist stay unchanged until a channel is clicked.
                displayedPlaylist = liveBean.getAllpindao().get(position).getPlaylist();
                playAdapter = new PlaylistAdapter(MainActivity.this, displayedPlaylist);
                rightListView.setAdapter(playAdapter);
                leftAdapter.setSelectedPosition(position);
                playAdapter.notifyDataSetChanged();
                // Clears the right list's highlight, since the new group's list has no selected
                // channel yet.
                playAdapter.setSelectedPosition(-1);
                currentGroup = position;

            }
        });


        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playAdapter.setSelectedPosition(position);
                // The playing list becomes the browsed group's list, so later up and down steps
                // and the player callbacks index into this group.
                playingPlaylist = liveBean.getAllpindao().get(currentGroup).getPlaylist();
                Log.e("url", displayedPlaylist.get(position).getUrl());
                // Compares against the still-unchanged playingIndex and groupIndex, so clicking
                // the channel that is already playing does not restart it; for example, channel 3
                // of group 2 while it plays does nothing.
                if (playingIndex != position || groupIndex != currentGroup) {
                    fetchAndPlay(displayedPlaylist.get(position).getUrl());
                    showChannelStatus(position, 1);
                    playingIndex = position;
                    groupIndex = currentGroup;
                }
            }
        });

        rightListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click listener does not also
                // start the channel.
                toggleFavorite(position);
                return true;
            }
        });


        showMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the menu first reloads the playing group into the right list, so
                // showMenu's selection of playingIndex points at the playing channel.
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    menuLayout.setVisibility(View.GONE);
                } else {
                    loadGroup();
                    showMenu();
                }
            }
        });
    }


    /**
     * 退出activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null)
            videoView.stopPlayback();
        // Back and Home unregister the receiver before they finish; any other destroy releases it here.
        if (!isFinishing())
            unregisterReceiver(screenReceiver);
    }

    /**
     * 初始化播放器监听
     */
    public final void initPlayerListeners() {
        // Called by each startPlayback, so the listeners always act on the current videoView;
        // every callback reads the channel from playingPlaylist at playingIndex.
        videoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                Log.e("prepare", String.valueOf(preparedTime));
            }
        });
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // Info code 200 counts toward the retry limit, and code 3 sets playingState, which
                // stays 3 until the next fetchAndPlay clears it.
                if (what == 200) {
                    retryCount++;
                }
                if (what == 3) {
                    playingState = 3;
                }
                // Until playingState reaches 3, each info event shows the loading text; once eight
                // code-200 events have come, the status is reported as 1 and the same channel is
                // fetched again, which resets retryCount to 0 and starts the count over.
                if (retryCount < 8 && playingState != 3) {
                    showChannelStatus(playingIndex, 1);
                } else if (retryCount >= 8 && playingState != 3) {
                    reportPlayStatus(1);
                    Log.e("加载片到8", "cuowu8");
                    fetchAndPlay(playingPlaylist.get(playingIndex).getUrl());
                }
                // Buffering start, or code 1, counts as a stall; the second stall since the last
                // fetch reports status 2 and fetches the channel again.
                if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_START || what == 1) {
                    showChannelStatus(playingIndex, 1);
                    stallCount++;
                    if (stallCount > 1) {
                        reportPlayStatus(2);
                        fetchAndPlay(playingPlaylist.get(playingIndex).getUrl());
                    }
                }
                if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_END) {
                    hideLoading();
                }
                // The bitrate is reported only once per fetch, divided by 1024; for example,
                // 2097152 is reported as 2048.
                if (what == 20001) {
                    if (bitrateReported == 0) {
                        bitrateReported = 1;
                        reportPlayStatus((int) (videoView.getVideoBitrate() / 1024));
                    }
                }

            }
        });

        videoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                // On any player error the status is reported as 1 and the playing channel is
                // fetched again from its original URL.
                reportPlayStatus(1);
                Log.e("bofangcuowu", "cuowu22");
                fetchAndPlay(playingPlaylist.get(playingIndex).getUrl());
                showChannelStatus(playingIndex, 1);
                return false;
            }
        });
    }


    /**
     * show menu
     */
    public final void showMenu() {
        // Brings the menu back to the playing channel: groupIndex is selected on the left and
        // playingIndex on the right, and currentGroup is reset so that right-list clicks read from
        // the playing group.
        rightListView.smoothScrollToPosition(playingIndex);
        leftAdapter.setSelectedPosition(groupIndex);
        playAdapter.setSelectedPosition(playingIndex);
        rightListView.setFocusable(true);
        rightListView.requestFocus();
        rightListView.setSelection(playingIndex);
        currentGroup = groupIndex;
        menuLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 加载分类
     */
    public final void loadGroup() {
        // Uses groupIndex, the playing channel's group, rather than currentGroup, so reopening the
        // menu discards whatever group was last browsed.
        displayedPlaylist = liveBean.getAllpindao().get(groupIndex).getPlaylist();
        playAdapter = new PlaylistAdapter(MainActivity.this, displayedPlaylist);
        rightListView.setAdapter(playAdapter);
        playAdapter.notifyDataSetChanged();
    }

    /**
     * 屏幕及Home键广播
     */
    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public String SYSTEM_REASON = "reason";
        public String SYSTEM_HOME_KEY = "homekey";
        // Home button键值

        @Override
        public void onReceive(Context context, Intent intent) {
            // Home, seen as a close-system-dialogs broadcast with reason "homekey", stops playback
            // and finishes, unregistering first as onBackPressed does; screen off pauses the
            // player and screen on starts it again.
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            // 监听Home键
            {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 按Home键停止播放并退出
                    if (videoView != null) {
                        videoView.stopPlayback();
                    }
                    unregisterReceiver(screenReceiver);
                    finish();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON))
            // 亮屏后恢复播放
            {
                if (videoView != null)
                    videoView.start();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF))
                if (videoView != null)
                    videoView.pause();
        }
    };


    /**
     * 键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Keys not consumed below fall through to super.onKeyDown, so Back with the menu hidden
        // reaches onBackPressed's exit dialog.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:   // 点击home键
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                unregisterReceiver(screenReceiver);
                finish();
                Log.e("keylog", "－－－－－房子－－－－－");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (rightListView.findFocus() != null) {
                    // getSelectedItemPosition can be negative when no row is selected, and
                    // toggleFavorite answers that case with a toast.
                    toggleFavorite(rightListView.getSelectedItemPosition());
                    return true;
                } else {
                    Log.e("keylog", "－－－－－向右－－－－－");
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.e("keylog", "－－－－－向左－－－－－");
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:      // 确定键
                // Enter and the D-pad centre always reopen the menu on the playing channel, even
                // when it is already visible.
                loadGroup();
                showMenu();
                Log.e("keylog", "－－－－－确定－－－－－");
                break;
            case KeyEvent.KEYCODE_BACK:    // 键值为4
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    menuLayout.setVisibility(View.GONE);
                    return true;
                } else {

                    Log.e("keylog", "－－－－－返回－－－－－");
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                Log.e("keylog", "－－－－－菜单－－－－－");
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Up and down switch channels only while the menu is hidden; while it is visible they are
        // consumed here, and the list handles navigation itself.
        if (event.getAction() != KeyEvent.ACTION_UP)
            return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    return true;
                } else {

                    // Steps back with wraparound within the playing group; with 5 channels,
                    // pressing up at index 0 moves to index 4.
                    if (playingIndex > 0) {
                        playingIndex--;
                    } else {
                        playingIndex = playingPlaylist.size() - 1;
                    }
                    showChannelStatus(playingIndex, 1);
                    fetchAndPlay(playingPlaylist.get(playingIndex).getUrl());
                    Log.e("keylog", "－－－－－向上－－－－－");


                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    return true;
                } else {

                    // Steps forward with wraparound; with 5 channels, pressing down at index 4
                    // moves to index 0. groupIndex stays unchanged because stepping never leaves
                    // the playing group.
                    if (playingIndex < playingPlaylist.size() - 1) {
                        playingIndex++;
                    } else {
                        playingIndex = 0;
                    }
                    showChannelStatus(playingIndex, 1);
                    fetchAndPlay(playingPlaylist.get(playingIndex).getUrl());
                    Log.e("keylog", "－－－－－向下－－－－－");
                }
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * 隐藏加载效果
     */
    public final void hideLoading() {
        // Only this method hides the loading layout, and showChannelStatus makes it visible again
        // on every call.
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 处理跳转地址解析结果
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the latest fetchAndPlay's lookup is used; one that a later fetch replaced is dropped.
            if (msg.arg1 != fetchCount)
                return;

            // A resolved address starts playback and becomes currentUrl, which reportPlayStatus
            // sends; a failure shows the failure text, which also stops playback, and clears
            // currentUrl, so reports are skipped until a later lookup succeeds.
            if (msg.obj.toString() != "failed") {


                startPlayback(msg.obj.toString());
                currentUrl = msg.obj.toString();
            } else {
                Log.e("111", "shibaishibai");
                showChannelStatus(playingIndex, 0);
                currentUrl = null;
            }


        }
    };

    /**
     * 显示频道状态
     */
    public final void showChannelStatus(int pos, int status) {
        // pos must be an index into playingPlaylist, because the channel name is read from there.
        // Status 1 shows the loading text, 0 shows the failure text and stops playback, and 2
        // shows the list-loading text.
        TextView channelNameView = findViewById(R.id.channelName);
        if (status == 1)
            channelNameView.setText(playingPlaylist.get(pos).getName() + "正在加载中");
        if (status == 0) {
            channelNameView.setText(playingPlaylist.get(pos).getName() + "播放失败请更换频道");

            if (videoView != null) {
                videoView.stopPlayback();
            }

        }
        if (status == 2)
            channelNameView.setText("播放列表正在加载中");
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 解析视频地址后播放
     */
    public final void fetchAndPlay(final String url) {

        // Stopping the old stream and zeroing the per-fetch counters makes the retry and stall
        // limits in the info listener count from zero for the new address.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        retryCount = 0;
        playingState = 0;
        bitrateReported = 0;

        stallCount = 0;
        // The lookup runs on a worker thread because HttpURLConnection may not be used on the main
        // thread; the result returns through messageHandler so that playback starts on the UI
        // thread, tagged with this fetch's number.
        final int fetch = ++fetchCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //视频跳转后地址
                String redirectUrl = resolveRedirect(url);
                // messageHandler reads only arg1 and obj; what just marks whether the lookup
                // succeeded (1 for failure, 2 for success).
                Message msg = new Message();
                msg.arg1 = fetch;
                if (redirectUrl == null) {
                    msg.what = 1;
                    msg.obj = "failed";
                } else {
                    msg.what = 2;
                    msg.obj = redirectUrl;
                }
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 视频跳转后地址
     */
    public final String resolveRedirect(String path) {

        // Redirects are not followed, so the Location header of the first response is returned,
        // read with two-second connect and read timeouts; a response without that header, or an
        // IOException, yields null, which fetchAndPlay turns into "failed".
        Log.e("path", path);
        String location = null;
        HttpURLConnection conn;
        URL url;
        try {
            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(2 * 1000);
            conn.setReadTimeout(2 * 1000);
            location = conn.getHeaderField("Location");
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("reurl", "is=" + location);
        return location;

    }

    /**
     * videoView is looked up here on first use, so until the first lookup succeeds the null checks
     * elsewhere skip stopPlayback and the other player calls.
     */
    public final void startPlayback(String url) {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        videoView = findViewById(R.id.VideoView);
        showChannelStatus(playingIndex, 1);
        // 设置视频参数
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 2000);
        options.setInteger("open-retry-times", 2);
        options.setInteger("live-streaming", 1);
        options.setInteger("cache-buffer-duration", 6000);
        options.setInteger("max-cache-buffer-duration", 8000);
        videoView.setAVOptions(options);

        videoView.setDisplayAspectRatio(3);
        // The listeners are attached before setVideoPath and start, so events from opening the new
        // stream reach them.
        initPlayerListeners();

        videoView.setVideoPath(url);
        videoView.start();
    }

    // 收藏或取消收藏当前频道
    public final void toggleFavorite(int pos) {
        // A negative position means no row is selected, so only a prompt is shown.
        if (pos < 0) {
            Toast.makeText(MainActivity.this, "请选中频道", Toast.LENGTH_SHORT).show();// select channels
            return;
        }
        int size = displayedPlaylist.size();
        final String url = displayedPlaylist.get(pos).getUrl();
        final String name = displayedPlaylist.get(pos).getName();
        AddFav addFav = new AddFav(MainActivity.this);
        int method = 1;
        // Group 0 is the favorites group. There, a long press removes the channel with method 0;
        // elsewhere it adds it with method 1.
        if (currentGroup == 0) {
            method = 0;
        }
        int isFav;
        if (size > 0)
            isFav = displayedPlaylist.get(pos).getFav();
        else isFav = 0;
        // Channels already flagged with fav 1 are not sent again; favorites added below get fav 2,
        // so they pass this check when removed from group 0.
        if (isFav == 1) {
            Toast.makeText(MainActivity.this, "您已收藏", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pos >= 0 && currentGroup == 0) {// 在收藏分类中取消收藏
            // The removal's return code is not checked; the row is removed from the local list
            // either way.
            addFav.addFavorite(sessionKey, userId, url, method);
            // Removing the last favorite empties the right list, so focus moves to the top of the
            // group list.
            if (size == 1) {
                leftListView.setFocusable(true);
                leftListView.requestFocus();
                leftListView.setSelection(0);
            }
            displayedPlaylist.remove(pos);
            // When this is also the playing list, playingIndex keeps to its channel, or moves to the
            // one before when that channel is removed, so that it stays inside the list.
            if (displayedPlaylist == playingPlaylist && pos <= playingIndex && playingIndex > 0)
                playingIndex--;
            playAdapter.notifyDataSetChanged();
            Toast.makeText(MainActivity.this, "您已取消收藏", Toast.LENGTH_SHORT).show();
        }
        if (pos >= 0 && currentGroup != 0) {// favorite
            int code = addFav.addFavorite(sessionKey, userId, url, method);
            if (code == 200) {
                Bean.AllpindaoBean.PlaylistBean item = new Bean.AllpindaoBean.PlaylistBean();
                item.setName(name);
                item.setUrl(url);
                item.setFav(2);
                // channels is the same list that liveBean.getAllpindao() returns, so the new item
                // also appears when group 0 is later shown; the source row is flagged 1 so that a
                // repeat press gets the "already saved" toast.
                channels.get(0).getPlaylist().add(item);
                displayedPlaylist.get(pos).setFav(1);
                Toast.makeText(MainActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
            } else if (code == 300) {
                Toast.makeText(MainActivity.this, "您已收藏", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
            }
            // Only a visible row is redrawn, by passing its existing child view back through
            // getView; for example, with rows 10 to 20 visible, position 12 is child 2.
            int firstVisible = rightListView.getFirstVisiblePosition();
            int lastVisible = rightListView.getLastVisiblePosition();
            if (pos >= firstVisible && pos <= lastVisible) {
                View view = rightListView.getChildAt(pos - firstVisible);
                playAdapter.getView(pos, view, rightListView);
            }
        }
    }

    // 上报当前播放地址的状态
    public final void reportPlayStatus(int eid) {
        // Nothing is reported until a lookup has succeeded. eid is 1 for errors and retry
        // exhaustion, 2 for repeated stalls, or the bitrate divided by 1024.
        if (currentUrl == null) {
            return;
        }
        AddFav addFav = new AddFav(MainActivity.this);
        addFav.setFavStatus(currentUrl, eid, liveBean.getUid());
    }

    public void applyData(String json) {
        // The UI is filled only when the parsed code is 200; any other code leaves the menus empty
        // and starts no playback.
        liveBean = new Gson().fromJson(json, Bean.class);

        if (liveBean.getCode() == 200) {
            // Each "nn" in the site message becomes a line break.
            siteMsgView.setText(liveBean.getSiteMsg().toString().replace("nn", "\n"));
            deviceIdView.setText("设备号：" + liveBean.getDeviceId());
            GetImg getImg = new GetImg(MainActivity.this);
            // loadImage waits for the reply, so it runs on a worker thread; the image is set on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If loadImage returns null, the ad image is left unchanged.
                    Bitmap bitmap = getImg.loadImage(liveBean.getImgAd());
                    if (bitmap != null)
                        runOnUiThread(() -> adImageView.setImageBitmap(bitmap));
                }
            }).start();

            hideLoading();
            channels = liveBean.getAllpindao();
            // Group 2 is shown and played first, with playingIndex 0, matching the initial
            // currentGroup and groupIndex of 2.
            displayedPlaylist = liveBean.getAllpindao().get(2).getPlaylist();
            playingPlaylist = displayedPlaylist;
            leftAdapter = new ChannelAdapter(MainActivity.this, channels);
            leftListView.setAdapter(leftAdapter);
            playAdapter = new PlaylistAdapter(MainActivity.this, displayedPlaylist);
            rightListView.setAdapter(playAdapter);
            // fetchAndPlay leads to startPlayback, which shows the loading layout again right
            // after hideLoading hid it.
            fetchAndPlay(displayedPlaylist.get(0).getUrl());//play
        }
    }
}
