/*
 * Calls OkHttp3Utils directly against the test server. Cases cover GET and POST with params, a
 * multipart POST carrying a file, an image fetch, an unknown path and an unreachable host. cb()
 * clears both slots of got and returns a callback that records the code and body there. await
 * polls until the code slot is filled, so each request needs a fresh cb() before its await.
 */
package com.valnenix.wx_education;

import android.os.Looper;

import com.valnenix.wx_education.url_Interface.Url_Interface;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NetworkTest extends AppTestBase {

    /**
     * Slot 0 holds the status code passed to either callback. Slot 1 holds the parsed body from
     * onSuccess, and stays null otherwise.
     */
    private final Object[] got = new Object[2];

    private OkHttp3Utils.NetCallback cb() {
        got[0] = got[1] = null;
        return new OkHttp3Utils.NetCallback() {
            public void onSuccess(int code, JSONObject content) {
                // Checks that results are delivered on the main looper.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                got[1] = content;
                // The code is written last because await keys on slot 0, so the body is already in
                // place when await returns.
                got[0] = code;
            }

            public void onFailure(int code, String msg) {
                // A failure sets only the code, leaving the body null.
                got[0] = code;
            }
        };
    }

    private JSONObject await() {
        waitFor(() -> got[0] != null);
        return (JSONObject) got[1];
    }

    /**
     * Pairs keys with values. Null values are kept in the map, so the utility's own handling of
     * them is what gets tested.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Refusals and non-JSON bodies reach onSuccess, null params are left out, form and multipart posts arrive; user 2 keeps a valid icon. */
    @Test
    public void callsAndTheirAnswers() throws Exception {
        OkHttp3Utils http = OkHttp3Utils.getmInstance(RuntimeEnvironment.getApplication());
        // A wrong password still arrives through onSuccess with HTTP 200. The refusal is in the
        // body as code 101 with message 密码错误.
        http.doGet(Url_Interface.LOGIN, map("mobile", "13800000000", "password", "x"), cb());
        JSONObject c = await();
        assertEquals(200, got[0]);
        assertEquals(101, c.getInt("code"));
        assertEquals("密码错误", c.getString("msg"));
        // A null parameter is left out of the request, so the server reports it as missing, both
        // for GET and for POST.
        http.doGet(Url_Interface.LOGIN, map("mobile", "13800000000", "password", null), cb());
        assertEquals("缺少参数password", await().getString("msg"));
        http.doPost(Url_Interface.LOGIN, map("mobile", "13800000000", "password", null), cb());
        assertEquals("缺少参数password", await().getString("msg"));
        http.doPost(Url_Interface.LOGIN, map("mobile", "13800000000", "password", "123456"), cb());
        assertEquals("张同学", await().getJSONObject("results").getString("userName"));
        // Writes the decoded inline bytes to a temporary .png file. The file goes under part name
        // Img0 next to userId 2, with the null age left out. The returned icon name begins with
        // u2_.
        File img = File.createTempFile("head", ".png");
        Files.write(img.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        http.doPost(Url_Interface.START + "system/editGeren", Collections.singletonMap("Img0", img.getPath()),
                map("userId", "2", "age", null), cb());
        String icon = await().getJSONObject("results").getString("icon");
        assertTrue(icon.startsWith("u2_"));
        // A non-JSON body, the image itself, still reaches onSuccess with code 200 but a null
        // body.
        http.doGet(Url_Interface.IMG + icon, map(), cb());
        assertNull(await());
        assertEquals(200, got[0]);
        // An unknown path gives 404 both as the HTTP code and in the JSON body's code.
        http.doGet(Url_Interface.START + "system/none", map(), cb());
        assertEquals(404, await().getInt("code"));
        assertEquals(404, got[0]);
        // Port 1 on loopback refuses the connection, so onFailure reports -1 and the body stays
        // null.
        http.doGet("http://127.0.0.1:1/", map(), cb());
        await();
        assertEquals(-1, got[0]);
    }
}
