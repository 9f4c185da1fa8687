/*
 * Builds form parameters for two favorite-related server endpoints, sends them through ApiClient
 * and reads the reply. Both methods Base64-encode the URL argument and append a path to the
 * app_domain string resource, so the context given to the constructor must be set before either
 * method is called.
 */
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

    /**
     * Returns the code field parsed from the JSON reply of the addfav endpoint; k, uid and method
     * are sent unchanged as strings.
     */
    public int addFavorite(String k,int uid,String favurl,int method){
        Resources res = context.getResources();
        // getBytes uses the platform default charset for the URL text.
        String encodedUrl = Base64.encodeToString(favurl.getBytes(),Base64.DEFAULT);
        params = new HashMap<>();
        params.put("k",k);
        params.put("uid",String.valueOf(uid));
        params.put("favurl",encodedUrl);
        params.put("method",String.valueOf(method));
        String requestUrl = res.getString(R.string.app_domain) + "addfav";
        String reply = apiClient.request(requestUrl,params);

        SysMsgBean sysMsgBean = jsonParser.fromJson(reply,SysMsgBean.class);
        return sysMsgBean.getCode();
    }

    public Map<String, String> statusParams;
    /**
     * Sends the status change and only logs the raw reply; nothing is returned to the caller.
     */
    public void setFavStatus(String urlpath,int m,int uid){

        Resources res = context.getResources();
        String encodedUrl = Base64.encodeToString(urlpath.getBytes(),Base64.DEFAULT);
        statusParams = new HashMap<>();
        statusParams.put("urlPath",encodedUrl);
        statusParams.put("m", String.valueOf(m));
        statusParams.put("uid",String.valueOf(uid));
        String requestUrl = res.getString(R.string.app_domain) + "addfav/setstatus";

        String reply = apiClient.request(requestUrl,statusParams);
        Log.e("string",reply);
    }

}
