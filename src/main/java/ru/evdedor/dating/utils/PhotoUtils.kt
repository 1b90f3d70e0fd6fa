/*
 * Avatar helpers: a filter that shows an ImageView as faded grayscale, lookups that pick a male,
 * female or generic placeholder drawable by sex, and a Glide call that warms the cache with a
 * square-cropped bitmap. The lookups are separate pure mappings, and a null sex always takes the
 * generic branch.
 */
package ru.evdedor.dating.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView

import com.beeline.oneplusone.client.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import jp.wasabeef.glide.transformations.CropTransformation

/**
 * Lint's unused-result check is turned off because cacheGlideBitmap throws away what preload
 * returns.
 */
@SuppressLint("CheckResult")
object PhotoUtils {

    @JvmStatic
    fun setGrayscaleMode(photo: ImageView) {
        // Both changes are made on the view itself, so they stay until the caller resets
        // colorFilter and sets alpha back to 1.
        val matrix = ColorMatrix()
        matrix.setSaturation(0f) //0 means grayscale
        val cf = ColorMatrixColorFilter(matrix)
        photo.colorFilter = cf
        photo.alpha = .65f
    }

    @JvmStatic
    fun getDefault(sex: Sex?) = when (sex) {
        Sex.MAN -> R.drawable.ic_ava_male_default
        Sex.WOMAN -> R.drawable.ic_ava_female_default
        else -> R.drawable.ic_ava_default
    }

    @JvmStatic
    fun getDefaultChat(sex: Sex?) = when (sex) {
        Sex.MAN -> R.drawable.ic_ava_male_default_chat
        Sex.WOMAN -> R.drawable.ic_ava_female_default_chat
        else -> R.drawable.ic_ava_default_chat
    }

    @JvmStatic
    fun getDefaultProfile(sex: Sex?) = when (sex) {
        Sex.MAN -> R.drawable.ic_ava_male_default_profile
        Sex.WOMAN -> R.drawable.ic_ava_female_default_profile
        else -> R.drawable.ic_ava_default_profile
    }

    @JvmStatic
    fun getDefaultProfileSmall(sex: Sex?) = when (sex) {
        Sex.MAN -> R.drawable.ic_ava_male_default_profile_small
        Sex.WOMAN -> R.drawable.ic_ava_female_default_profile_small
        else -> R.drawable.ic_ava_default_profile
    }

    @JvmStatic
    fun getDefaultProfileSmallLight(sex: Sex?) = when (sex) {
        Sex.MAN -> R.drawable.ic_ava_male_default_profile_small_light
        Sex.WOMAN -> R.drawable.ic_ava_female_default_profile_small_light
        else -> R.drawable.ic_ava_default_profile
    }

    @JvmStatic
    fun cacheGlideBitmap(context: Context, url: String, size: Int, placeHolder: Int) {
        // Fetches the URL as a bitmap, crops it to size x size and caches both the source and the
        // cropped result on disk without showing it anywhere. A later load with the same size and
        // transform can then be served from cache.
        Glide.with(context)
            .load(url).asBitmap()
            .placeholder(placeHolder)
            .transform(CropTransformation(Glide.get(context).bitmapPool, size, size))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .preload(size, size)
    }
}
