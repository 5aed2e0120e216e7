package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources {
    // Inflated colour state lists, cached per context
    private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> sColorStateCaches;
    private static final ThreadLocal<TypedValue> TL_TYPED_VALUE;
    private static final Object sColorStateCacheLock;

    static {
        TL_TYPED_VALUE = new ThreadLocal<>();
        sColorStateCaches = new WeakHashMap<>(0);
        sColorStateCacheLock = new Object();
    }

    public static ColorStateList getColorStateList(Context context, int cid) {
        ColorStateList colorStateList;
        if (Build.VERSION.SDK_INT >= 23) {
            colorStateList = context.getColorStateList(cid);
        } else {
            colorStateList = getCachedColorStateList(context, cid);
            if (colorStateList == null) {
                colorStateList = inflateColorStateList(context, cid);
                if (colorStateList != null) {
                    addColorStateListToCache(context, cid, colorStateList);
                } else {
                    colorStateList = ContextCompat.getColorStateList(context, cid);
                }
            }
        }
        return colorStateList;
    }

    private static TypedValue getTypedValue() {
        TypedValue value = TL_TYPED_VALUE.get();
        if (value != null) {
            return value;
        }
        value = new TypedValue();
        TL_TYPED_VALUE.set(value);
        return value;
    }

    private static void addColorStateListToCache(Context context, int i, ColorStateList colorStateList) {
        ColorStateListCacheEntry colorStateListEntry;
        synchronized (sColorStateCacheLock) {
            SparseArray<ColorStateListCacheEntry> sparseArray = sColorStateCaches.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                sColorStateCaches.put(context, sparseArray);
            }
            colorStateListEntry = new ColorStateListCacheEntry(colorStateList, context.getResources().getConfiguration());
            sparseArray.append(i, colorStateListEntry);
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        AppCompatDrawableManager manager = AppCompatDrawableManager.get();
        return manager.getDrawable(context, resId);
    }

    private static ColorStateList inflateColorStateList(Context context, int i) {
        // Plain colour values are left to the framework
        if (isColorInt(context, i)) {
            return null;
        }
        Resources resources = context.getResources();
        XmlResourceParser xml = resources.getXml(i);
        try {
            return ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int i) {
        synchronized (sColorStateCacheLock) {
            SparseArray<ColorStateListCacheEntry> sparseArray = sColorStateCaches.get(context);
            if (sparseArray == null || sparseArray.size() <= 0) {
                return null;
            }
            ColorStateListCacheEntry colorStateListEntry = sparseArray.get(i);
            if (colorStateListEntry != null) {
                // Cached entries are only valid for the configuration they were inflated with
                if (colorStateListEntry.configuration.equals(context.getResources().getConfiguration())) {
                    ColorStateList colorStateList = colorStateListEntry.value;
                    return colorStateList;
                }
                sparseArray.remove(i);
            }
            return null;
        }
    }

    private static boolean isColorInt(Context context, int i) {
        Resources resources = context.getResources();
        TypedValue obtainTypedValue = getTypedValue();
        resources.getValue(i, obtainTypedValue, true);
        // Types 28..31 are the colour integer types
        return obtainTypedValue.type >= 28 && obtainTypedValue.type <= 31;
    }

    private static class ColorStateListCacheEntry {
        final ColorStateList value;
        final Configuration configuration;

        ColorStateListCacheEntry(ColorStateList csl, Configuration config) {
            this.value = csl;
            this.configuration = config;
        }
    }
}
