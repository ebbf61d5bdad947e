/*
 * Posts four kinds of high-importance notifications, each with a custom RemoteViews layout whose
 * three text views show the amount, title and message arguments, and a tap action that opens
 * MapperActivity with click_type and click_value extras. Every public method takes the same steps
 * in the same order: fill the layout, build the launch intent and its PendingIntent, make sure the
 * shared channel exists on Android O and later, build with NotificationCompat, then post. The
 * NotificationValue constant each method picks is both the PendingIntent request code and the
 * notification ID, so each kind replaces its own earlier notification instead of stacking. The
 * three channel fields are the only state the methods share.
 */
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

public class NotificationView {
    /**
     * Channel ID used both when the channel is created and when the builder is made, so on Android
     * O and later every notification from these methods lands in the same channel.
     */
    private String ID = "910";
    private String CHANNEL_NAME = "ShareAll";
    private String NOTIFICATION_CHANNEL_DISCRIPTION = "ShareAll Notification";

    /**
     * Amount goes to R.id.title, title to R.id.title2 and message to R.id.contentTitle; tapping
     * opens MapperActivity with click_value "ccleaner".
     */
    public void addCacheNotification(String amount, String title, String message, Context mContext) {

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notificationcache_layout_v1);
        contentView.setTextViewText(R.id.title, amount);
        contentView.setTextViewText(R.id.title2, title);
        contentView.setTextViewText(R.id.contentTitle, message);
        // Component, action and category are the same in all four methods, so the two extras are
        // the only difference between their intents.
        Intent emptyIntent = new Intent(mContext, MapperActivity.class);
        emptyIntent.setAction(Intent.ACTION_MAIN);
        emptyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        emptyIntent.putExtra("click_type", "deeplink");
        emptyIntent.putExtra("click_value", "ccleaner");
        int flagId=NotificationValue.NOTIFICATION_CACHE;
        // PendingIntent matching ignores extras, so the distinct request code flagId keeps the
        // four kinds from sharing one PendingIntent; FLAG_UPDATE_CURRENT rewrites the extras of an
        // existing one with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,flagId, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Channels exist only from API 26; creating one with an ID that already exists does not
        // add a second channel, the system keeps the existing one and may update its name and
        // description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;    //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(ID, CHANNEL_NAME, importance);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DISCRIPTION);
            manager.createNotificationChannel(notificationChannel);
        }
        // setContent supplies the custom layout, which is what the notification shows instead of
        // the standard title and text views.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,ID)
                .setContentTitle(amount)
                .setContentTitle(title)
                .setContentText(message)
                .setContent(contentView);
        builder.setContentIntent(pendingIntent);
        // Lollipop and later get a separate status-bar drawable as small icon; older versions get
        // a different drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.status_app_icon);
        } else {
            builder.setSmallIcon(R.drawable.app_icon);
        }
        Notification notification = builder.build();
        notification.contentIntent = pendingIntent;
        // FLAG_AUTO_CANCEL dismisses the notification when it is tapped; the default sound and
        // vibration bits take effect below Android O, where channels do not yet control these
        // settings.
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        notification.defaults|=Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Posting under the same ID as the request code means a second cache notification replaces
        // one still showing.
        manager.notify(flagId, notification);
    }

    /**
     * Same steps as addCacheNotification with the junk layout, click_value "junkfile" and ID
     * NOTIFICATION_JUNK; below Lollipop its small icon is smart_tool_software instead of app_icon.
     */
    public void addJunkNotification(String amount, String title, String message, Context mContext) {

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notificationjunk_layout_v1);
        contentView.setTextViewText(R.id.title, amount);
        contentView.setTextViewText(R.id.title2, title);
        contentView.setTextViewText(R.id.contentTitle, message);
        Intent emptyIntent = new Intent(mContext, MapperActivity.class);
        emptyIntent.setAction(Intent.ACTION_MAIN);
        emptyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        emptyIntent.putExtra("click_type", "deeplink");
        emptyIntent.putExtra("click_value", "junkfile");
        int flagId=NotificationValue.NOTIFICATION_JUNK;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,flagId, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;    //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(ID, CHANNEL_NAME, importance);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DISCRIPTION);
            manager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,ID)
                .setContentTitle(amount)
                .setContentTitle(title)
                .setContentText(message)
                .setContent(contentView);
        builder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.status_app_icon);
        } else {
            builder.setSmallIcon(R.drawable.smart_tool_software);
        }
        Notification notification = builder.build();
        notification.contentIntent = pendingIntent;
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        manager.notify(flagId, notification);

    }

    /**
     * Same steps as addCacheNotification with the image layout, click_value "junkphoto" and ID
     * NOTIFICATION_IMAGE_DUP.
     */
    public void addDuplicatephotosNotification(String amount, String title, String message, Context mContext) {

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notificationimage_layout);
        contentView.setTextViewText(R.id.title, amount);
        contentView.setTextViewText(R.id.title2, title);
        contentView.setTextViewText(R.id.contentTitle, message);
        Intent emptyIntent = new Intent(mContext, MapperActivity.class);
        emptyIntent.setAction(Intent.ACTION_MAIN);
        emptyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        emptyIntent.putExtra("click_type", "deeplink");
        emptyIntent.putExtra("click_value", "junkphoto");
        int flagId=NotificationValue.NOTIFICATION_IMAGE_DUP;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, flagId, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;    //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(ID, CHANNEL_NAME, importance);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DISCRIPTION);
            manager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,ID)
                .setContentTitle(amount)
                .setContentText(title)
                .setContentText(message)
                .setContent(contentView);
        builder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.status_app_icon);
        } else {
            builder.setSmallIcon(R.drawable.app_icon);
        }
        Notification notification = builder.build();
        notification.contentIntent = pendingIntent;
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        manager.notify(flagId, notification);
    }

    /**
     * Same steps as addCacheNotification with the batch layout, click_value "batchuninstaller" and
     * ID NOTIFICATION_BATCH_UNINS.
     */
    public void addBatchNotification(String amount, String title, String message, Context mContext) {

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notificationbatch_layout);
        contentView.setTextViewText(R.id.title, amount);
        contentView.setTextViewText(R.id.title2, title);
        contentView.setTextViewText(R.id.contentTitle, message);
        Intent emptyIntent = new Intent(mContext, MapperActivity.class);
        emptyIntent.setAction(Intent.ACTION_MAIN);
        emptyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        emptyIntent.putExtra("click_type", "deeplink");
        emptyIntent.putExtra("click_value", "batchuninstaller");
        int flagId=NotificationValue.NOTIFICATION_BATCH_UNINS;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, flagId, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;    //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(ID, CHANNEL_NAME, importance);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DISCRIPTION);
            manager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,ID)
                .setContentTitle(amount)
                .setContentText(title)
                .setContentText(message)
                .setContent(contentView);
        builder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.status_app_icon);
        } else {
            builder.setSmallIcon(R.drawable.app_icon);
        }
        Notification notification = builder.build();
        notification.contentIntent = pendingIntent;
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        manager.notify(flagId, notification);
    }


    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap by stretching its
     * bounds over the whole canvas; the drawable needs positive intrinsic width and height,
     * because createBitmap throws IllegalArgumentException for a size of zero or below, as
     * returned by drawables with no intrinsic size.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

}
