/*
 * Builds and shows a version dialog on the given context, which must be able to host a dialog,
 * such as an Activity; the update button starts an ACTION_VIEW intent for Defaultcontent.url from
 * that same context.
 */
package com.valnenix.wx_education.utils.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valnenix.wx_education.Share.Defaultcontent;

public class UpdateVersionUtil {

    /**
     * 发现新版本弹窗：立即更新打开应用页面，以后再说关闭
     */
    public static void showDialog(final Context context, String version, String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Version 2.1 gives the title 发现新版本 V2.1.
        builder.setTitle("发现新版本 V" + version);
        // A null or empty description leaves a dialog with only a title and buttons.
        if (!TextUtils.isEmpty(description)) {
            builder.setMessage(description);
        }
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Defaultcontent.url)));
            }
        });
        builder.setNegativeButton("以后再说", null);
        builder.show();
    }
}
