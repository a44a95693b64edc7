/*
 * Robolectric tests for the account screens, run against the test API server that AppTestBase
 * starts. Static helpers open activities with string extras, post straight to the API through
 * OkHttp3Utils, fill in and click views, and wait on toasts and texts with waitFor, which idles
 * the main looper where every network answer is delivered. Tests that change user 2 on the server
 * put the seeded values back in finally blocks through direct API calls, so each test can assume
 * the same starting data.
 */
package com.valnenix.wx_education;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.*;

import com.google.gson.Gson;
import com.valnenix.wx_education.bean.User;
import com.valnenix.wx_education.bean.UserData;
import com.valnenix.wx_education.ui.my.*;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.regex.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {
    /**
     * Puts user 2 into UserData the way a login would; screens that read the current user need it,
     * and ChangeTextActivity finishes at once without it.
     */
    static void logIn2() {
        UserData.getInstance().sUser = new Gson().fromJson("{\"userId\":\"2\",\"userCode\":\"教书育人\"}", User.class);
    }

    static <T extends Activity> T open(Class<T> c, String... kv) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        // kv alternates extra names and values, so an odd count throws
        // ArrayIndexOutOfBoundsException; setup() takes the activity through create, start and
        // resume.
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    // The API stand-in's answer, through the app's client.
    static JSONObject call(String path, String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put(kv[k], kv[k + 1]);
        // A one-slot array lets the callback store the answer where this method can read it.
        JSONObject[] r = {null};
        // onFailure is ignored and a non-JSON body arrives as null, so in either case waitFor
        // below runs out its tries and fails the test.
        OkHttp3Utils.getmInstance(null).doPost("http://app.example/JYZiXunService/system/" + path, m, new OkHttp3Utils.NetCallback() {
            public void onSuccess(int code, JSONObject content) { r[0] = content; }
            public void onFailure(int code, String msg) { }
        });
        waitFor(() -> r[0] != null);
        return r[0];
    }

    static JSONObject user2() throws Exception {
        return call("ObtainXinxi", "userId", "2").getJSONObject("results");
    }

    static void set(Activity a, Object... kv) {
        // kv alternates Integer view ids and String texts; any other types fail the casts.
        for (int k = 0; k < kv.length; k += 2) ((TextView) a.findViewById((Integer) kv[k])).setText((String) kv[k + 1]);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void save(Activity a, String toast) {
        click(a, R.id.save);
        toast(toast);
    }

    static void toast(String s) {
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the shadow toast keeps a later toast() call from matching this one again.
        ShadowToast.reset();
    }

    static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // Each text is followed by '|', so two fields reading a and b give a|b|.
        for (int id : ids) b.append(text(a, id)).append('|');
        return b.toString();
    }

    static Intent next(Activity a, Class<?> c) {
        // Takes the intent out of Robolectric's queue, so each started activity is checked once.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static void permit(Activity a, int result) {
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // Robolectric records the permission request as an activity started for result; the result
        // intent carries one grant code for the single WRITE_EXTERNAL_STORAGE request.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent(i).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    static void qq(Activity a, String toast, String word, int icon) {
        click(a, R.id.bind_qq);
        toast(toast);
        waitFor(() -> word.equals(text(a, R.id.bind_qq)));
        assertEquals(icon, shadowOf(((ImageView) a.findViewById(R.id.img_qq)).getDrawable()).getCreatedFromResId());
    }

    static void pwd(Activity a, String... s) {
        set(a, R.id.old_et, s[0], R.id.new_et, s[1], R.id.edit_et, s[2]);
        // s holds the old, new and confirm passwords, then the toast expected after save.
        save(a, s[3]);
    }

    // Sends a code; the stand-in's log is the SMS.
    static String sms(Activity a) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The server prints the code to standard output, so output is redirected while the code is
        // requested and put back in finally, even if the toast never comes.
        System.setOut(new PrintStream(b, true, "UTF-8"));
        try {
            click(a, R.id.code_tv);
            toast("发送成功");
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("验证码 (\\d+)").matcher(b.toString("UTF-8"));
        assertTrue(m.find());
        return m.group(1);
    }

    static void later() {
        // Moves the main looper clock ahead 60 seconds so the resend countdown runs out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    static String typed(Activity a, String s) {
        EditText e = a.findViewById(R.id.content);
        // Clearing and then appending sends the whole text as one insertion through the screen's
        // limits; the result is the kept text and the remaining count, joined by |.
        e.setText("");
        e.append(s);
        return e.getText() + "|" + text(a, R.id.count);
    }

    // User info from MyFragment: shown, other screens, sex, permission, picker, save.
    @Test
    public void userInfo() throws Exception {
        logIn2();
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = mc.get();
        click(m, R.id.my);
        waitFor(() -> "李老师".equals(text(m, R.id.nickName)));
        click(m, R.id.change_ll);
        // Robolectric does not start the next activity by itself, so it is built from the intent
        // MainActivity queued.
        ChangeUserInfoActivity a = Robolectric.buildActivity(ChangeUserInfoActivity.class, next(m, ChangeUserInfoActivity.class)).setup().get();
        waitFor(() -> "李老师".equals(text(a, R.id.name_et)));
        // Lets this screen's remaining requests answer before its fields are compared.
        drainNetwork();
        assertEquals("13900000000|女|32|上海市浦东新区|点击绑定|", texts(a, R.id.tel_et, R.id.sex_et, R.id.age_et, R.id.address_et, R.id.bind_qq));
        click(a, R.id.pwd_et);
        assertEquals("2", next(a, ChangePwdActivity.class).getStringExtra("userId"));
        click(a, R.id.tel_xg);
        assertEquals("13900000000", next(a, ChangeTelActivity.class).getStringExtra("mobile"));
        click(a, R.id.sex_et);
        // Item 1 of the sex dialog is 男, which is stored later as sex 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("男", text(a, R.id.sex_et));
        click(a, R.id.change_tv);
        // A refused permission shows the denial toast and no picker; the second click is granted
        // and opens ACTION_GET_CONTENT.
        permit(a, PackageManager.PERMISSION_DENIED);
        toast(a.getString(R.string.permission_request_denied));
        click(a, R.id.change_tv);
        permit(a, PackageManager.PERMISSION_GRANTED);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File f = new File(a.getCacheDir(), "p.png");
        Files.write(f.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The file above comes back as the picked image, and the head image must now hold its
        // 1-pixel-wide bitmap.
        assertEquals(1, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.head_img)).getDrawable()).getBitmap().getWidth());
        set(a, R.id.name_et, "王老师", R.id.age_et, "40", R.id.address_et, "杭州");
        click(a, R.id.save);
        waitFor(a::isFinishing);
        try {
            JSONObject u = user2();
            assertEquals("王老师|40|杭州|1|u2_", u.get("userName") + "|" + u.get("age") + "|" + u.get("address") + "|" + u.get("sex") + "|" + u.getString("icon").substring(0, 3));
            // Pausing and resuming MainActivity makes it show the saved nickname and address.
            mc.pause().resume();
            waitFor(() -> "王老师|杭州|".equals(texts(m, R.id.nickName, R.id.address)));
        } finally {
            // Restores the seeded profile even when an assertion above failed.
            call("editGeren", "userId", "2", "userName", "李老师", "age", "32", "address", "上海市浦东新区", "sex", "0");
        }
    }

    // QQ: binds the sign-in's uid, then unbinds; msg, icon and word follow.
    @Test
    public void qqBinding() throws Exception {
        ChangeUserInfoActivity a = open(ChangeUserInfoActivity.class, "userId", "2");
        waitFor(() -> !text(a, R.id.name_et).isEmpty());
        qq(a, "绑定成功", "解除绑定", R.mipmap.qq_img);
        // Binding stores a 32-character uid for user 2, and unbinding clears it to an empty
        // string.
        assertEquals(32, user2().getString("qqUid").length());
        qq(a, "解绑成功", "点击绑定", R.mipmap.qq_off);
        assertEquals("", user2().getString("qqUid"));
    }

    // Password: a wrong old one is refused; the right one changes it.
    @Test
    public void password() throws Exception {
        ChangePwdActivity a = open(ChangePwdActivity.class, "userId", "2");
        pwd(a, "000000", "abcdef", "abcdef", "原密码错误");
        assertFalse(a.isFinishing());
        try {
            pwd(a, "654321", "abcdef", "abcdef", "修改成功");
            assertTrue(a.isFinishing());
            // Logging in with the new password must return code 100.
            assertEquals(100, call("loginYZ.do", "mobile", "13900000000", "password", "abcdef").getInt("code"));
        } finally {
            // Sets the password back, passing the new one as oldPwd.
            call("editPwd", "userId", "2", "oldPwd", "abcdef", "pwd", "654321");
        }
    }

    // ChangePwd's checks: each empty field, then a confirm that differs.
    @Test
    public void passwordChecks() {
        ChangePwdActivity a = open(ChangePwdActivity.class, "userId", "2");
        // Each call empties or changes one field; a lone space counts as an empty old password.
        pwd(a, " ", "a", "a", "请输入原密码");
        pwd(a, "1", "", "a", "请输入新密码");
        pwd(a, "1", "a", "", "请确认新密码");
        pwd(a, "1", "a", "b", "两次输入的新密码不相同");
    }

    // Phone: code_tv needs a phone, sends and counts down; save changes the phone.
    @Test
    public void phone() throws Exception {
        ChangeTelActivity a = open(ChangeTelActivity.class, "userId", "2", "mobile", "13900000000");
        assertEquals("原手机: 13900000000", text(a, R.id.old_tel));
        click(a, R.id.code_tv);
        toast("请输入手机号");
        set(a, R.id.tel_et, "13900000002");
        set(a, R.id.code_et, sms(a));
        // Right after sending, the label counts down, for example 59秒后重发.
        assertTrue(text(a, R.id.code_tv).matches("5\\d秒后重发"));
        later();
        assertEquals("重新验证", text(a, R.id.code_tv));
        set(a, R.id.new_et, "654321");
        try {
            save(a, "修改成功");
            assertTrue(a.isFinishing());
            assertEquals("13900000002", user2().getString("mobile"));
        } finally {
            // These two calls switch user 2 back to the original number using code 1.
            call("TestGetCode.do", "phoneNumber", "13900000000", "code", "1");
            call("editTel", "userId", "2", "pwd", "654321", "mobile", "13900000000", "code", "1");
        }
    }

    // ChangeTel's save checks: phone, a code sent to that phone, password.
    @Test
    public void phoneChecks() throws Exception {
        ChangeTelActivity a = open(ChangeTelActivity.class, "userId", "2", "mobile", "13900000000");
        save(a, "请输入手机号");
        set(a, R.id.tel_et, "13900000003", R.id.code_et, "123456");
        // No code was ever sent to this number, so any code is rejected.
        save(a, "验证码不正确");
        set(a, R.id.code_et, sms(a));
        later();
        set(a, R.id.tel_et, "13900000004");
        // A code is good only for the number it was sent to.
        save(a, "验证码不正确");
        set(a, R.id.tel_et, "13900000003");
        save(a, "请输入密码");
        set(a, R.id.new_et, "000000");
        save(a, "密码错误");
        set(a, R.id.tel_et, "13900000005", R.id.code_et, "123456");
        // Saving before the send answers: the code error is asserted without waiting, and the
        // send's own toast follows.
        click(a, R.id.code_tv);
        click(a, R.id.save);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        toast("发送成功");
        save(a, "验证码不正确");
    }

    // Signature: unchanged just finishes; a changed one is saved (修改成功).
    @Test
    public void signature() throws Exception {
        assertTrue(open(ChangeTextActivity.class).isFinishing());
        logIn2();
        ChangeTextActivity a = open(ChangeTextActivity.class);
        // The seeded signature is 4 Chinese characters, which leaves 11 of 15.
        assertEquals("教书育人|11|", texts(a, R.id.content, R.id.count));
        // Saving an unchanged signature finishes the screen without a toast.
        click(a, R.id.save);
        assertTrue(a.isFinishing());
        ChangeTextActivity b = open(ChangeTextActivity.class);
        ((EditText) b.findViewById(R.id.content)).append("!");
        save(b, "修改成功");
        assertTrue(b.isFinishing());
        assertEquals("教书育人!", user2().getString("userCode"));
    }

    // Signature length: ASCII counts half (rounded), stops at 15, count shows what is left.
    @Test
    public void signatureLength() {
        logIn2();
        ChangeTextActivity a = open(ChangeTextActivity.class);
        // Two ASCII letters count as 1 and leave 14; three count 1.5, rounded to 2, which leaves
        // 13.
        assertEquals("ab|14", typed(a, "ab"));
        assertEquals("abc|13", typed(a, "abc"));
        // 31 letters are cut to 30, the 15-unit limit.
        assertEquals("a".repeat(30) + "|0", typed(a, "a".repeat(31)));
        assertEquals("字".repeat(15) + "|0", typed(a, "字".repeat(16)));
        // 14 characters plus ab fill the 15 units, so c is dropped.
        assertEquals("字".repeat(14) + "ab|0", typed(a, "字".repeat(14) + "abc"));
    }
}
