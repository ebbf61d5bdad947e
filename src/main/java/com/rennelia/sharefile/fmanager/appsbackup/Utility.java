package com.rennelia.sharefile.fmanager.appsbackup;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Static helpers of the apps backup screens.
 */
public class Utility {

    /**
     * Language codes by the index stored in AppPreference.getAppLanguage(), in the order of the
     * entries of R.array.languages_arr. Index 0, "", keeps the device language.
     */
    private static final String[] LANGUAGE_CODES = {"", "en", "es", "fr", "de"};

    public static String formatSize(long size) {
        return FileUtils.formatFileSize(size);
    }

    /**
     * Draws any drawable, adaptive icons included, into a new ARGB bitmap of its intrinsic size.
     * A BitmapDrawable hands back its own bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour drawables report -1, so at least one pixel is drawn.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * PNG bytes of the bitmap, or null for a null bitmap.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True for apps on the system image, updated system apps included.
     */
    public static boolean isSystemPackage(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static void displayMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the locale of the activity's resources and the default locale. An empty code restores
     * the device language. Views inflated afterwards use the new language.
     */
    public static void changeLang(String langCode, Activity activity) {
        Locale locale;
        if (langCode == null || langCode.length() == 0) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            locale = new Locale(langCode);
        }
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Language code for a stored language index. An index outside the table gives "", the device
     * language.
     */
    public static String getLcode(int index) {
        if (index < 0 || index >= LANGUAGE_CODES.length) {
            return "";
        }
        return LANGUAGE_CODES[index];
    }
}
