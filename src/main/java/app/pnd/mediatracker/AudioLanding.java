/*
 * Presents the audio file whose path and display name are stored in MediaPreferences: its embedded
 * cover art, name and size. Buttons play or edit it in another app, share it, delete it after
 * confirmation, or open a dialog of file details. init must run first in onCreate because it
 * creates mediaPreferences and binds every view that the later setup methods use. The details,
 * delete and share handlers read the stored path again each time they fire, while playMedia builds
 * one File when it registers its listeners.
 */
package app.pnd.mediatracker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class AudioLanding extends AppCompatActivity {

    private TextView fileName, fileSize;
    private Button play;
    private ImageView iv_media, iv_edit, iv_delete, iv_share, iv_details;
    private MediaPreferences mediaPreferences;
    private LinearLayout adsbanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_observer);

        init();
        setAudio();
        shareAudio();
        deleteMedia();
        playMedia();
        getDetails();
        adsbanner = findViewById(R.id.adsbanner);
        adsbanner.addView(AHandler.getInstance().getAdaptiveBanner(this));
    }

    private void getDetails() {

        iv_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog=new Dialog(AudioLanding.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.detail_dialog);
                // The dialog reads the file at click time: its name, last-modified date, size in
                // whole kb (e.g. 1,536 bytes shows "1 kb") and the path exactly as stored.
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
     * Formats an epoch-millisecond timestamp as two-digit day, two-digit month and four-digit
     * year, in the device's default time zone.
     */
    private String getDate(long timeStamp){

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeStamp);
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    private void deleteMedia() {

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(AudioLanding.this, R.style.Dialog)
                        .setTitle("Are you sure?")
                        .setMessage("This Audio will be deleted from your phone.")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After Yes the activity finishes whether delete() returns true or
                                // false.
                                File audioFile = new File(mediaPreferences.getMediaPath());
                                if (audioFile.delete()) {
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
        fileName = findViewById(R.id.audio_name);
        fileSize = findViewById(R.id.audio_size);
        play = findViewById(R.id.btn_play);
    }

    private void setAudio() {
        File audio = new File(mediaPreferences.getMediaPath());
        if (audio.exists()) {

            // The retriever is used only to pull the embedded picture bytes, and it is released
            // before decoding so its native resources are freed whatever the image result.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            BitmapFactory.Options options = new BitmapFactory.Options();

            mmr.setDataSource(getApplicationContext(), Uri.fromFile(audio));
            byte[] coverArt = mmr.getEmbeddedPicture();
            try {
                // release() is declared to throw IOException, so the call is wrapped here.
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With no embedded picture, getEmbeddedPicture returns null and iv_media keeps the
            // layout's image; the default drawable is set only when bytes exist but cannot be
            // decoded.
            if (coverArt != null) {
                Bitmap songImage = BitmapFactory.decodeByteArray(coverArt, 0, coverArt.length, options);
                if (songImage != null) {
                    iv_media.setImageBitmap(songImage);
                } else {
                    iv_media.setImageResource(R.drawable.iv_default);
                }
            }
            fileName.setText(mediaPreferences.getMediaName());
            // The size is converted in two integer steps, bytes to KB and then to MB once it
            // reaches 1024 KB: 3,500,000 bytes gives 3417 KB and so "3 Mb", while 500,000 bytes
            // gives "488 Kb".
            long size = getFileSize(audio) / 1024;
            String t;
            if (size >= 1024) {
                t = size / 1024 + " Mb";
            } else {
                t = size + " Kb";
            }
            fileSize.setText(t);
        } else {
            // When the file is missing, only a toast is shown; the activity stays open with the
            // layout's default name and size.
            Toast.makeText(this, "File Does Not Exist", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareAudio() {
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(mediaPreferences.getMediaPath());
                Uri audioUri = Uri.fromFile(file);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
                shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
                startActivity(Intent.createChooser(shareIntent, "Share Cover Image"));
            }
        });
    }

    private void playMedia() {

        // The File is built once here, so play and edit open the path that was stored when
        // onCreate ran, even if the preference changes later.
        final File file = new File(mediaPreferences.getMediaPath());
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);
            }
        });

        // Edit sends the same ACTION_VIEW intent as play, so both hand the file to whichever app
        // handles audio.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);
            }
        });
    }

    private String getShareText() {
        return "I'm using FileShare," +
                "Download it from https://play.google.com/store/apps/details?id=com.example.fileshare";
    }

    /**
     * Returns a file's length, or for a directory the recursive sum of all entries beneath it. For
     * example, a folder with 100- and 300-byte files and a subfolder holding 50 bytes gives 450.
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
}
