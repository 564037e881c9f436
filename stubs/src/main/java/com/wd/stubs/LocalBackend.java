// Stand-in for the ad and attribution backend: a small local HTTP server (JDK com.sun.net.httpserver)
// on a free loopback port. Ads API under /api/ (lists from backend/campaigns.json, media files it
// makes itself, jumps, reports answering {"code":0}) and the attribution API. Every request is kept
// in `log` and printed as one line.
package com.wd.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalBackend {
    /** One line per request: "METHOD PATH?QUERY BODY". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private static final List<String> REPORTS = Arrays.asList("log", "device/register", "reward_video/collect",
            "reward_video/report/impression", "reward_video/report/bid", "reward_video/dislike",
            "interstitial/report/impression", "interstitial/report/bid", "interstitial/dislike",
            "ad_worth", "send_verify");
    /** A few bytes standing for an MP4 (an ftyp box); it never really plays under Robolectric. */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final HttpServer server;
    private final Map<String, String> settings = new HashMap<>();
    private final JSONArray cashApplies = new JSONArray();

    private LocalBackend(HttpServer server) {
        this.server = server;
    }

    public static LocalBackend start() {
        try {
            LocalBackend backend = new LocalBackend(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
            backend.server.createContext("/", backend::handle);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String line = ex.getRequestMethod() + " " + path + (query != null ? "?" + query : "") + " " + body;
        log.add(line);
        System.out.println("LocalBackend: " + line);
        try {
            if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
            } else if (path.startsWith("/api/")) {
                Map<String, String> params = form(query);
                params.putAll(form(body));
                JSONObject answer = api(path.substring(5), params);
                send(ex, answer == null ? 404 : 200, "application/json",
                        (answer == null ? new JSONObject().put("code", 404) : answer).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String name, Map<String, String> p) throws Exception {
        JSONObject ok = new JSONObject().put("code", 0);
        switch (name) {
            case "reward_video/list":
                return campaigns(1);
            case "interstitial/list":
                return campaigns(2);
            case "app_store/jump":
            case "interstitial/jump":
                return ok.put("data", "market://details?id=" + bundleOf(p.get("sub_task_id")));
            case "login":
                return ok.put("data", new JSONObject().put("af_id", p.get("af_id")).put("new_user", 1));
            case "configuration":
                return ok.put("data", new JSONObject().put("key", p.get("key")).put("value", "1"));
            case "cash_types":
                return ok.put("data", new JSONArray().put(new JSONObject().put("type", "paypal").put("amounts", new JSONArray("[1,5,10]"))));
            case "cash_apply":
                synchronized (cashApplies) {
                    cashApplies.put(new JSONObject(p));
                }
                return ok;
            case "cash_apply_list":
                synchronized (cashApplies) {
                    return ok.put("data", new JSONArray(cashApplies.toString()));
                }
            case "save_setting":
                synchronized (settings) {
                    settings.put(p.get("af_id"), p.get("content"));
                }
                return ok;
            case "get_setting":
                synchronized (settings) {
                    return ok.put("data", settings.containsKey(p.get("af_id")) ? settings.get(p.get("af_id")) : "");
                }
            default:
                return REPORTS.contains(name) ? ok : null;
        }
    }

    /** The list response for campaigns of one type (1 rewarded, 2 interstitial), "{base}" made url(). */
    private JSONObject campaigns(int type) throws Exception {
        JSONArray all = new JSONArray(resource().replace("{base}", url())), list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("type") == type) {
                list.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("code", 0).put("country_code", "US").put("age", false).put("load_timeout", 30)
                .put("data", new JSONObject().put("list", list).put("cache_ttl", 3600).put("reward_amount", 10));
    }

    private String bundleOf(String subTaskId) throws Exception {
        JSONArray all = new JSONArray(resource());
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("sub_task_id").equals(subTaskId)) {
                return all.getJSONObject(i).optString("bundle_id");
            }
        }
        return "";
    }

    private static String resource() throws IOException {
        try (InputStream in = LocalBackend.class.getResourceAsStream("/backend/campaigns.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** NAME.mp4: the placeholder video; NAME.png: one solid colour made from the name. */
    private void media(HttpExchange ex, String name) throws IOException {
        if (name.endsWith(".mp4")) {
            send(ex, 200, "video/mp4", VIDEO);
        } else if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(name.contains("icon") ? 64 : 320, name.contains("icon") ? 64 : 180, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(name.hashCode() & 0xFFFFFF).getRGB();
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
