// Stand-in for multi-image-selector's MultiImageSelector (me.nereo.multi_image_selector): builds and
// starts the picker (MultiImageSelectorActivity), whose result carries the chosen file paths.
package me.nereo.multi_image_selector;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Builder that starts MultiImageSelectorActivity for a result, passing the camera and
 * single-or-multi choices as intent extras.
 */
public class MultiImageSelector {

    private boolean showCamera = true;
    private int mode = MultiImageSelectorActivity.MODE_MULTI;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector single() {
        mode = MultiImageSelectorActivity.MODE_SINGLE;
        return this;
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode);
        fragment.startActivityForResult(intent, requestCode);
    }
}
