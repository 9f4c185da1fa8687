package unnamed;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP helper: posts the params as a form and returns the reply's body.
 */
public class ApiClient {

    public OkHttpClient client = new OkHttpClient();
    public String body;

    public String request(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // Some callers run on the main thread, so the call is enqueued and waited for, as GetImg does.
        CountDownLatch latch = new CountDownLatch(1);
        // Cleared before each call so that a failed call returns null, not the previous call's
        // reply.
        body = null;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    body = response.body().string();
                } finally {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failure leaves body null, so request returns null on any network error.
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupted wait returns body as it stands, possibly null, and keeps the thread's
            // interrupt flag set.
            Thread.currentThread().interrupt();
        }
        return body;
    }
}
