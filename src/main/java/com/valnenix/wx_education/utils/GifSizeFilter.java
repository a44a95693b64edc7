/*
 * Matisse filter that applies to GIF files only. It reads the pixel bounds and the file length,
 * then returns a message to refuse the file or null to accept it.
 */
package com.valnenix.wx_education.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;

/**
 * Refuses a picked GIF narrower than minWidth, lower than minHeight or bigger than maxSize bytes.
 */
public class GifSizeFilter extends Filter {

    private int mMinWidth;
    private int mMinHeight;
    private int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSize) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSize;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        // Matisse consults this filter only for the MIME types returned here.
        return EnumSet.of(MimeType.GIF);
    }

    @Override
    public String filter(Context context, String path) {
        // Reads only the size, without decoding the frames.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // With limits of 320 and 320, a 300x400 GIF fails on width. BitmapFactory reports -1 for
        // the width and height of a file it cannot read, so such a file also fails whenever the
        // minimum width is zero or more.
        if (options.outWidth < mMinWidth || options.outHeight < mMinHeight
                || new File(path).length() > mMaxSize) {
            // The size in the message comes from integer division by K twice, so any fraction is
            // dropped.
            return "GIF 图片至少 " + mMinWidth + "x" + mMinHeight + " 像素，且不超过 " + mMaxSize / Filter.K / Filter.K + "M";
        }
        return null;
    }
}
