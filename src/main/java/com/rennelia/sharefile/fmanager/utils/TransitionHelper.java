package com.rennelia.sharefile.fmanager.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.DetailsActivity;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.appsbackup.AppConstant;
import com.rennelia.sharefile.fmanager.appsbackup.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scene transitions: the participants of a shared-element transition, and the move from a list
 * row to DetailsActivity, whose image shares the row's R.id.img_category image.
 */
public class TransitionHelper {

    /**
     * Adds the navigation bar background, and the status bar background when asked, to the given
     * pairs, so that the bars do not flicker over the transition. Views that do not exist and a
     * single null pair are left out.
     */
    @SuppressWarnings("unchecked")
    public static Pair<View, String>[] createSafeTransitionParticipants(Activity activity, boolean includeStatusBar, Pair... otherParticipants) {
        View decor = activity.getWindow().getDecorView();
        List<Pair> participants = new ArrayList<>();
        if (includeStatusBar) {
            addViewPair(decor.findViewById(android.R.id.statusBarBackground), participants);
        }
        addViewPair(decor.findViewById(android.R.id.navigationBarBackground), participants);
        if (otherParticipants != null && !(otherParticipants.length == 1 && otherParticipants[0] == null)) {
            participants.addAll(Arrays.asList(otherParticipants));
        }
        return participants.toArray(new Pair[participants.size()]);
    }

    private static void addViewPair(View view, List<Pair> participants) {
        if (view != null) {
            participants.add(new Pair<>(view, ViewCompat.getTransitionName(view)));
        }
    }

    public static void transitionToActivity(AppCompatActivity activity, View row, AppInfo appInfo) {
        DataShare.getInstance().setAppInfo(appInfo);
        startDetails(activity, row, false);
    }

    public static void transitionToActivity(AppCompatActivity activity, View row, MediaData mediaData, boolean isTextAttached) {
        DataShare.getInstance().setMediaData(mediaData);
        startDetails(activity, row, isTextAttached);
    }

    /**
     * Starts DetailsActivity. When the row has an R.id.img_category image it is the shared
     * element, under the transition name that DetailsActivity's image carries.
     */
    private static void startDetails(AppCompatActivity activity, View row, boolean isTextAttached) {
        Intent intent = new Intent(activity, DetailsActivity.class);
        intent.putExtra(AppConstant.KEY_TEXT_ATTACHED, isTextAttached);
        View image = row.findViewById(R.id.img_category);
        if (image == null) {
            activity.startActivity(intent);
            return;
        }
        String transitionName = activity.getString(R.string.transition_details_image);
        ViewCompat.setTransitionName(image, transitionName);
        Pair[] pairs = createSafeTransitionParticipants(activity, false, new Pair<>(image, transitionName));
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
        activity.startActivity(intent, options.toBundle());
    }
}
