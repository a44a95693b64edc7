/*
 * Builds a bottom menu dialog entirely in code: a white vertical layout holds a title text and an
 * items container. inflateMenu turns each entry of a menu resource into a clickable text with its
 * icon above it, and show pins the window to the bottom at screen width. Call orientation before
 * inflateMenu, because each item's layout params are chosen from the orientation at inflate time.
 * Each inflateMenu call appends, so calling it twice lists every entry twice.
 */
package com.valnenix.wx_education.Share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * 底部弹出的菜单对话框：标题 + 菜单项(图标在上，文字在下)
 */
public class BottomDialog {

    private final Activity activity;
    private final Dialog dialog;
    private final TextView title;
    private final LinearLayout items;

    public BottomDialog(Activity activity) {
        this.activity = activity;
        // 16 dp in pixels, truncated by the cast; at density 2.0 this is 32 px.
        int pad = (int) (activity.getResources().getDisplayMetrics().density * 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        title = new TextView(activity);
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        title.setPadding(pad, pad, pad, pad);
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setPadding(0, 0, 0, pad);
        root.addView(title);
        root.addView(items);
        dialog = new Dialog(activity);
        // Android only accepts window features before content is set, so this call has to come
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
    }

    public void title(String text) {
        title.setText(text);
    }

    /**
     * 0 横向排列(LinearLayout.HORIZONTAL)，1 纵向
     */
    public void orientation(int orientation) {
        // Views already added by inflateMenu keep the layout params chosen for the old
        // orientation.
        items.setOrientation(orientation);
    }

    public void inflateMenu(int menuRes, final OnItemClickListener listener) {
        // The PopupMenu only parses the menu resource into a Menu and is never shown.
        PopupMenu popupMenu = new PopupMenu(activity, null);
        popupMenu.inflate(menuRes);
        Menu menu = popupMenu.getMenu();
        // In a row each item gets width 0 and weight 1, so the items share the width evenly; four
        // items get a quarter each. In a column each item spans the full width.
        boolean row = items.getOrientation() == LinearLayout.HORIZONTAL;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            final Item item = new Item(menuItem.getItemId(), String.valueOf(menuItem.getTitle()), menuItem.getIcon());
            TextView view = new TextView(activity);
            view.setText(item.getTitle());
            view.setTextColor(Color.DKGRAY);
            view.setGravity(Gravity.CENTER);
            // The icon is drawn above the text; a null icon leaves only the text.
            view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking does not dismiss the dialog; the listener must call close itself if
                    // it should.
                    listener.click(item);
                }
            });
            items.addView(view, row
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show() {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
        // Sizing happens after show: full screen width, and a height that wraps the title and
        // items.
        window.setLayout(Utils.getScreenWidth(activity), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void close() {
        dialog.dismiss();
    }
}
