/*
 * Checks the home screen reached from the app's launcher intent: the first_lv LoadListView's first
 * page, refresh, paging and row taps, plus DataUtils' relative-time text. start() sets the main
 * field and waits for the 15-row first page, so each list test calls it before anything else.
 */
package com.valnenix.wx_education;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.valnenix.wx_education.ui.home.DetailActivity;
import com.valnenix.wx_education.utils.time.DataUtils;
import com.valnenix.wx_education.utils.view.LoadListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    private MainActivity main;

    private LoadListView start() {
        Context c = RuntimeEnvironment.getApplication();
        // Resolving the launch intent from the package manager proves the manifest's launcher
        // entry points to MainActivity.
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        LoadListView list = main.findViewById(R.id.first_lv);
        waitFor(() -> rows(list) == 15);
        return list;
    }

    /**
     * Inflates the row at pos and reads the text of its title view.
     */
    private static String title(LoadListView list, int pos) {
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.title)).getText().toString();
    }

    /** The launcher's MainActivity shows the header and page 1 of the home list. */
    @Test
    public void startShowsHomeRows() {
        LoadListView list = start();
        assertEquals("星河学苑发布", text(main, R.id.topTv));
        assertEquals("职业院校技能大赛举行", title(list, 1));
        assertEquals("2024-05-22 09:33:00",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.time)).getText().toString());
    }

    /** Refresh reloads page 1, the end loads page 2, then 无更多数据; a tap opens the row's detail. */
    @Test
    public void homeListPages() {
        LoadListView list = start();
        // failsCleanly is given the fragment in content_frame that owns the list, not the
        // activity.
        failsCleanly(main.getSupportFragmentManager().findFragmentById(R.id.content_frame), list);
        Object first = list.getAdapter();
        pullDown(list);
        waitFor(() -> list.getAdapter() != first && rows(list) == 15);
        scrollToEnd(list);
        // The second page adds 7 rows for 22 in total. Scrolling to the end again only toasts
        // 无更多数据.
        waitFor(() -> rows(list) == 22);
        assertEquals("新学期中小学课后服务全面铺开", title(list, 22));
        scrollToEnd(list);
        waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        // Row 1 here opens informationId 22, the same article as search row 1.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("22", next.getStringExtra("informationId"));
    }

    /** Relative times: 刚刚, N分钟前, N个小时前, and the date as is after a day. */
    @Test
    public void timeFormatRules() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Each case subtracts one extra second so the gap lands inside its bucket. For example, 5
        // minutes + 1 s gives 5分钟前, and 3 hours + 1 s gives 3个小时前. At two days the input string
        // comes back unchanged.
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DataUtils.getTimeFormatText(f.format(new Date(now))));
        assertEquals("5分钟前", DataUtils.getTimeFormatText(f.format(new Date(now - 5 * 60000 - 1000))));
        assertEquals("3个小时前", DataUtils.getTimeFormatText(f.format(new Date(now - 3 * 3600000 - 1000))));
        String old = f.format(new Date(now - 2 * 86400000L));
        assertEquals(old, DataUtils.getTimeFormatText(old));
    }
}
