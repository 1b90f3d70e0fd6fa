/*
 * Lists the upsell banners, each pairing a text resource and an icon resource with a slot in the
 * buy-subscription dialog. BalloonHelper reads the package-private resource ids to fill the
 * advertisement balloon.
 */
package ru.evdedor.dating.utils;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.beeline.oneplusone.client.R;

public enum AdvertisementType {
    SUPER_LIKE(R.string.advertisement_super_like, R.drawable.ic_premium_popup_1, 1),
    RETURN(R.string.advertisement_return, R.drawable.ic_premium_popup_2, 2),
    WHO_LIKED_YOU(R.string.advertisement_who_liked_you, R.drawable.ic_premium_popup_3, 0),
    ANSWER_ON_COMMENTS(R.string.advertisement_answer_on_comments, R.drawable.ic_premium_popup_5, 3),
    WHO_LIKE_YOUR_COMMENTS(R.string.advertisement_who_like_your_comments, R.drawable.ic_premium_popup_4, 4);

    /**
     * Each constant has a distinct value from 0 to 4, and these do not follow declaration order.
     * WHO_LIKED_YOU takes slot 0 and SUPER_LIKE slot 1.
     */
    public final int positionInBuySubscriptionDialog;
    @StringRes
    int textResId;
    @DrawableRes
    int iconResId;

    AdvertisementType(int textResId, int iconResId, int positionInBuySubscriptionDialog) {
        this.textResId = textResId;
        this.iconResId = iconResId;
        this.positionInBuySubscriptionDialog = positionInBuySubscriptionDialog;
    }
}
