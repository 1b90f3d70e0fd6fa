/*
 * Starts the two external pickers used to get a new photo. The result of each comes back to the
 * given fragment's onActivityResult under the given request code.
 */
package ru.evdedor.dating.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.commonsware.cwac.cam2.AbstractCameraActivity;
import com.commonsware.cwac.cam2.CameraActivity;
import com.commonsware.cwac.cam2.ZoomStyle;

import me.nereo.multi_image_selector.MultiImageSelector;

public class TakePictureUtils {

    public static void choosePhoto(Fragment fragment, int requestCode) {
        // Single-selection mode with the camera tile hidden, so the picker returns one existing
        // image.
        MultiImageSelector.create()
                .single()
                .showCamera(false)
                .start(fragment, requestCode);
    }

    public static void imageCapture(Fragment fragment, Uri fileUri, int requestCode) {
        // Opens the camera with seekbar zoom and high quality. skipConfirm leaves out the review
        // step, and the picture is written to fileUri.
        Intent i = new CameraActivity.IntentBuilder(fragment.getContext())
                .zoomStyle(ZoomStyle.SEEKBAR)
                .quality(AbstractCameraActivity.Quality.HIGH)
                .skipConfirm()
                .to(fileUri)
                .build();
        fragment.startActivityForResult(i, requestCode);
    }
}
