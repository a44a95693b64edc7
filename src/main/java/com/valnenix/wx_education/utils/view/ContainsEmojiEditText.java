/*
 * init appends one InputFilter after any filters the view already has, so each inserted or pasted
 * text passes through it and loses every code point that isEmoji matches.
 */
package com.valnenix.wx_education.utils.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * 禁止输入表情的EditText
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Copying the array instead of replacing it keeps filters set earlier, such as a maxLength
        // from XML.
        InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
        filters[filters.length - 1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                boolean removed = false;
                // Stepping by code point keeps both halves of a surrogate pair together.
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    int n = Character.charCount(cp);
                    if (isEmoji(cp)) {
                        removed = true;
                    } else {
                        sb.append(source, i, i + n);
                    }
                    i += n;
                }
                // Returning null keeps the source as typed, spans included; a String is returned
                // only when something was dropped, so a, U+1F600, b becomes ab.
                return removed ? sb.toString() : null;
            }
        };
        setFilters(filters);
    }

    /**
     * 表情：代理对(补充平面)字符，及常见符号区、变体选择符、零宽连接符
     */
    private static boolean isEmoji(int cp) {
        // U+2764 lies in 0x2600–0x27BF and is dropped, while U+00A9 matches no test and is kept.
        return Character.isSupplementaryCodePoint(cp)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3;
    }
}
