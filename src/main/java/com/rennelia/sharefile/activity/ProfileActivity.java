package com.rennelia.sharefile.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.share.activity.BaseActivity;
import com.app.share.util.Utils;
import com.app.share.views.CircleImageView;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.appsbackup.AppConstant;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.fmanager.utils.ProfileDB;

import java.io.File;

/**
 * The user's profile: the name other devices see, and the picture, either one of the eight
 * bundled avatars or a photo from the gallery. Save stores them where MainActivity and Utils read
 * them: the name, the image path ("1" to "8" for an avatar, AppConstant.USER_IMAGE for a photo,
 * which itself goes into ProfileDB) and the profile-setup flag. Leaving without Save keeps the old
 * profile.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    private static final int PICK_PHOTO = 102;
    /**
     * Side, in pixels, of the square the picked photo is cut to before it is stored.
     */
    private static final int PHOTO_SIZE = 300;

    private static final int[] AVATAR_IDS = {R.id.avatar_1, R.id.avatar_2, R.id.avatar_3, R.id.avatar_4,
            R.id.avatar_5, R.id.avatar_6, R.id.avatar_7, R.id.avatar_8};
    private static final int[] AVATAR_ICONS = {R.drawable.share_user_icon_1, R.drawable.share_user_icon_2,
            R.drawable.share_user_icon_3, R.drawable.share_user_icon_4, R.drawable.share_user_icon_5,
            R.drawable.share_user_icon_6, R.drawable.share_user_icon_7, R.drawable.share_user_icon_8};

    private CircleImageView imgProfile;
    private EditText etName;
    private ImageView[] avatars = new ImageView[AVATAR_IDS.length];

    /**
     * The image path Save will store.
     */
    private String imagePath;
    /**
     * A photo picked on this visit; it goes into ProfileDB only on Save.
     */
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(R.string.profile_title);

        imgProfile = findViewById(R.id.img_profile);
        etName = findViewById(R.id.et_name);
        for (int i = 0; i < AVATAR_IDS.length; i++) {
            avatars[i] = findViewById(AVATAR_IDS[i]);
            avatars[i].setOnClickListener(this);
        }
        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        AppPreference preference = AppPreference.getInstance(this);
        etName.setText(preference.getUserName());
        etName.setSelection(etName.getText().length());

        // A saved photo is shown as long as ProfileDB still holds it; otherwise the saved avatar,
        // or the first one when none was chosen yet.
        String saved = preference.getUserImagePath();
        Bitmap savedPhoto = null;
        if (saved.length() > 1 && !saved.equalsIgnoreCase("NA")) {
            savedPhoto = new ProfileDB(this).getImage();
        }
        if (savedPhoto != null) {
            imagePath = saved;
            imgProfile.setImageBitmap(savedPhoto);
        } else {
            selectAvatar(avatarIndex(saved));
        }
    }

    private int avatarIndex(String path) {
        for (int i = 0; i < AVATAR_IDS.length; i++) {
            if (String.valueOf(i + 1).equals(path)) {
                return i;
            }
        }
        return 0;
    }

    private void selectAvatar(int index) {
        imagePath = String.valueOf(index + 1);
        photo = null;
        imgProfile.setImageResource(AVATAR_ICONS[index]);
        for (int i = 0; i < avatars.length; i++) {
            avatars[i].setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_photo) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_choose_photo)), PICK_PHOTO);
        } else if (vid == R.id.btn_save) {
            saveProfile();
        } else {
            for (int i = 0; i < AVATAR_IDS.length; i++) {
                if (vid == AVATAR_IDS[i]) {
                    selectAvatar(i);
                }
            }
        }
    }

    private void saveProfile() {
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            etName.setError(getString(R.string.profile_enter_name));
            return;
        }
        AppPreference preference = AppPreference.getInstance(this);
        preference.addUserName(name);
        if (photo != null) {
            new ProfileDB(this).saveImage(photo);
        }
        preference.setUserImagePath(imagePath);
        preference.addProfileSetupStatus(true);
        setResult(RESULT_OK);
        supportFinishAfterTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = null;
            String path = getImagePath(data.getData());
            if (path != null) {
                bitmap = Utils.decodeFile(new File(path), PHOTO_SIZE);
            }
            if (bitmap != null) {
                photo = ThumbnailUtils.extractThumbnail(bitmap, PHOTO_SIZE, PHOTO_SIZE);
                imagePath = AppConstant.USER_IMAGE;
                imgProfile.setImageBitmap(photo);
                for (ImageView avatar : avatars) {
                    avatar.setSelected(false);
                }
            } else {
                showToast(R.string.profile_photo_failed);
            }
        }
    }

    /**
     * The file behind a picture picked from the media store, or null when the store has none.
     */
    private String getImagePath(Uri uri) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
