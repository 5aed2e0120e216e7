package android.support.v7.a.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class b {
    // Inflated colour state lists, cached per context
    private static final WeakHashMap<Context, SparseArray<a>> b;
    private static final ThreadLocal<TypedValue> a_3;
    private static final Object c;

    static {
        a_3 = new ThreadLocal<>();
        b = new WeakHashMap<>(0);
        c = new Object();
    }

    public static ColorStateList a(Context context, int cid) {
        ColorStateList colorStateList;
        if (Build.VERSION.SDK_INT >= 23) {
            colorStateList = context.getColorStateList(cid);
        } else {
            colorStateList = d(context, cid);
            if (colorStateList == null) {
                colorStateList = c(context, cid);
                if (colorStateList != null) {
                    a(context, cid, colorStateList);
                } else {
                    colorStateList = ContextCompat.getColorStateList(context, cid);
                }
            }
        }
        return colorStateList;
    }

    private static TypedValue a() {
        TypedValue value = a_3.get();
        if (value != null) {
            return value;
        }
        value = new TypedValue();
        a_3.set(value);
        return value;
    }

    private static void a(Context context, int i, ColorStateList colorStateList) {
        a colorStateListEntry;
        synchronized (c) {
            SparseArray<a> sparseArray = b.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                b.put(context, sparseArray);
            }
            colorStateListEntry = new a(colorStateList, context.getResources().getConfiguration());
            sparseArray.append(i, colorStateListEntry);
        }
    }

    public static Drawable b(Context context, int resId) {
        AppCompatDrawableManager manager = AppCompatDrawableManager.get();
        return manager.getDrawable(context, resId);
    }

    private static ColorStateList c(Context context, int i) {
        // Plain colour values are left to the framework
        if (e(context, i)) {
            return null;
        }
        Resources resources = context.getResources();
        XmlResourceParser xml = resources.getXml(i);
        try {
            return android.support.v7.a.a.a.a(resources, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    private static ColorStateList d(Context context, int i) {
        synchronized (c) {
            SparseArray<a> sparseArray = b.get(context);
            if (sparseArray == null || sparseArray.size() <= 0) {
                return null;
            }
            a colorStateListEntry = sparseArray.get(i);
            if (colorStateListEntry != null) {
                // Cached entries are only valid for the configuration they were inflated with
                if (colorStateListEntry.b.equals(context.getResources().getConfiguration())) {
                    ColorStateList colorStateList = colorStateListEntry.a;
                    return colorStateList;
                }
                sparseArray.remove(i);
            }
            return null;
        }
    }

    private static boolean e(Context context, int i) {
        Resources resources = context.getResources();
        TypedValue obtainTypedValue = a();
        resources.getValue(i, obtainTypedValue, true);
        // Types 28..31 are the colour integer types
        return obtainTypedValue.type >= 28 && obtainTypedValue.type <= 31;
    }

    private static class a {
        final ColorStateList a;
        final Configuration b;

        a(ColorStateList csl, Configuration config) {
            this.a = csl;
            this.b = config;
        }
    }
}
