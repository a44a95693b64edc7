/*
 * Starts the API server on the port named by the http.proxyPort system property and opens the
 * package's launcher activity under Robolectric from its launch intent. It waits for the first
 * list to fill, then prints the top title and the title of each non-null row.
 */
package com.valnenix.wx_education;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: starts the API stand-in, opens the manifest's launcher activity under Robolectric (its host
 * here) as Android's launcher does, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Integer.getInteger gives null when http.proxyPort is unset, and unboxing that for start
        // throws NullPointerException. A null return from start (port taken) is ignored, so a
        // server already listening there is used.
        stubserver.ApiServer.start(Integer.getInteger("http.proxyPort"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView list = activity.findViewById(R.id.first_lv);
        // Waits up to 100 rounds of 50 ms while the list has two rows or fewer. Each idle runs the
        // work posted to the main looper in the meantime.
        for (int i = 0; i < 100 && list.getCount() <= 2; i++) {
            Thread.sleep(50);
            shadowOf(activity.getMainLooper()).idle();
        }
        System.out.println(((TextView) activity.findViewById(R.id.topTv)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row != null) {
                TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
                System.out.println((i) + ". " + title.getText());
            }
        }
    }
}
