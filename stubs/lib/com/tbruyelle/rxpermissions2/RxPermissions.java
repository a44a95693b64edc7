// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served): asks Android for permissions
// and emits whether all were granted. Android's answer comes back to a headless fragment tagged TAG.
// Under Robolectric the request shows as a started activity (for result) with action
// PackageManager.ACTION_REQUEST_PERMISSIONS; a test answers with shadowOf(activity).receiveResult(thatIntent,
// RESULT_OK, an Intent with EXTRA_REQUEST_PERMISSIONS_NAMES and EXTRA_REQUEST_PERMISSIONS_RESULTS), or calls
// onRequestPermissionsResult on activity.getFragmentManager().findFragmentByTag(RxPermissions.TAG).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    public static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            return Observable.just(true);
        }
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.subject = PublishSubject.create();
        fragment.requestPermissions(permissions, REQUEST_CODE);
        return fragment.subject;
    }

    public static class PermissionsFragment extends Fragment {
        PublishSubject<Boolean> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
