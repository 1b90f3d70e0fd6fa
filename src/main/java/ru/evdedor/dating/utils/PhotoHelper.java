/*
 * Contract for loading the current user's photo or any photo URL into an ImageView. All of it is
 * marked deprecated.
 */
package ru.evdedor.dating.utils;

import android.content.Context;
import android.widget.ImageView;

@Deprecated
public interface PhotoHelper {
    @Deprecated
    void setUserDefaultPhoto(Context context, ImageView photo);

    @Deprecated
    void setPhoto(Context context, ImageView imageView, String photo, int placeHolder, boolean applyCircleTransformation);
}
