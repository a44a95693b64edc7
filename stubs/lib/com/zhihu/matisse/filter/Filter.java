// Stand-in for Matisse's Filter (com.zhihu.matisse, not served): a check on each picked file.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;

import java.util.Set;

public abstract class Filter {
    public static final int K = 1024;

    /** The types this filter checks; other files pass. */
    public abstract Set<MimeType> constraintTypes();

    /** Why the file at path is refused, or null to keep it. */
    public abstract String filter(Context context, String path);
}
