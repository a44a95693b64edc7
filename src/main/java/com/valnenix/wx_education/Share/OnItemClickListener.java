/*
 * Callback that hands the clicked Item to its listener.
 */
package com.valnenix.wx_education.Share;

/**
 * Description : 判断点击了item的位置
 */

public interface OnItemClickListener {
    void click(Item item);
}
