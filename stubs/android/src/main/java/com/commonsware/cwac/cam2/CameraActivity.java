// Stand-in for cwac-cam2's CameraActivity (com.commonsware.cwac.cam2) and its IntentBuilder: the
// "camera" that AbstractCameraActivity describes. Needs an <activity> entry in the app's manifest.
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CameraActivity extends AbstractCameraActivity {

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, CameraActivity.class);
        }

        public IntentBuilder zoomStyle(ZoomStyle style) {
            intent.putExtra(EXTRA_ZOOM_STYLE, style);
            return this;
        }

        public IntentBuilder quality(Quality quality) {
            intent.putExtra(EXTRA_QUALITY, quality);
            return this;
        }

        /** Return the picture without a preview to confirm (the stand-in never shows one). */
        public IntentBuilder skipConfirm() {
            intent.putExtra(EXTRA_CONFIRM, false);
            return this;
        }

        public IntentBuilder to(Uri output) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
