/*
 * Implements PhotoHelper with Glide bitmap loads cropped to the target view's current width and
 * height. setUserDefaultPhoto picks a placeholder by the stored sex. It shows the stored user
 * photo with a circle crop, or only the placeholder when no photo is stored. setPhoto does the
 * same for any URL, making the circle crop and the placeholder optional and falling back to the
 * placeholder resource for a blank URL. Every request uses DiskCacheStrategy.ALL, which caches
 * both the source and the transformed bitmaps.
 */
package ru.evdedor.dating.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.CropTransformation;

import org.apache.commons.lang3.StringUtils;

import ru.evdedor.dating.prefs.LoginPrefs;

public class PhotoHelperImpl implements PhotoHelper {

    @Deprecated
    private final LoginPrefs mLoginPrefs;

    public PhotoHelperImpl(LoginPrefs loginPrefs) {
        this.mLoginPrefs = loginPrefs;
    }

    @Override
    public void setUserDefaultPhoto(Context context, ImageView photo) {
        // An IllegalArgumentException raised while choosing the placeholder or starting the load
        // is only logged, and the ImageView is left as it was.
        try {
            int placeHolderId = PhotoUtils.getDefault(mLoginPrefs.getSex());
            setUserPhoto(context, photo, placeHolderId);
        } catch (IllegalArgumentException e) {
            Log.e("PhotoHelperImpl", e.getMessage(), e);
        }
    }

    private void setUserPhoto(Context context, ImageView photo, int placeHolderId) {
        String userPhoto = mLoginPrefs.getPhoto();
        // A null stored photo loads the placeholder resource itself, square-cropped with no
        // circle. A non-null photo loads with the placeholder shown meanwhile and is cropped to
        // the view size, then to a circle.
        if (userPhoto != null) {
            Glide.with(context)
                    .load(userPhoto)
                    .asBitmap()
                    .placeholder(placeHolderId)
                    .transform(
                            new CropTransformation(Glide.get(context).getBitmapPool(), photo.getWidth(), photo.getHeight()),
                            new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new BitmapImageViewTarget(photo));
        } else {
            Glide.with(context)
                    .load(placeHolderId)
                    .asBitmap()
                    .transform(new CropTransformation(Glide.get(context).getBitmapPool(), photo.getWidth(), photo.getHeight()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new BitmapImageViewTarget(photo));
        }
    }

    @Override
    public void setPhoto(Context context, ImageView imageView, String photoUrl, int placeHolderId, boolean applyCircleTransformation) {
        // isNotBlank treats null, empty and whitespace-only URLs alike, and all of them take the
        // placeholder branch.
        if (StringUtils.isNotBlank(photoUrl)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapTypeRequest<String> bitmapTypeRequest = Glide.with(context).load(photoUrl).asBitmap();
            // The crop to the view's current size always applies, and the circle crop is added on
            // top only when asked for.
            if (applyCircleTransformation) {
                bitmapTypeRequest.transform(
                        new CropTransformation(Glide.get(context).getBitmapPool(), imageView.getWidth(), imageView.getHeight()),
                        new CropCircleTransformation(Glide.get(context).getBitmapPool())
                );
            } else {
                bitmapTypeRequest.transform(
                        new CropTransformation(Glide.get(context).getBitmapPool(), imageView.getWidth(), imageView.getHeight())
                );
            }
            // A placeholderId of 0 means no placeholder, so none is set on the URL request.
            if (placeHolderId != 0) {
                bitmapTypeRequest.placeholder(placeHolderId);
            }
            bitmapTypeRequest
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new BitmapImageViewTarget(imageView));
        } else {
            // With no usable URL, the placeholder resource is loaded as the image itself, cropped
            // the same way but never made circular.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context)
                    .load(placeHolderId)
                    .asBitmap()
                    .transform(new CropTransformation(Glide.get(context).getBitmapPool(), imageView.getWidth(), imageView.getHeight()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new BitmapImageViewTarget(imageView));
        }
    }
}
