/*
 * Shows one button per received-file category, each labelled with how many entries sit in that
 * category's folder, and opens the list screen for the tapped category. onCreate counts the six
 * folders once and fills the labels. onClick sends the chosen category's count, label, media type
 * and folder to ReceivedFilesActivityNew with request code 101. When that screen returns,
 * onActivityResult subtracts the number of deleted files from the matching counter and refreshes
 * its label. Banner and full-screen ads are shown through AHandler when ads are enabled and a
 * network is available.
 */
package com.rennelia.sharefile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.app.share.activity.BaseActivity;
import com.app.share.util.Utils;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import engine.app.adshandler.AHandler;

import java.io.File;

public class ReceivedDataActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Per-category entry counts, set once in onCreate from the received folders and later lowered by
   * onActivityResult as the list screen reports deletions. Each count also gates its button, since
   * a zero count shows a toast instead of opening the list.
   */
  private int appFile_Count = 0;
  private int imageFile_Count = 0;
  private int audioFile_Count = 0;
  private int videoFile_Count = 0;
  private int docFile_Count = 0;
  private int otherFile_Count = 0;
  private Button btn_apps,btn_image, btn_audio, btn_video, btn_doc, btn_other;
  private AHandler aHandler;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_received_data);

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    btn_apps  = findViewById(R.id.btn_apps);
    btn_image = findViewById(R.id.btn_image);
    btn_audio = findViewById(R.id.btn_audio);
    btn_video = findViewById(R.id.btn_video);
    btn_doc   = findViewById(R.id.btn_doc);
    btn_other = findViewById(R.id.btn_other);

    // Each category reads one named folder through Utils.getDirectory, and its count is the number
    // of entries File.list() returns, so subfolders count too. A missing path fails isDirectory,
    // and list() returns null on an I/O error, so in both cases the count stays at its initial 0.
    File appDirectory = Utils.getDirectory("Apps");
    if (appDirectory.isDirectory() && appDirectory.list() != null) {
      appFile_Count = appDirectory.list().length;
    }

    File imageDirectory = Utils.getDirectory("Images");
    if (imageDirectory.isDirectory() && imageDirectory.list() != null) {
      imageFile_Count = imageDirectory.list().length;
    }

    File audioDirectory = Utils.getDirectory("Audios");
    if (audioDirectory.isDirectory() && audioDirectory.list() != null) {
      audioFile_Count = audioDirectory.list().length;
    }

    File videoDirectory = Utils.getDirectory("Videos");
    if (videoDirectory.isDirectory() && videoDirectory.list() != null) {
      videoFile_Count = videoDirectory.list().length;
    }

    File docDirectory = Utils.getDirectory("Documents");
    if (docDirectory.isDirectory() && docDirectory.list() != null) {
      docFile_Count = docDirectory.list().length;
    }

    File otherDirectory = Utils.getDirectory("Other");
    if (otherDirectory.isDirectory() && otherDirectory.list() != null) {
      otherFile_Count = otherDirectory.list().length;
    }

    // Every label is built from the same file_count format string, filled with the category name
    // and its count. onActivityResult rebuilds labels with the same arguments, so the text keeps
    // one form.
    btn_apps.setText(getString(R.string.file_count, getString(R.string.file_type_app), appFile_Count));
    btn_image.setText(getString(R.string.file_count, getString(R.string.file_type_photo), imageFile_Count));
    btn_audio.setText(getString(R.string.file_count, getString(R.string.file_type_music), audioFile_Count));
    btn_video.setText(getString(R.string.file_count, getString(R.string.file_type_video), videoFile_Count));
    btn_doc.setText(getString(R.string.file_count, getString(R.string.file_type_file), docFile_Count));
    btn_other.setText(getString(R.string.file_count, getString(R.string.file_type_other), otherFile_Count));

    btn_apps.setOnClickListener(this);
    btn_image.setOnClickListener(this);
    btn_audio.setOnClickListener(this);
    btn_video.setOnClickListener(this);
    btn_doc.setOnClickListener(this);
    btn_other.setOnClickListener(this);
    // doEngineWork has to run before showFullAd because it is what sets aHandler. With ads off, or
    // aHandler still null, showFullAd does nothing.
    doEngineWork();
    showFullAd();
  }

  /**
   * The up arrow finishes this screen, and the item is still passed on to the superclass
   * afterwards.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onClick(View view) {
    // An attempt at a full-screen ad comes first on every click, even for a category that then
    // turns out to be empty.
    showFullAd();
    // mediaType stays -1 for a view id that no case matches, and the check after the switch then
    // skips launching anything.
    int mediaType = -1, count = 0;
    String fileType = null;
    String mediaDirectory = null;
    String header = null;

    switch (view.getId()) {
      case R.id.btn_apps:
        if (appFile_Count == 0) {
          showToast(R.string.no_data);
          return;
        }
        count = appFile_Count;
        fileType = getString(R.string.file_type_app);
        // These mediaType codes must match the ones onActivityResult checks, because the next
        // screen returns the same value.
        mediaType = MediaConstants.MEDIA_APK;
        header = btn_apps.getText().toString();
        mediaDirectory = "Apps";
        break;

      case R.id.btn_image:
        if (imageFile_Count == 0) {
          showToast(R.string.no_data);
          return;
        }
        header = btn_image.getText().toString();
        fileType = getString(R.string.file_type_photo);
        count = imageFile_Count;
        mediaType = MediaConstants.MEDIA_IMAGE;
        mediaDirectory = "Images";
        break;

      case R.id.btn_audio:
        if (audioFile_Count == 0) {
          showToast(R.string.no_data);
          return;
        }

        header = btn_audio.getText().toString();
        fileType = getString(R.string.file_type_music);
        count = audioFile_Count;
        mediaType = MediaConstants.MEDIA_AUDIO;
        mediaDirectory = "Audios";
        break;

      case R.id.btn_video:
        if (videoFile_Count == 0) {
          showToast(R.string.no_data);
          return;
        }

        header = btn_video.getText().toString();
        count = videoFile_Count;
        fileType = getString(R.string.file_type_video);
        mediaType = MediaConstants.MEDIA_VIDEO;
        mediaDirectory = "Videos";
        break;

      case R.id.btn_doc:
        if (docFile_Count == 0) {
          showToast(R.string.no_data);
          return;
        }

        header = btn_doc.getText().toString();
        fileType = getString(R.string.file_type_file);
        count = docFile_Count;
        mediaType = MediaConstants.MEDIA_DOC;
        mediaDirectory = "Documents";
        break;

      case R.id.btn_other:
        if (otherFile_Count == 0) {
          showToast(R.string.no_data);
          return;
        }

        header = btn_other.getText().toString();
        fileType = getString(R.string.file_type_other);
        count = otherFile_Count;
        mediaType = MediaConstants.MEDIA_FILE;
        mediaDirectory = "Other";
        break;
    }

    // The list screen reads fileCount, fileType, mediaType and mediaDirectory under these same
    // keys. Request code 101 is the value onActivityResult filters on.
    if (mediaType != -1) {
      Intent i = new Intent(ReceivedDataActivity.this, ReceivedFilesActivityNew.class);
      i.putExtra("fileCount", count);
      i.putExtra("fileType", fileType);
      i.putExtra("mediaType", mediaType);
      i.putExtra("header", header);
      i.putExtra("mediaDirectory", mediaDirectory);

      startActivityForResult(i, 101);
    }
  }

  /**
   * The list screen returns RESULT_OK with the media type and how many files it deleted.
   * Subtracting that from the matching counter keeps the button in step without rescanning the
   * folder: for example, 10 images with 3 deleted leaves Images at 7. A missing count extra
   * defaults to 0, which leaves the counter unchanged.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 101) {
      if (resultCode == Activity.RESULT_OK) {
        int mediaType     = data.getIntExtra("mediaType", 0);
        int decrementCount = data.getIntExtra("count", 0);

        if (mediaType == MediaConstants.MEDIA_APK) {
          appFile_Count = appFile_Count - decrementCount;
          btn_apps.setText(getString(R.string.file_count, getString(R.string.file_type_app), appFile_Count));
        } else if (mediaType == MediaConstants.MEDIA_IMAGE) {
          imageFile_Count = imageFile_Count - decrementCount;
          btn_image.setText(getString(R.string.file_count, getString(R.string.file_type_photo), imageFile_Count));
        } else if (mediaType == MediaConstants.MEDIA_AUDIO) {
          audioFile_Count = audioFile_Count - decrementCount;
          btn_audio.setText(getString(R.string.file_count, getString(R.string.file_type_music), audioFile_Count));
        } else if (mediaType == MediaConstants.MEDIA_VIDEO) {
          videoFile_Count = videoFile_Count - decrementCount;
          btn_video.setText(getString(R.string.file_count, getString(R.string.file_type_video), videoFile_Count));
        } else if (mediaType == MediaConstants.MEDIA_DOC) {
          docFile_Count = docFile_Count - decrementCount;
          btn_doc.setText(getString(R.string.file_count, getString(R.string.file_type_file), docFile_Count));
        } else if (mediaType == MediaConstants.MEDIA_FILE) {
          otherFile_Count = otherFile_Count - decrementCount;
          btn_other.setText(getString(R.string.file_count, getString(R.string.file_type_other), otherFile_Count));
        }
      }
    }
  }

  //======================================Ad Methods==========================================
  private void doEngineWork() {
    // Ads are set up only when the IS_ADS_FILE switch is on. The banner container is filled only
    // when a network connection exists and the layout has an adsbanner view; otherwise it keeps
    // whatever visibility the layout gives it.
    if (Constants.IS_ADS_FILE) {
      aHandler = AHandler.getInstance();
      LinearLayout mAdView = findViewById(R.id.adsbanner);
      if (FileUtils.isNetworkConnected(this) && mAdView != null) {
        mAdView.setVisibility(View.VISIBLE);
        mAdView.addView(aHandler.getBannerRectangle(this));
      }
    }
  }

  private void showFullAd() {
    // Both the ad switch and a live connection are checked on each call, and aHandler is null
    // unless doEngineWork ran with ads enabled.
    if (Constants.IS_ADS_FILE && FileUtils.isNetworkConnected(this)) {
      if (aHandler != null) {
        aHandler.showFullAds(this, false);
      }
    }
  }
}
