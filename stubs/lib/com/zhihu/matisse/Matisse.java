// Stand-in for Matisse (com.zhihu.matisse, Zhihu's image picker, not served): forResult opens Android's own
// image picker; obtainResult / obtainPathResult read its answer, leaving out what an added filter refuses.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Matisse {
    // The last selection's filters, and the app context to read the answer with.
    private static List<Filter> filters = new ArrayList<>();
    private static Context context;

    private final Activity activity;
    private Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    private Matisse(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /**
     * mediaTypeExclusive is ignored in this stub, while Matisse uses it to keep a selection to one
     * media type.
     */
    public Matisse choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        this.mimeTypes = mimeTypes;
        filters = new ArrayList<>();
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public Matisse addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    // Android's picker has its own grid, numbering, camera and look: these have nothing to set.
    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse capture(boolean enable) {
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public Matisse gridExpectedSize(int size) {
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        return this;
    }

    public Matisse imageEngine(GlideEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        String[] names = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            names[i++] = type.mimeTypeName;
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, names);
        // maxSelectable only turns multiple selection on and never caps the count, unlike
        // Matisse's picker, which stops selection at that number.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Filters run here, when the answer is read, and each refused file is dropped with a toast. In
     * Matisse they run in the picker as an item is selected.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> result = new ArrayList<>();
        for (Uri uri : picked(data)) {
            if (accepted(uri, pathOf(uri))) {
                result.add(uri);
            }
        }
        return result;
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> result = new ArrayList<>();
        for (Uri uri : picked(data)) {
            String path = pathOf(uri);
            if (accepted(uri, path)) {
                result.add(path);
            }
        }
        return result;
    }

    private static List<Uri> picked(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** By the type the ContentResolver gives, else by the path's extension. */
    private static MimeType typeOf(Uri uri, String path) {
        String name = context.getContentResolver().getType(uri);
        for (MimeType type : MimeType.values()) {
            if (type.mimeTypeName.equals(name)) {
                return type;
            }
            for (String ext : type.extensions) {
                if (name == null && path.toLowerCase().endsWith("." + ext)) {
                    return type;
                }
            }
        }
        return null;
    }

    private static boolean accepted(Uri uri, String path) {
        MimeType type = typeOf(uri, path);
        for (Filter filter : filters) {
            if (filter.constraintTypes().contains(type)) {
                String cause = filter.filter(context, path);
                if (cause != null) {
                    Toast.makeText(context, cause, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    /** A file:// uri's own path; any other is copied once into the cache dir. */
    private static String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), "picked_" + Integer.toHexString(uri.toString().hashCode()));
        if (!file.exists()) {
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getPath();
    }
}
