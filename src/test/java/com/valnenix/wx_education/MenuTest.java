/*
 * Drives MainActivity's sliding menu and bottom tabs. topButton toggles the menu, and picking a
 * channel in LeftFragment's list puts an ElseFragment in content_frame. The tabs switch between
 * FindFragment, MyFragment and FirstFragment or open other activities. start() sets the field a,
 * which shown, click and started all read, so it must run first. The static Data.type and
 * Data.title are assigned directly to mark a chosen channel, and Data.type is cleared again before
 * returning home.
 */
package com.valnenix.wx_education;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.valnenix.wx_education.fragment.ElseFragment;
import com.valnenix.wx_education.fragment.FindFragment;
import com.valnenix.wx_education.fragment.FirstFragment;
import com.valnenix.wx_education.fragment.LeftFragment;
import com.valnenix.wx_education.fragment.MyFragment;
import com.valnenix.wx_education.ui.home.DetailActivity;
import com.valnenix.wx_education.ui.home.SearchActivity;
import com.valnenix.wx_education.ui.login.LoginActivity;
import com.valnenix.wx_education.utils.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {
    private MainActivity a;

    private MainActivity start() {
        return a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment shown(int id) {
        // The condition is true at once, so waitFor is passed through a single time before the
        // fragment manager is read.
        waitFor(() -> true);
        return a.getSupportFragmentManager().findFragmentById(id);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private Intent started() {
        // Returns null when no activity was started since the last call.
        return shadowOf(a).getNextStartedActivity();
    }

    // Menu opens/closes; a channel's list shows, pages, refreshes and opens a detail; first_tv goes home.
    @Test
    public void menuAndChannelList() {
        start();
        // Open, close, then open again, leaving the menu showing so LeftFragment is attached in
        // menu_frame.
        click(R.id.topButton);
        assertTrue(a.getSlidingMenu().isMenuShowing());
        click(R.id.topButton);
        assertFalse(a.getSlidingMenu().isMenuShowing());
        click(R.id.topButton);
        assertTrue(shown(R.id.menu_frame) instanceof LeftFragment);
        ListView menu = a.findViewById(R.id.chanle_lv);
        // Waits until the channel list has at least five entries.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() >= 5);
        // Clicks the text view labelled 教育要闻 inside row 0's view, not the row itself.
        findByText(menu.getAdapter().getView(0, null, menu), "教育要闻").performClick();
        Fragment f = shown(R.id.content_frame);
        assertTrue(f instanceof ElseFragment);
        assertEquals("教育要闻", text(a, R.id.topTv));
        assertFalse(a.getSlidingMenu().isMenuShowing());
        ListView lv = a.findViewById(R.id.else_lv);
        waitFor(() -> rows(lv) == 15);
        failsCleanly(f, lv);
        Object first = lv.getAdapter();
        pullDown(lv);
        // A refresh counts as done only when the adapter is new, has 15 rows, and the fragment's
        // banadapter field (read by reflection) is set.
        waitFor(() -> lv.getAdapter() != first && rows(lv) == 15 && ReflectionHelpers.getField(f, "banadapter") != null);
        scrollToEnd(lv);
        // The channel's second page adds one row (16). A further scroll only toasts 无更多数据.
        waitFor(() -> rows(lv) == 16);
        scrollToEnd(lv);
        waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        lv.performItemClick(null, 1, 1);
        Intent i = started();
        assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
        // Row 1 of this channel opens informationId 16.
        assertEquals("16", i.getStringExtra("informationId"));
        click(R.id.topButton);
        // first_tv in the menu returns to FirstFragment titled 本地资讯 and closes the menu.
        click(R.id.first_tv);
        assertTrue(shown(R.id.content_frame) instanceof FirstFragment);
        assertEquals("本地资讯", text(a, R.id.topTv));
        assertFalse(a.getSlidingMenu().isMenuShowing());
    }

    // Tabs: set, "my" without then with a user, home with a picked channel; search opens SearchActivity.
    @Test
    public void tabs() throws Exception {
        start();
        click(R.id.my);
        // Without a user, the my tab opens LoginActivity and the home radio button stays checked.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(R.id.home, ((RadioGroup) a.findViewById(R.id.first_rg)).getCheckedRadioButtonId());
        click(R.id.set);
        assertTrue(shown(R.id.content_frame) instanceof FindFragment);
        assertEquals("设置", text(a, R.id.topTv));
        // After logIn, the test goes once through my and back to home, running fragment
        // transactions and draining network work directly. The my tab is then expected to show
        // MyFragment.
        logIn();
        a.findViewById(R.id.my).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        a.findViewById(R.id.home).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        drainNetwork();
        click(R.id.my);
        assertTrue(shown(R.id.content_frame) instanceof MyFragment);
        assertEquals("我的", text(a, R.id.topTv));
        drainNetwork();
        // With Data.type set to "2", the home tab shows ElseFragment under that channel title and
        // its two rows.
        Data.type = "2";
        Data.title = "校园动态";
        click(R.id.home);
        assertTrue(shown(R.id.content_frame) instanceof ElseFragment);
        assertEquals("校园动态", text(a, R.id.topTv));
        waitFor(() -> rows(a.findViewById(R.id.else_lv)) == 2);
        // With the type cleared, going through set and back to home restores FirstFragment and the
        // app header title.
        Data.type = "";
        click(R.id.set);
        click(R.id.home);
        assertTrue(shown(R.id.content_frame) instanceof FirstFragment);
        assertEquals("星河学苑发布", text(a, R.id.topTv));
        // The find tab opens SearchActivity instead of switching fragments.
        click(R.id.find);
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
    }
}
