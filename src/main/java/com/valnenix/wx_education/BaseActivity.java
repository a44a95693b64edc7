package com.valnenix.wx_education;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * The base of every screen but MainActivity.
 */
public class BaseActivity extends FragmentActivity {

    public void show_Toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
