/*
 * Holds the playlist reply that StartActivity parses with Gson after a successful signup: a status
 * code and message, some site fields, and allpindao, a list of channel groups each holding named
 * playlist entries. Gson fills the public fields straight from the JSON keys of the same names, so
 * parsing does not go through the setters, and a key absent from the reply leaves its field at
 * null or 0.
 */
package com.example.beikelive.bean;

import java.util.List;

// 播放列表的所有信息；
public class Bean {
    /**
     * StartActivity moves on to MainActivity only when this is 200; any other value leaves the
     * splash screen showing msg.
     */
    public int code;
    public int uid;
    public String msg;
    public String siteMsg;
    public String deviceId;
    public String imgAd;
    public List<AllpindaoBean> allpindao;

    // 每一组播放列表包含的信息；
    public static class AllpindaoBean {
        public String group;
        /**
         * Entries of one group, in the order the server lists them.
         */
        public List<PlaylistBean> playlist;

        // 每一个播放源包含的信息；
        public static class PlaylistBean {
            public String name, url;
            /**
             * Kept as an int, so a JSON number fits here; a missing key reads as 0.
             */
            public int fav;

            public void setName(String name) {
                this.name = name;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setFav(int fav) {
                this.fav = fav;
            }

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }

            public int getFav() {
                return fav;
            }
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public void setPlaylist(List<PlaylistBean> playlist) {
            this.playlist = playlist;
        }

        public String getGroup() {
            return group;
        }

        public List<PlaylistBean> getPlaylist() {
            return playlist;
        }
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSiteMsg(String siteMsg) {
        this.siteMsg = siteMsg;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImgAd(String imgAd) {
        this.imgAd = imgAd;
    }

    public void setAllpindao(List<AllpindaoBean> allpindao) {
        this.allpindao = allpindao;
    }

    public int getCode() {
        return code;
    }

    public int getUid() {
        return uid;
    }

    public String getMsg() {
        return msg;
    }

    public String getSiteMsg() {
        return siteMsg;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getImgAd() {
        return imgAd;
    }

    public List<AllpindaoBean> getAllpindao() {
        return allpindao;
    }
}
