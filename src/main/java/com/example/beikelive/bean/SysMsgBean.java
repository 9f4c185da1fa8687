/*
 * Holds the signup reply parsed in StartActivity. Code 201 sends the app to url, while code 200
 * makes uid, k and ip the parameters of the playlist request, and k is also passed on to
 * MainActivity.
 */
package com.example.beikelive.bean;

public class SysMsgBean {
    public int code;
    public String msg;
    public String url;
    public String ipTable;
    public String ip;
    public String k;
    /**
     * Sent to the playlist request as text via String.valueOf, so an absent key sends "0".
     */
    public int uid;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIptable(String ipTable) {
        this.ipTable = ipTable;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public String getIptable() {
        return ipTable;
    }

    public String getIp() {
        return ip;
    }

    public String getK() {
        return k;
    }

    public int getUid() {
        return uid;
    }
}
