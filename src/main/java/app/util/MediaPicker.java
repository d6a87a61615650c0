package app.util;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.belmenix.audit.utils.PictureUtil;

import java.util.List;

/**
 * Takes or picks pictures for a fragment and imports them into the app's media folder; the work is
 * done by {@link PictureUtil}.
 */
public final class MediaPicker {
    private MediaPicker() {
    }

    /** Starts the camera; the result comes back to the fragment with the given request code. */
    public static void takePicture(Fragment fragment, int requestCode) {
        PictureUtil.takePicture(fragment, requestCode);
    }

    /** Starts the gallery (several pictures allowed); the result comes back with the request code. */
    public static void pickImages(Fragment fragment, int requestCode) {
        PictureUtil.choosePictures(fragment, requestCode);
    }

    /** Imports the picture the camera took; its path in the media folder, or null on failure. */
    public static String getCapturedImagePath(Fragment fragment) {
        return PictureUtil.importTakenPicture(fragment);
    }

    /** Imports the pictures picked in the gallery; their paths in the media folder. */
    public static List<String> getPickedImagePaths(Fragment fragment, Intent data) {
        return PictureUtil.importChosenPictures(fragment, data);
    }
}
