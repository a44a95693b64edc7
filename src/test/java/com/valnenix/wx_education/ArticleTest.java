/*
 * Drives the search, article detail and comment screens through Robolectric. Each activity is
 * started with one string extra, views are clicked by id, and the test checks the next started
 * activity, list rows, toasts and the comment popup. The helpers build on AppTestBase's waitFor,
 * rows and findByText, polling until the asynchronously loaded lists meet a condition. The current
 * user lives in the UserData singleton and is set by logIn or teacher(). The tests switch it
 * mid-flow to check which actions each user is offered.
 */
package com.valnenix.wx_education;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valnenix.wx_education.bean.User;
import com.valnenix.wx_education.bean.UserData;
import com.valnenix.wx_education.ui.home.CommentActivity;
import com.valnenix.wx_education.ui.home.DetailActivity;
import com.valnenix.wx_education.ui.home.SearchActivity;
import com.valnenix.wx_education.ui.login.LoginActivity;
import com.valnenix.wx_education.ui.my.MyCollectionActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ArticleTest extends AppTestBase {

    /**
     * Creates, starts and resumes the activity via setup() and returns the live instance.
     * SearchActivity is given an unused "x" extra only because this helper always puts one.
     */
    static <T extends Activity> T open(Class<T> c, String k, String v) {
        return Robolectric.buildActivity(c, new Intent().putExtra(k, v)).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Pops one intent from the activity's started-activity queue, so successive calls see
     * successive launches. Fails unless that intent targets class c.
     */
    static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Opens a fresh SearchActivity, types the word into R.id.et and taps search. Results arrive
     * later, so callers must wait on the list.
     */
    static SearchActivity search(String word) {
        SearchActivity a = open(SearchActivity.class, "x", "");
        ((EditText) a.findViewById(R.id.et)).setText(word);
        click(a, R.id.search);
        return a;
    }

    /**
     * Checks positions 1 through rows(l) inclusive, inflating each row view. Returns the lowest
     * position whose view holds the text, or -1 if none does. Position 0 is never checked.
     */
    static int row(ListView l, String text) {
        for (int i = 1; i <= rows(l); i++) {
            if (findByText(l.getAdapter().getView(i, null, l), text) != null) return i;
        }
        return -1;
    }

    /**
     * Puts a user with userId 2 into the UserData singleton straight from JSON, with no login
     * request. Every later permission check in the comment screen sees this user.
     */
    static void teacher() {
        UserData.getInstance().sUser = new Gson().fromJson("{\"userId\":\"2\",\"userName\":\"李老师\"}", User.class);
    }

    /**
     * Robolectric's latest popup for the whole application, so a row tap must come first for this
     * to be the popup under test.
     */
    static PopupWindow win() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Taps the row (null view, id equal to position) and returns the content view of the popup
     * that tap opened.
     */
    static View pop(ListView l, int pos) {
        l.performItemClick(null, pos, pos);
        return win().getContentView();
    }

    @Test
    public void searchListsPagesRefreshesAndOpensDetail() {
        // A blank query. The counter lets waitFor poll twelve times before the list is checked for
        // still having no adapter.
        SearchActivity a = search(" ");
        ListView l = a.findViewById(R.id.search_lv);
        int[] n = {0};
        waitFor(() -> ++n[0] > 12);
        assertNull(l.getAdapter());
        a = search("记者");
        ListView list = a.findViewById(R.id.search_lv);
        // A matching query fills the first page of 15 rows.
        waitFor(() -> rows(list) == 15);
        failsCleanly(a, list);
        Object first = list.getAdapter();
        pullDown(list);
        // Comparing adapter identity, not just the count, proves the pull-down replaced the list
        // with a fresh page of 15.
        waitFor(() -> list.getAdapter() != first && rows(list) == 15);
        scrollToEnd(list);
        // Reaching the end appends the next page, so the count grows past 15.
        waitFor(() -> rows(list) > 15);
        list.performItemClick(null, 1, 1);
        // Row 1 of this result carries informationId 22 into DetailActivity.
        assertEquals("22", next(a, DetailActivity.class).getStringExtra("informationId"));
        click(a, R.id.back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void detailShowsArticleCommentsAndCollects() {
        DetailActivity a = open(DetailActivity.class, "informationId", "19");
        waitFor(() -> text(a, R.id.title).equals("高考志愿填报指南发布"));
        assertEquals("2024-05-19 16:54:00", text(a, R.id.time));
        assertTrue(text(a, R.id.content).contains("记者从有关部门了解到，相关工作"));
        // The article body must contain no '<', so markup in the content never reaches the
        // TextView as raw text.
        assertFalse(text(a, R.id.content).contains("<"));
        click(a, R.id.comment);
        assertEquals("19", next(a, CommentActivity.class).getStringExtra("informationId"));
        // Without a user, collect only toasts and opens LoginActivity. After logIn the same button
        // toggles, first to 收藏成功, then to 取消收藏.
        click(a, R.id.collect);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        next(a, LoginActivity.class);
        logIn();
        click(a, R.id.collect);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Opened between the add and the cancel, user 1's collection list must include the
        // article.
        MyCollectionActivity m = open(MyCollectionActivity.class, "userId", "1");
        ListView ml = m.findViewById(R.id.my_lv);
        waitFor(() -> row(ml, "高考志愿填报指南发布") > 0);
        click(a, R.id.collect);
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        click(a, R.id.back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void commentsListAddReplyCopyDelete() {
        // Article 16 has at least two seeded comments, including the teacher's comment and a
        // reply.
        CommentActivity a = open(CommentActivity.class, "informationId", "16");
        ListView l = a.findViewById(R.id.comment_lv);
        waitFor(() -> rows(l) >= 2);
        int r = row(l, "这个政策很好，期待落实。");
        View v = l.getAdapter().getView(r, null, l);
        assertNotNull(findByText(v, "李老师"));
        assertNotNull(findByText(v, "2024-05-20 09:00:00"));
        ImageView head = v.findViewById(R.id.head_img);
        waitFor(() -> head.getDrawable() != null);
        // Both tapping the input and sending text without a user lead to LoginActivity.
        click(a, R.id.et);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        next(a, LoginActivity.class);
        ((EditText) a.findViewById(R.id.et)).setText("游客评论");
        click(a, R.id.add);
        next(a, LoginActivity.class);

        CommentActivity c = open(CommentActivity.class, "informationId", "20");
        ListView cl = c.findViewById(R.id.comment_lv);
        EditText et = c.findViewById(R.id.et);
        waitFor(() -> cl.getAdapter() != null);
        // As the teacher, an add with an empty field is tapped first. Only the later text, ending
        // in an emoji, is looked for in the list.
        teacher();
        click(c, R.id.add);
        et.setText("老师点评\uD83D\uDE00");
        click(c, R.id.add);
        waitFor(() -> row(cl, "老师点评") > 0);
        // A comment just posted shows the relative time 刚刚.
        assertNotNull(findByText(cl.getAdapter().getView(row(cl, "老师点评"), null, cl), "刚刚"));
        // Switching to the logged-in user lets that user reply to the teacher's comment. The
        // popup's back button sets the reply hint to 回复: 李老师.
        logIn();
        pop(cl, row(cl, "老师点评")).findViewById(R.id.back).performClick();
        assertEquals("回复: 李老师", et.getHint().toString());
        et.setText("学生回复");
        click(c, R.id.add);
        waitFor(() -> row(cl, "回复 李老师: 学生回复") > 0);
        // After the reply is sent, the hint returns to 输入评论 and the row reads 回复 李老师: followed by
        // the body.
        assertEquals("输入评论", et.getHint().toString());
        View p = pop(cl, row(cl, "回复 李老师: 学生回复"));
        // While the popup is open, the window alpha is 0.5. Pressing esc later restores it to 1.
        assertEquals(0.5f, c.getWindow().getAttributes().alpha, 0);
        // Copy places only the reply body, without the 回复 prefix, on the clipboard, toasts and
        // closes the popup.
        p.findViewById(R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("学生回复", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        assertFalse(win().isShowing());
        p = pop(cl, row(cl, "回复 李老师: 学生回复"));
        // Delete is offered on the user's own reply, and using it removes the row.
        assertEquals(View.VISIBLE, p.findViewById(R.id.del).getVisibility());
        p.findViewById(R.id.del).performClick();
        waitFor(() -> row(cl, "回复 李老师: 学生回复") < 0);
        pop(cl, row(cl, "老师点评")).findViewById(R.id.esc).performClick();
        assertFalse(win().isShowing());
        assertEquals(1f, c.getWindow().getAttributes().alpha, 0);
        // Switching back to the teacher makes delete work on the teacher's own comment.
        teacher();
        pop(cl, row(cl, "老师点评")).findViewById(R.id.del).performClick();
        waitFor(() -> row(cl, "老师点评") < 0);
    }

    @Test
    public void nofindAndDeleteOnlyOnOwnComment() {
        SearchActivity a = search("没有这个词");
        // An unmatched query shows the nofind view and hides the result list.
        waitFor(() -> a.findViewById(R.id.nofind).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.search_lv).getVisibility());
        logIn();
        CommentActivity c = open(CommentActivity.class, "informationId", "16");
        ListView l = c.findViewById(R.id.comment_lv);
        waitFor(() -> rows(l) >= 2);
        // For the logged-in user on the seeded article, delete is hidden on the teacher's comment
        // and shown on the user's own reply.
        assertEquals(View.GONE, pop(l, row(l, "这个政策很好，期待落实。")).findViewById(R.id.del).getVisibility());
        assertEquals(View.VISIBLE, pop(l, row(l, "回复 李老师: 同意，希望早日推广。")).findViewById(R.id.del).getVisibility());
    }
}
