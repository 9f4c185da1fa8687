/*
 * A test HTTP server. dispatch parses each request body as a URL-encoded form, records it under
 * the request path, and answers from the replies queued for that path by reply or json, or with
 * 404 when none are queued. start must run before the app sends anything. Tests read the recorded
 * forms through requests, and use await to run the main looper until work that the app posts back
 * from its worker threads has landed.
 */
package com.example.beikelive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The backend for the tests: a MockWebServer on app_domain's port that answers each path with the
 * replies queued for it (the last one repeats) and records every request's form by path.
 */
public class Backend extends Dispatcher {

    public MockWebServer server = new MockWebServer();
    public Map<String, LinkedList<MockResponse>> replies = new HashMap<>();
    /**
     * One decoded form per request, added in the order the requests arrive.
     */
    public Map<String, List<Map<String, String>>> forms = new HashMap<>();

    public Backend start() throws Exception {
        server.setDispatcher(this);
        // The port is fixed because the app and the tests' JSON build their addresses on port
        // 18686.
        server.start(18686);
        return this;
    }

    public Backend reply(String path, MockResponse... responses) {
        replies.computeIfAbsent(path, p -> new LinkedList<>()).addAll(List.of(responses));
        return this;
    }

    public Backend json(String path, String... bodies) {
        for (String body : bodies) {
            reply(path, new MockResponse().setBody(body));
        }
        return this;
    }

    public List<Map<String, String>> requests(String path) {
        return forms.getOrDefault(path, new ArrayList<>());
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        // Pairs without '=' are dropped, keys are kept undecoded, and a repeated key keeps its
        // last value.
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        forms.computeIfAbsent(request.getPath(), p -> new ArrayList<>()).add(form);
        LinkedList<MockResponse> queue = replies.get(request.getPath());
        if (queue == null) {
            return new MockResponse().setResponseCode(404);
        }
        // With three replies queued, the first two are served once each and the third then repeats
        // for every later request, so a test can script a sequence that ends in a steady state.
        return queue.size() > 1 ? queue.removeFirst() : queue.getFirst();
    }

    // Runs the main looper until the condition holds, as the app's worker threads post back to it.
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Stops after 100 rounds of 50 ms, about five seconds, without failing, so callers assert
        // the condition themselves afterward.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A 4x4 RGB image with its pixels left at zero, encoded as PNG, so the app's image loading
     * receives real decodable bytes.
     */
    public static byte[] png() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
