package com.example.beikelive;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.example.beikelive.bean.SysMsgBean;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import unnamed.ApiClient;

public class AddFav extends AppCompatActivity {
    public Context context;
    public ApiClient apiClient = new ApiClient();
    public Gson jsonParser = new Gson();
    public Map<String, String> params;

    public AddFav(Context context){
        this.context = context;
    }

    public int addFavorite(String k,int uid,String favurl,int method){
        Resources res = context.getResources();
        String url = new String(favurl);
        // Base64.DEFAULT wraps long output and ends it with a newline, so the sent value is not a
        // single bare line.
        String url_64 = Base64.encodeToString(url.getBytes(),Base64.DEFAULT);
        // A new map on each call, so keys from an earlier request are never carried over.
        params = new HashMap<>();
        params.put("k",k);
        params.put("uid",String.valueOf(uid));
        params.put("favurl",url_64);
        params.put("method",String.valueOf(method));
        // The path is appended directly, so the domain string supplies any separating slash.
        String strurl = res.getString(R.string.app_domain) + "addfav";
        String string = apiClient.request(strurl,params);

        SysMsgBean sysMsgBean = jsonParser.fromJson(string,SysMsgBean.class);
        // Returns the server's code from the parsed reply.
        return sysMsgBean.getCode();
    }

    public Map<String, String> statusParams;
    public void setFavStatus(String urlpath,int m,int uid){

        Resources res = context.getResources();
        String url = new String(urlpath);
        // Encoded the same way as in addFavorite, with line breaks included.
        String url_64 = Base64.encodeToString(url.getBytes(),Base64.DEFAULT);
        statusParams = new HashMap<>();
        statusParams.put("urlPath",url_64);
        statusParams.put("m", String.valueOf(m));
        statusParams.put("uid",String.valueOf(uid));
        // Same base domain as addFavorite, with the status path.
        String strurl = res.getString(R.string.app_domain) + "addfav/setstatus";

        String string = apiClient.request(strurl,statusParams);
        // The reply is only logged and never parsed.
        Log.e("string",string);
    }

}
