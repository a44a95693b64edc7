/*
 * Tests the settings page that MainActivity's set tab shows, plus FindFragment's static size
 * helpers. It covers cache size and clearing, the version check against the stub server, the push
 * toggle stored under isOpen, the share sheet and the back-key toast. open() builds MainActivity,
 * clicks set and waits until the cache_num view exists, so every settings test starts on that
 * layout.
 */
package com.valnenix.wx_education;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.valnenix.wx_education.Share.Defaultcontent;
import com.valnenix.wx_education.fragment.FindFragment;
import com.valnenix.wx_education.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    private static MainActivity open() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.set).performClick();
        waitFor(() -> a.findViewById(R.id.cache_num) != null);
        return a;
    }

    /** Cache: the page shows the cache dir's size (a 3 MB file; Glide adds a few KB); del_cache empties it. */
    @Test
    public void cache() throws Exception {
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "c.bin");
        // 3 << 20 is 3,145,728 bytes, exactly 3 MB. The pattern accepts 3.00 to 3.09MB to allow
        // for other cache files.
        Files.write(f.toPath(), new byte[3 << 20]);
        MainActivity a = open();
        assertTrue(text(a, R.id.cache_num).matches("已使用缓存: 3\\.0\\dMB"));
        a.findViewById(R.id.del_cache).performClick();
        assertFalse(f.exists());
        // After del_cache, the file is gone and the label shows 0.00B.
        assertEquals("已使用缓存: 0.00B", text(a, R.id.cache_num));
        // With external storage mounted but no external cache dir, clearAllCache must return
        // without throwing.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        FindFragment.clearAllCache(new android.content.ContextWrapper(a) {
            public File getExternalCacheDir() { return null; }
        });
    }

    /** Version: the installed version shows; the server's same version toasts, a higher one offers the update. */
    @Test
    public void version() throws Exception {
        MainActivity a = open();
        assertEquals("当前版本: V 1.0", text(a, R.id.up_version));
        a.findViewById(R.id.up_rl).performClick();
        waitFor(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The stub server's reported version is changed for this test and restored in finally so
        // later tests see the seed.
        String seed = stubserver.ApiServer.android;
        stubserver.ApiServer.android = "1.0.1";
        try {
            // The 1.0.1 request is sent and drained. Only after 1.5 does the test wait for a
            // dialog, whose title must name 1.5.
            a.findViewById(R.id.up_rl).performClick();
            drainNetwork();
            stubserver.ApiServer.android = "1.5";
            a.findViewById(R.id.up_rl).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            stubserver.ApiServer.android = seed;
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getTitle().toString().contains("1.5"));
        // The positive button closes the dialog and starts an ACTION_VIEW intent for
        // Defaultcontent.url.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !d.isShowing());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Defaultcontent.url, i.getDataString());
    }

    /** Push: checked on a fresh install; unchecking stops push and stores 1, checking resumes and stores 0. */
    @Test
    public void push() {
        MainActivity a = open();
        CheckBox ck = a.findViewById(R.id.jpush_ck);
        // Checked on a fresh install. The read defaults are the opposite of the expected values,
        // so each assertion proves a value was actually stored.
        assertTrue(ck.isChecked());
        ck.performClick();
        assertTrue(JPushInterface.isPushStopped(a));
        assertEquals("1", SharedPreferencesUtils.getString(a, "isOpen", "0"));
        // A newly opened page reads the stored 1 and shows the box unchecked.
        a = open();
        ck = a.findViewById(R.id.jpush_ck);
        assertFalse(ck.isChecked());
        ck.performClick();
        assertFalse(JPushInterface.isPushStopped(a));
        assertEquals("0", SharedPreferencesUtils.getString(a, "isOpen", "1"));
    }

    /** Share: the sheet lists four targets; each shares the app's page and closes the sheet. */
    @Test
    public void share() {
        MainActivity a = open();
        // The sheet is reopened for each target because a pick closes it. Every target yields a
        // chooser wrapping ACTION_SEND with the URL in the text and the app name as subject.
        for (String target : new String[]{"微信", "朋友圈", "QQ", "QQ空间"}) {
            a.findViewById(R.id.layoutFind_share).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertNotNull(findByText(d.getWindow().getDecorView(), "分享应用"));
            findByText(d.getWindow().getDecorView(), target).performClick();
            assertFalse(d.isShowing());
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, i.getAction());
            Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Defaultcontent.url));
            assertEquals(a.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    /** Leaving: the first back press toasts (a second would end the JVM). */
    @Test
    public void firstBackToasts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back is consumed, returning true and toasting. Other keys such as volume up return
        // false.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出《星河学苑》", ShadowToast.getTextOfLatestToast());
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /** formatFileSize's units; getDirSize adds files and subdirs (their own length too) at any depth. */
    @Test
    public void sizeRules() throws Exception {
        // For example, 1023 stays in bytes, 1536 / 1024 gives 1.50KB, 1048576 gives 1.00MB and
        // 2^31 gives 2.00G, with no B after G.
        assertEquals("1023.00B", FindFragment.formatFileSize(1023));
        assertEquals("1.50KB", FindFragment.formatFileSize(1536));
        assertEquals("1.00MB", FindFragment.formatFileSize(1048576));
        assertEquals("2.00G", FindFragment.formatFileSize(2147483648L));
        File root = Files.createTempDirectory("size").toFile(), sub = new File(root, "a/b");
        assertTrue(sub.mkdirs());
        Files.write(new File(root, "x").toPath(), new byte[10]);
        Files.write(new File(sub, "y").toPath(), new byte[20]);
        // The files add 10 + 20 = 30. The File.length of directories a and a/b is added too, but
        // not root's own. A plain file or null gives 0.
        assertEquals(30 + sub.length() + sub.getParentFile().length(), FindFragment.getDirSize(root));
        assertEquals(0, FindFragment.getDirSize(new File(root, "x")));
        assertEquals(0, FindFragment.getDirSize(null));
    }
}
