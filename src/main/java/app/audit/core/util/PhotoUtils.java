package app.audit.core.util;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.belmenix.audit.utils.PictureUtil;

import java.util.List;

/**
 * Takes or picks photos for a fragment and imports them into the app's media folder; the work is
 * done by {@link PictureUtil}.
 */
public final class PhotoUtils {
    private PhotoUtils() {
    }

    /** Starts the camera; the result comes back to the fragment with the given request code. */
    public static void takePhoto(Fragment fragment, int requestCode) {
        PictureUtil.takePicture(fragment, requestCode);
    }

    /** Starts the gallery; the result comes back to the fragment with the given request code. */
    public static void pickImage(Fragment fragment, int requestCode) {
        PictureUtil.choosePictures(fragment, requestCode);
    }

    /** Imports the photo the camera took; its path in the media folder, or null on failure. */
    public static String getCapturedPath(Fragment fragment) {
        return PictureUtil.importTakenPicture(fragment);
    }

    /** Imports the photos picked in the gallery; their paths in the media folder. */
    public static List<String> getPickedPaths(Fragment fragment, Intent data) {
        return PictureUtil.importChosenPictures(fragment, data);
    }
}
