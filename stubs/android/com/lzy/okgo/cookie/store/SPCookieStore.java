// Stand-in for OkGo SPCookieStore, written from this app's calls.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies per host, in memory and in SharedPreferences (one entry per cookie,
 * key "host|name@domain/path", value the cookie in Set-Cookie form), so they survive a restart.
 */
public class SPCookieStore {

    private static final String COOKIE_PREFS = "okgo_cookie";

    private final SharedPreferences prefs;
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            int sep = key.indexOf('|');
            if (sep <= 0 || !(entry.getValue() instanceof String)) continue;
            String host = key.substring(0, sep);
            HttpUrl url = HttpUrl.parse("http://" + host + "/");
            Cookie cookie = url == null ? null : Cookie.parse(url, (String) entry.getValue());
            if (cookie != null) hostCookies(host).put(key.substring(sep + 1), cookie);
        }
    }

    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /** Stores the cookies a response from url set; an expired one removes the stored cookie. */
    public synchronized void saveCookie(HttpUrl url, List<Cookie> list) {
        String host = url.host();
        Map<String, Cookie> map = hostCookies(host);
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : list) {
            String name = cookie.name() + "@" + cookie.domain() + cookie.path();
            if (isExpired(cookie)) {
                map.remove(name);
                editor.remove(host + "|" + name);
            } else {
                map.put(name, cookie);
                editor.putString(host + "|" + name, cookie.toString());
            }
        }
        editor.apply();
    }

    /** The live cookies stored for url's host that apply to url. */
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> map = cookies.get(url.host());
        if (map == null) return result;
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<Map.Entry<String, Cookie>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> entry = it.next();
            if (isExpired(entry.getValue())) {
                it.remove();
                editor.remove(url.host() + "|" + entry.getKey());
            } else if (entry.getValue().matches(url)) {
                result.add(entry.getValue());
            }
        }
        editor.apply();
        return result;
    }
}
