package com.example.beikelive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.example.beikelive.bean.Bean;
import com.example.beikelive.bean.SysMsgBean;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppVersion;
import unnamed.DeviceIdProvider;
import unnamed.ApiClient;
import unnamed.RedirectHandler;

/**
 * Splash screen. It signs the device up, requests the playlist and then hands that playlist to
 * MainActivity.
 */
public class StartActivity extends Activity {

    public TextView statusText, macText;
    public String domain, signupUrl, deviceId;
    public Map<String, String> signupParams, playlistParams;
    public int versionCode;
    public String versionName;
    public ApiClient httpClient = new ApiClient();


    // 处理 signup 请求返回的响应；
    public final void handleSignupResponse(String json) {
        // One parser is reused for both the signup reply and the playlist reply. Codes other than
        // 200 and 201 only show the server message, and the screen stays here, as it does with no
        // reply at all. This runs on onCreate's worker thread, so the status line is set on the UI
        // thread.
        Gson parser = new Gson();
        SysMsgBean sysMsg = parser.fromJson(json, SysMsgBean.class);
        if (sysMsg == null) {
            runOnUiThread(() -> statusText.setText("网络连接失败"));
            return;
        }

        // 将返回的网络信息显示在状态条上；
        runOnUiThread(() -> statusText.setText(sysMsg.getMsg()));
        // 返回 201 时，重定向网址；
        if (sysMsg.getCode() == 201) {
            // Code 201 means the server supplied a redirect URL. No playlist request is made on
            // this branch.
            RedirectHandler redirectHandler = new RedirectHandler(this);
            redirectHandler.redirect(sysMsg.getUrl());
        }
        else {
            // 请求执行成功，获取播放列表；
            if (sysMsg.getCode() == 200) {
                runOnUiThread(() -> statusText.setText("获取播放列表..."));

                // 用户提交给服务器的请求参数（signup 时得到的参数）；
                playlistParams = new HashMap<String, String>();
                // The playlist request is built only from signup reply values. uid is an int, so
                // it is turned into a string for the parameter map.
                playlistParams.put("uid", String.valueOf(sysMsg.getUid()));
                playlistParams.put("k", sysMsg.getK());
                playlistParams.put("ip", sysMsg.getIp());

                // 向服务器提交请求；
                String playlist = httpClient.request(getString(R.string.app_domain), playlistParams);
                // 将得到的响应转换成封装类型的对象；
                Bean bean = parser.fromJson(playlist, Bean.class);
                if (bean == null) {
                    runOnUiThread(() -> statusText.setText("网络连接失败"));
                    return;
                }

                // 要展示的状态文字；
                runOnUiThread(() -> statusText.setText(bean.getMsg()));

                // Only code 200 moves on to MainActivity. Any other code leaves the playlist
                // message on the status line.
                if (bean.getCode() == 200) {
                    // 新建一个线程，延时后跳转到主页面；
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // The 3000 ms sleep keeps the status text visible before the screen
                            // switches.
                            try {
                                // 启动页面停留的时间；
                                sleep(3000);

                                // 准备活动的跳转；
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                                // 向启动的活动传递数据；
                                intent.putExtra("playlist", playlist);
                                // MainActivity gets both the raw playlist JSON and the k value
                                // from the signup reply.
                                intent.putExtra("k", sysMsg.getK());
                                Log.e("playlist", playlist);

                                // 开始执行活动的跳转；
                                startActivity(intent);
                                // This screen finishes right after MainActivity starts, so it is
                                // not left on the back stack.
                                finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                }
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        statusText = findViewById(R.id.tx_input);
        macText = findViewById(R.id.tx_mac);

        domain = getString(R.string.app_domain);
        // Colons are stripped from the MAC address, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        // This same string is sent to the server as k.
        deviceId = DeviceIdProvider.getMacAddress().replace(":", "");
        // The path is appended with no separator, so app_domain has to end with "/".
        signupUrl = domain + "signup";  // 要访问的地址；

        versionCode = AppVersion.getVersionCode();
        versionName = AppVersion.getVersionName();

        Log.e("版本", String.valueOf(versionCode));
        macText.setText("设备号: " + deviceId + "\n版本号：V" + versionName);

        signupParams = new HashMap<String, String>();
        // 用户提交给服务器的请求参数；
        signupParams.put("k", deviceId);
        // The server receives the version number, not the display name.
        signupParams.put("v", String.valueOf(versionCode));
        statusText.setText("登入中...");
        // The requests run on a worker thread, so that the splash screen is drawn and keeps
        // responding while they wait.
        new Thread() {
            @Override
            public void run() {
                // The response is handled only after request returns it.
                String response = httpClient.request(signupUrl, signupParams);
                Log.e("123", String.valueOf(response));

                // 处理 signup 请求返回的响应；
                handleSignupResponse(response);
            }
        }.start();
    }

}
