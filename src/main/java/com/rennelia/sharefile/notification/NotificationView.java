package com.rennelia.sharefile.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.rennelia.sharefile.R;

import com.rennelia.sharefile.activity.MapperActivity;

/**
 * Posts the four cleaner alerts. All of them share one channel ID, so the user's channel settings
 * govern every alert. Each alert has its own notify ID and request code.
 */
public class NotificationView {
    /**
     * Channel ID shared by every notification here. On Android 8.0 and up, changing it creates a
     * new channel and leaves the old one, with its user settings, in place.
     */
    private String ID = "910";
    private String CHANNEL_NAME = "ShareAll";
    private String NOTIFICATION_CHANNEL_DISCRIPTION = "ShareAll Notification";

    /**
     * Shows the cache alert using the custom layout. Because the notify ID is fixed at 107, a
     * later call replaces the visible alert instead of adding a second one.
     */
    public void addCacheNotification(String junkdays, String cachevalue, String packages, Context mContext) {

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notificationcache_layout_v1);
        contentView.setTextViewText(R.id.title, junkdays);
        contentView.setTextViewText(R.id.title2, cachevalue);
        contentView.setTextViewText(R.id.contentTitle, packages);
        // Only the "click_value" extra differs between the four alerts. It tells the opened
        // activity which screen was requested.
        Intent emptyIntent = new Intent(mContext, MapperActivity.class);
        emptyIntent.setAction(Intent.ACTION_MAIN);
        emptyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        emptyIntent.putExtra("click_type", "deeplink");
        emptyIntent.putExtra("click_value", "ccleaner");
        // Serves as both the PendingIntent request code and the notify ID. Keep it distinct per
        // alert. The four intents differ only in extras, which do not count when matching, so a
        // shared code with FLAG_UPDATE_CURRENT would overwrite another alert's extras.
        int flagId=NotificationValue.NOTIFICATION_CACHE;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,flagId, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Channels exist only from Android 8.0. Re-creating an existing channel ID never raises
        // its importance or undoes the user's changes, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;    //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(ID, CHANNEL_NAME, importance);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DISCRIPTION);
            manager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,ID)
                .setContentTitle(junkdays)
                .setContentTitle(cachevalue)
                .setContentText(packages)
                .setContent(contentView);
        builder.setContentIntent(pendingIntent);
        // From Lollipop the status bar draws small icons as white silhouettes, so a separate
        // status icon is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.status_app_icon);
        } else {
            builder.setSmallIcon(R.drawable.app_icon);
        }
        // Auto-cancel makes a tap dismiss the alert. The sound and vibrate defaults take effect
        // only below Android 8.0; on newer versions the channel's settings apply instead.
        Notification notification = builder.build();
        notification.contentIntent = pendingIntent;
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        notification.defaults|=Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        manager.notify(flagId, notification);
    }

    /**
     * Same steps as the cache alert, but with the junk layout, the "junkfile" click value and
     * notify ID 108. Before Lollipop it uses a different small icon.
     */
    public void addJunkNotification(String junkdaysj, String cachevaluej, String packagesj, Context mContext) {

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notificationjunk_layout_v1);
        contentView.setTextViewText(R.id.title, junkdaysj);
        contentView.setTextViewText(R.id.title2, cachevaluej);
        contentView.setTextViewText(R.id.contentTitle, packagesj);
        Intent emptyIntent = new Intent(mContext, MapperActivity.class);
        emptyIntent.setAction(Intent.ACTION_MAIN);
        emptyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        emptyIntent.putExtra("click_type", "deeplink");
        emptyIntent.putExtra("click_value", "junkfile");
        int flagIdj=NotificationValue.NOTIFICATION_JUNK;
        PendingIntent pendingIntentj = PendingIntent.getActivity(mContext,flagIdj, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importanceJ = NotificationManager.IMPORTANCE_HIGH;    //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(ID, CHANNEL_NAME, importanceJ);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DISCRIPTION);
            manager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,ID)
                .setContentTitle(junkdaysj)
                .setContentTitle(cachevaluej)
                .setContentText(packagesj)
                .setContent(contentView);
        builder.setContentIntent(pendingIntentj);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.status_app_icon);
        } else {
            builder.setSmallIcon(R.drawable.smart_tool_software);
        }
        Notification notificationj = builder.build();
        notificationj.contentIntent = pendingIntentj;
        notificationj.flags|=Notification.FLAG_AUTO_CANCEL;
        notificationj.defaults |= Notification.DEFAULT_SOUND;
        notificationj.defaults |= Notification.DEFAULT_VIBRATE;
        manager.notify(flagIdj, notificationj);

    }

    /**
     * Duplicate-photo alert: image layout, the "junkphoto" click value and notify ID 112.
     */
    public void addDuplicatephotosNotification(String junkdaysp, String cachevaluep, String packagesp, Context mContext) {

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notificationimage_layout);
        contentView.setTextViewText(R.id.title, junkdaysp);
        contentView.setTextViewText(R.id.title2, cachevaluep);
        contentView.setTextViewText(R.id.contentTitle, packagesp);
        Intent emptyIntent = new Intent(mContext, MapperActivity.class);
        emptyIntent.setAction(Intent.ACTION_MAIN);
        emptyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        emptyIntent.putExtra("click_type", "deeplink");
        emptyIntent.putExtra("click_value", "junkphoto");
        int flagIdp=NotificationValue.NOTIFICATION_IMAGE_DUP;
        PendingIntent pendingIntentp = PendingIntent.getActivity(mContext, flagIdp, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importanceP = NotificationManager.IMPORTANCE_HIGH;    //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(ID, CHANNEL_NAME, importanceP);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DISCRIPTION);
            manager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,ID)
                .setContentTitle(junkdaysp)
                .setContentText(cachevaluep)
                .setContentText(packagesp)
                .setContent(contentView);
        builder.setContentIntent(pendingIntentp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.status_app_icon);
        } else {
            builder.setSmallIcon(R.drawable.app_icon);
        }
        Notification notificationp = builder.build();
        notificationp.contentIntent = pendingIntentp;
        notificationp.flags|=Notification.FLAG_AUTO_CANCEL;
        notificationp.defaults |= Notification.DEFAULT_SOUND;
        notificationp.defaults |= Notification.DEFAULT_VIBRATE;
        manager.notify(flagIdp, notificationp);
    }

    /**
     * Batch alert: batch layout, the "batchuninstaller" click value and notify ID 114.
     */
    public void addBatchNotification(String junkdaysb, String cachevalueb, String packagesb, Context mContext) {

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notificationbatch_layout);
        contentView.setTextViewText(R.id.title, junkdaysb);
        contentView.setTextViewText(R.id.title2, cachevalueb);
        contentView.setTextViewText(R.id.contentTitle, packagesb);
        Intent emptyIntent = new Intent(mContext, MapperActivity.class);
        emptyIntent.setAction(Intent.ACTION_MAIN);
        emptyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        emptyIntent.putExtra("click_type", "deeplink");
        emptyIntent.putExtra("click_value", "batchuninstaller");
        int flagIdb=NotificationValue.NOTIFICATION_BATCH_UNINS;
        PendingIntent pendingIntentb = PendingIntent.getActivity(mContext, flagIdb, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;    //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(ID, CHANNEL_NAME, importance);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DISCRIPTION);
            manager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,ID)
                .setContentTitle(junkdaysb)
                .setContentText(cachevalueb)
                .setContentText(packagesb)
                .setContent(contentView);
        builder.setContentIntent(pendingIntentb);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.status_app_icon);
        } else {
            builder.setSmallIcon(R.drawable.app_icon);
        }
        Notification notificationb = builder.build();
        notificationb.contentIntent = pendingIntentb;
        notificationb.flags|=Notification.FLAG_AUTO_CANCEL;
        notificationb.defaults |= Notification.DEFAULT_SOUND;
        notificationb.defaults |= Notification.DEFAULT_VIBRATE;
        manager.notify(flagIdb, notificationb);
    }


    /**
     * Draws the drawable into a new ARGB_8888 bitmap at its intrinsic size. A drawable with no
     * intrinsic size reports -1, and createBitmap throws for any width or height of zero or less.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

}
