package com.valnenix.wx_education;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.wx_education.bean.User;
import com.valnenix.wx_education.bean.UserData;
import com.valnenix.wx_education.utils.Data;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each screen against the API stand-in, which the JVM's http proxy setting points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        stubserver.ApiServer.start(Integer.getInteger("http.proxyPort"));
    }

    @Before
    public void resetAppState() {
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        UserData.getInstance().sUser = null;
        Data.type = "";
        Data.title = "";
    }

    /** Lets the calls still on the network answer while their screens are open (also called mid-test). */
    @After
    public void drainNetwork() throws Exception {
        java.lang.reflect.Field client = OkHttp3Utils.class.getDeclaredField("client");
        client.setAccessible(true);
        okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) client.get(OkHttp3Utils.getmInstance(null))).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A fresh Glide for the next test: loads left running here would never answer there. */
    @After
    public void resetGlide() throws Exception {
        java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** Runs the main looper until the condition holds, waiting on the network between tries. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Logs in the seed user as the app keeps it after a login. */
    public static User logIn() {
        User user = new Gson().fromJson("{\"userId\":\"1\",\"userName\":\"张同学\"}", User.class);
        UserData.getInstance().sUser = user;
        return user;
    }

    /** The data rows of a LoadListView, its header and footer rows left out. */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }

    /** Scrolls the list to its last row and lets it settle, as a fling to the end does. */
    public static void scrollToEnd(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(400);
        }
        ((android.widget.AbsListView.OnScrollListener) list).onScrollStateChanged(list,
                android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls the list down from its top and lets go. */
    public static void pullDown(ListView list) {
        long t = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** While the stand-in is out of reach, a pull-to-refresh and a bottom load both end and the screen stays on page 1, back at the top. */
    public static void failsCleanly(Object screen, ListView list) {
        stubserver.ApiServer.down = true;
        try {
            pullDown(list);
            scrollToEnd(list);
            assertTrue(busy(list, "isRefreshing") && busy(list, "isLoading"));
            waitFor(() -> !busy(list, "isRefreshing") && !busy(list, "isLoading"));
            assertEquals(1, (int) org.robolectric.util.ReflectionHelpers.getField(screen, "pageNum"));
            for (int i = 0; i < 100 && list.getFirstVisiblePosition() > 0; i++) {
                list.scrollListBy(-400);
            }
        } finally {
            stubserver.ApiServer.down = false;
        }
    }

    private static boolean busy(ListView list, String field) {
        return org.robolectric.util.ReflectionHelpers.<Boolean>getField(list, field);
    }

    /** Finds a view whose text is exactly the given text. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
