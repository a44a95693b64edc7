// Stand-in for sivin's Banner view (com.sivin, not served): the app only holds it in a row and hides it.
package com.sivin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
