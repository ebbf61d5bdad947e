package com.rennelia.sharefile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.rennelia.sharefile.fmanager.appsbackup.AppCacheDBHelper;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.MediaStoreProvider;

/**
 * The phone as the app finds it on a device: external storage mounted and granted, the media store
 * stand-in answering for "media", and Picasso's provider, which Robolectric does not start from
 * the manifest. The app's preference and app-cache singletons, which would outlive a test, are
 * dropped so that this test's app makes them again.
 */
public final class TestHost {

    private TestHost() {
    }

    public static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.rennelia.sharefile.com.squareup.picasso");
        try {
            Steps.resetSingletons(AppPreference.class, AppCacheDBHelper.class);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
