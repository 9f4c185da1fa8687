/*
 * Downloads an image over HTTP with OkHttp and returns it as a Bitmap, blocking the calling thread
 * until the request finishes. The call is enqueued asynchronously, the callback writes the decoded
 * result into the shared bitmap field, and a one-count latch makes loadImage wait for that write
 * before reading it.
 */
package com.example.beikelive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetImg extends AppCompatActivity {

    /**
     * Not cleared between calls, so a failed request returns whatever an earlier call left here.
     */
    public Bitmap bitmap = null;

    public GetImg(Context context){

    }

    public Bitmap loadImage(String url){
        CountDownLatch latch = new CountDownLatch(1);
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.url(url);
        httpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call httpCall, Response httpResponse) throws IOException {
                try {
                    //获取图片的byte[]数据流
                    byte[] buf = httpResponse.body().bytes();
                    Log.e("jieguo","chengg");
                    //byte[]转换bitmap
                    bitmap = BitmapFactory.decodeByteArray(buf,0,buf.length);
                } finally {
                    // Released in finally so that a failed body read still wakes the waiting
                    // caller.
                    latch.countDown();
                }
            }
            @Override
            public void onFailure(Call httpCall, IOException e) {
                Log.e("jieguo","shibai");
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return bitmap;
    }

}
