/*
 * Presents the image whose path and display name are stored in MediaPreferences, decoded at a
 * reduced size that still covers the screen. Tapping the image or the edit icon opens it in
 * another app, and other handlers share it, delete it after confirmation, or show a details
 * dialog. init runs before setBitmap and the handler setup because it creates mediaPreferences and
 * binds the views they use. Unlike the audio screen, setBitmap closes the activity when the stored
 * file is missing. Each handler rebuilds the File from the stored path when it fires.
 */
package app.pnd.mediatracker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import engine.app.adshandler.AHandler;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class ImageLanding extends AppCompatActivity {

    private MediaPreferences mediaPreferences;
    private TextView fileName, fileSize;
    private Button play;
    private ImageView iv_media, iv_edit, iv_delete, iv_share, iv_details;
    private String mediaType;
    private LinearLayout adsbanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_observer);

        // AHandler's v2CallOnBGLaunch receives this activity before any views are bound or media
        // is loaded.
        AHandler.getInstance().v2CallOnBGLaunch(this);

        init();
        setBitmap();
        shareImage();
        deleteMedia();
        editImage();
        getDetails();
        setImageClick();
        adsbanner = findViewById(R.id.adsbanner);
        adsbanner.addView(AHandler.getInstance().getAdaptiveBanner(this));

    }

    private void setImageClick() {

        iv_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(mediaPreferences.getMediaPath());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                startActivity(intent);
            }
        });
    }

    private void getDetails() {

        iv_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog=new Dialog(ImageLanding.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.detail_dialog);
                // Values are read at click time, so a file removed since launch shows a size of 0
                // and a lastModified of 0, which formats as the epoch date in the local zone.
                File mediaFile=new File(mediaPreferences.getMediaPath());
                TextView title=dialog.findViewById(R.id.tv_title);
                TextView date=dialog.findViewById(R.id.tv_time);
                TextView size=dialog.findViewById(R.id.tv_fileSize);
                TextView path=dialog.findViewById(R.id.tv_path);
                title.setText(mediaFile.getName());
                date.setText(getDate(mediaFile.lastModified()));
                size.setText(mediaFile.length() / 1024 + " kb");
                path.setText(mediaFile.getPath());
                dialog.show();
            }
        });
    }

    /**
     * A directory's size is the sum over its entries at every depth, and a plain file's size is
     * its length.
     */
    public static long getFileSize(File file) {
        long size;
        if (file.isDirectory()) {
            size = 0;
            for (File child : file.listFiles()) {
                size += getFileSize(child);
            }
        } else {
            size = file.length();
        }

        return size;
    }

    /**
     * Produces day-month-year with two-digit day and month, using the device's default time zone.
     */
    private String getDate(long timeStamp){

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeStamp);
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    private void editImage() {

        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(mediaPreferences.getMediaPath());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                startActivity(intent);
            }
        });
    }

    private void setBitmap() {

        if (getIntent() != null) {
            // The media_type extra is read from the launching Bundle and is used only in the log
            // line below.
            mediaType = getIntent().getExtras().getString("media_type");
            System.out.println("let me check the Ladning page file " + mediaPreferences.getMediaPath() + " " + mediaType);
            if (new File(mediaPreferences.getMediaPath()).exists()) {
                // Decoded at the largest power-of-two reduction that still covers the screen, so a
                // camera photo fits in memory and can be drawn. decodeFile returns null for data it
                // cannot decode, which leaves iv_media empty.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass fills only outWidth and outHeight, without allocating any
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mediaPreferences.getMediaPath(), options);
                // screen is the longer display side in pixels, so the result does not depend on
                // orientation.
                int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                options.inSampleSize = 1;
                // The sample size doubles while one more halving would still leave the long side
                // at or above screen. For an 8000x6000 photo and a 2340-pixel screen, 8000/2=4000
                // passes and gives 2, then 8000/4=2000 fails, so the image decodes at 4000x3000.
                // If bounds decoding failed, the sizes are -1 and the loop does not run.
                while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= screen)
                    options.inSampleSize *= 2;
                // Clearing the flag makes the second call return a real bitmap at the chosen
                // sample size.
                options.inJustDecodeBounds = false;
                Bitmap myBitmap = BitmapFactory.decodeFile(mediaPreferences.getMediaPath(), options);
                iv_media.setImageBitmap(myBitmap);
                fileName.setText(mediaPreferences.getMediaName());
                // The size is always shown in whole Kb, with no switch to Mb, e.g. 5,242,880 bytes
                // shows "5120 Kb".
                fileSize.setText(getFileSize(new File(mediaPreferences.getMediaPath())) / 1024 + " Kb");
            } else {
                Toast.makeText(this, "File Does Not Exist", Toast.LENGTH_SHORT).show();
                // A missing file shows a toast and closes the screen, so no handler runs against
                // an absent path.
                finish();
            }
        }
    }

    private void shareImage() {
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(mediaPreferences.getMediaPath());
                Uri imageUri = Uri.fromFile(file);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, "Share Cover Image"));

            }
        });
    }

    private String getShareText() {
        return "I'm using FileShare," +
                "Download it from https://play.google.com/store/apps/details?id=com.example.fileshare";
    }

    private void deleteMedia() {

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ImageLanding.this, R.style.Dialog)
                        .setTitle("Are you sure?")
                        .setMessage("This Image will be deleted from your phone.")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File imgFile = new File(mediaPreferences.getMediaPath());
                                // After Yes the activity finishes whether or not delete()
                                // succeeded.
                                if (imgFile.delete()) {
                                    finish();
                                }
                                finish();
                            }
                        }).create().show();
            }
        });
    }

    private void init() {
        mediaPreferences = new MediaPreferences(this);
        iv_media = findViewById(R.id.iv_media);
        iv_edit = findViewById(R.id.edit);
        iv_delete = findViewById(R.id.delete);
        iv_share = findViewById(R.id.share);
        iv_details = findViewById(R.id.details);
        // The name and size views are found through the audio_name and audio_size ids, which this
        // class's image_observer layout also uses.
        fileName = findViewById(R.id.audio_name);
        fileSize = findViewById(R.id.audio_size);
        play = findViewById(R.id.btn_play);
    }

}
