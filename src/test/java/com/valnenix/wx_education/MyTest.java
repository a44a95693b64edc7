/*
 * Covers login and the my area: LoginActivity, MainActivity's my tab, the user page entries, and
 * the collection, comment, message and system-message lists. The state shared across steps is the
 * UserData singleton and the userId entry in SharedPreferences. Login writes it, startup reads it
 * and logout clears it. Helpers open activities with key/value extras, read rows and items from
 * list adapters, and tap rows so popups can be fetched from the application shadow.
 */
package com.valnenix.wx_education;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.valnenix.wx_education.bean.MyMesBean;
import com.valnenix.wx_education.bean.UserData;
import com.valnenix.wx_education.fragment.MyFragment;
import com.valnenix.wx_education.ui.home.CommentActivity;
import com.valnenix.wx_education.ui.home.DetailActivity;
import com.valnenix.wx_education.ui.login.LoginActivity;
import com.valnenix.wx_education.ui.my.*;
import com.valnenix.wx_education.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyTest extends AppTestBase {

    /**
     * Extras alternate key and value, so open(X, "userId", "1") puts one extra. An odd count
     * throws at extras[k + 1].
     */
    static <T extends Activity> T open(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Polls only the latest toast, so a matching toast replaced by a later one is never seen.
     */
    static void toast(String t) {
        waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void set(Activity a, int id, String t) {
        ((EditText) a.findViewById(id)).setText(t);
    }

    static Object item(ListView l, int row) {
        return l.getAdapter().getItem(row);
    }

    /**
     * Inflates the row view at position r.
     */
    static View row(ListView l, int r) {
        return l.getAdapter().getView(r, null, l);
    }

    static void tap(ListView l, int r) {
        // Passes the inflated row view, with position and id both equal to r.
        l.performItemClick(row(l, r), r, r);
    }

    /**
     * Clicks the my tab and idles the main looper so any fragment switch commits. Returns whether
     * content_frame now holds MyFragment.
     */
    static boolean showsMy(MainActivity m) {
        m.findViewById(R.id.my).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return m.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyFragment;
    }

    static void login(LoginActivity a, String tel, String pwd) {
        set(a, R.id.mobile, tel);
        set(a, R.id.password, pwd);
        a.findViewById(R.id.login).performClick();
    }

    // The "my" tab asks for a login; the right password keeps the user and the tab then shows MyFragment.
    @Test
    public void login() {
        MainActivity m = open(MainActivity.class);
        assertFalse(showsMy(m));
        // Feeds the intent that the my tab started into a new LoginActivity.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, next(m, LoginActivity.class)).setup().get();
        login(a, "13800000000", "123456");
        // A successful login finishes with RESULT_OK. It stores user 1 both in the singleton and
        // in preferences, after which the my tab opens.
        waitFor(a::isFinishing);
        assertEquals("1", UserData.getInstance().sUser.getUserId());
        assertEquals("1", SharedPreferencesUtils.getString(a, "userId", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(showsMy(m));
    }

    // Empty fields and a refused password toast and keep the screen open.
    @Test
    public void loginRefusals() {
        LoginActivity a = open(LoginActivity.class);
        // The empty-field toasts are checked at once, without waiting. The refused password is
        // only known after a server reply, so that toast is waited for.
        login(a, "", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login(a, "13800000000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login(a, "13800000000", "000000");
        toast("密码错误");
        assertFalse(a.isFinishing());
        assertNull(UserData.getInstance().sUser);
    }

    // A saved userId logs the user in at start, so the "my" tab opens at once.
    @Test
    public void staysLoggedIn() {
        // The preference is stored before MainActivity starts, and the user appears in the
        // singleton only once loaded, hence the wait.
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userId", "1");
        MainActivity m = open(MainActivity.class);
        waitFor(() -> UserData.getInstance().sUser != null);
        assertEquals("张同学", UserData.getInstance().sUser.getUserName());
        assertTrue(showsMy(m));
        // No LoginActivity was started at any point.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    // The page shows the user; each entry opens its screen; logout forgets the user.
    @Test
    public void myPage() {
        logIn();
        MainActivity m = open(MainActivity.class);
        assertTrue(showsMy(m));
        android.widget.ImageView head = m.findViewById(R.id.head_img);
        waitFor(() -> "张同学".equals(text(m, R.id.nickName)) && head.getDrawable() instanceof GlideDrawable);
        assertEquals("北京市海淀区", text(m, R.id.address));
        // Each pair maps an entry view to the activity it must open with userId 1.
        Object[][] entries = {{R.id.change_ll, ChangeUserInfoActivity.class}, {R.id.mycollec, MyCollectionActivity.class},
                {R.id.certification, MyCommentActivity.class}, {R.id.collection, MyMessageActivity.class},
                {R.id.sys_collection, SysMessageActivity.class}};
        for (Object[] e : entries) {
            m.findViewById((Integer) e[0]).performClick();
            assertEquals("1", next(m, (Class<?>) e[1]).getStringExtra("userId"));
        }
        // set opens ChangeTextActivity, and its extras are not checked.
        m.findViewById(R.id.set).performClick();
        next(m, ChangeTextActivity.class);
        // The userId is stored again before logout. Reading it back with a null default then gives
        // "", so logout leaves an empty string in the entry.
        SharedPreferencesUtils.put(m, "userId", "1");
        m.findViewById(R.id.logout).performClick();
        assertNull(UserData.getInstance().sUser);
        assertEquals("", SharedPreferencesUtils.getString(m, "userId", null));
        next(m, LoginActivity.class);
        // With no user, the edit entry opens LoginActivity.
        m.findViewById(R.id.change_ll).performClick();
        next(m, LoginActivity.class);
    }

    // Collections and comments list the user's items, load the next page at the end, and open the article.
    @Test
    public void collectionsAndComments() {
        checkList(open(MyCollectionActivity.class, "userId", "1"), R.id.my_lv);
        checkList(open(MyCommentActivity.class, "userId", "1"), R.id.mycomment_lv);
    }

    /**
     * Shared check for the two paged lists. ShadowToast.reset drops earlier toasts so toast() can
     * only match the new 无更多数据. An unchanged row count shows no page was added, and row 1 opens
     * DetailActivity with an informationId.
     */
    static void checkList(Activity a, int id) {
        ListView l = a.findViewById(id);
        waitFor(() -> rows(l) > 0);
        failsCleanly(a, l);
        int n = rows(l);
        ShadowToast.reset();
        scrollToEnd(l);
        toast("无更多数据");
        assertEquals(n, rows(l));
        tap(l, 1);
        assertNotNull(next(a, DetailActivity.class).getStringExtra("informationId"));
    }

    // A reply message opens the popup: reply sends a reply to that comment, the others open the comments and the article.
    @Test
    public void myMessages() {
        logIn();
        MyMessageActivity a = open(MyMessageActivity.class, "userId", "1");
        ListView l = a.findViewById(R.id.mes_lv);
        waitFor(() -> rows(l) > 0);
        failsCleanly(a, l);
        int r = rows(l);
        while (!"4".equals(((MyMesBean.ResultsBean) item(l, r)).getMessageId())) r--;
        MyMesBean.ResultsBean b = (MyMesBean.ResultsBean) item(l, r);
        assertNotNull(findByText(row(l, r), "说得对！"));
        // The popup's back button shows the say_ll reply bar with a hint naming the message's
        // sender. After 回复成功 the bar hides again.
        popup(l, r, R.id.back);
        assertEquals(View.VISIBLE, a.findViewById(R.id.say_ll).getVisibility());
        assertEquals("回复: " + b.getUserName(), ((EditText) a.findViewById(R.id.et)).getHint().toString());
        set(a, R.id.et, "谢谢回复");
        a.findViewById(R.id.add).performClick();
        toast("回复成功");
        assertEquals(View.GONE, a.findViewById(R.id.say_ll).getVisibility());
        // In this popup, copy opens CommentActivity for the message's article with userId 1, and
        // del opens DetailActivity for it.
        popup(l, r, R.id.copy);
        Intent i = next(a, CommentActivity.class);
        assertEquals(b.getInformationId(), i.getStringExtra("informationId"));
        assertEquals("1", i.getStringExtra("userId"));
        popup(l, r, R.id.del);
        assertEquals(b.getInformationId(), next(a, DetailActivity.class).getStringExtra("informationId"));
        // User 2's message list then shows the reply as its first item.
        ListView l2 = open(MyMessageActivity.class, "userId", "2").findViewById(R.id.mes_lv);
        waitFor(() -> rows(l2) > 0 && "谢谢回复".equals(((MyMesBean.ResultsBean) item(l2, 1)).getContent()));
    }

    static void popup(ListView l, int row, int id) {
        // Taps the row, fetches the popup it opened from the application shadow, presses one of
        // its buttons and checks that the popup closed.
        tap(l, row);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        p.getContentView().findViewById(id).performClick();
        assertFalse(p.isShowing());
    }

    // System messages list the three seeds; a tap opens the message's content.
    @Test
    public void sysMessages() {
        SysMessageActivity a = open(SysMessageActivity.class, "userId", "1");
        ListView l = a.findViewById(R.id.sys_lv);
        // Three seeded system messages. Row 1 is 新功能上线 with messageId 3.
        waitFor(() -> rows(l) == 3);
        failsCleanly(a, l);
        assertNotNull(findByText(row(l, 1), "新功能上线"));
        tap(l, 1);
        Intent i = next(a, SysDetailActivity.class);
        assertEquals("1", i.getStringExtra("userId"));
        assertEquals("3", i.getStringExtra("messageId"));
        // Builds SysDetailActivity from the started intent and waits for the message body in
        // R.id.content.
        SysDetailActivity d = Robolectric.buildActivity(SysDetailActivity.class, i).setup().get();
        waitFor(() -> "现在可以收藏喜欢的资讯了。".equals(text(d, R.id.content)));
    }
}
