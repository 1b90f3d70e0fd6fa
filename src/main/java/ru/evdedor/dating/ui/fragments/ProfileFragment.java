/*
 * Fills the shared profile views from plain values. Most init methods take one piece of profile
 * data, hide its block when the value is null, blank or false, and show it otherwise. They all
 * read fields bound with @BindView, so the binding must be done before any of them runs.
 * initAdapter puts PhotosAdapter inside a wrapping pager and links the page indicator to it; a
 * subclass can pass a gesture detector that then takes every touch on the photos.
 */
package ru.evdedor.dating.ui.fragments;

import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindInt;
import butterknife.BindView;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.beeline.oneplusone.client.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.evdedor.dating.ui.activities.PhotoViewActivity;
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment;
import ru.evdedor.dating.utils.PhotoUtils;
import ru.evdedor.dating.utils.Sex;
import ru.evdedor.dating.utils.Zodiac;
import ru.surfstudio.infinitepageindicator.InfiniteCirclePageIndicator;

/**
 * Common part of the profile screens: photos, name and age, about, interests, distance, zodiac,
 * super-like mark and online state. Subclasses inflate a layout holding these views and fill them
 * through the init and update methods.
 */
public abstract class ProfileFragment extends BaseToolbarFragment {

    @BindView(R.id.photos)
    protected InfiniteViewPager photosViewPager;

    @BindView(R.id.photosIndicator)
    protected InfiniteCirclePageIndicator photosIndicator;

    @BindView(R.id.name)
    protected TextView nameView;

    @BindView(R.id.age)
    protected TextView ageView;

    @BindView(R.id.online)
    protected ImageView onlineView;

    @BindView(R.id.super_like_icon)
    protected ImageView superLikeIcon;

    @BindView(R.id.aboutMe)
    protected TextView aboutMe;

    @BindView(R.id.interests)
    protected FlowLayout interestsView;

    @BindView(R.id.aboutMeBlock)
    protected LinearLayout aboutMeBlock;

    @BindView(R.id.distance_text)
    protected TextView distanceText;

    @BindView(R.id.distance_layout)
    protected View distanceLayout;

    @BindView(R.id.zodiac)
    protected TextView zodiacView;

    @BindView(R.id.zodiac_image)
    protected ImageView zodiacImage;

    @BindView(R.id.interestsBlock)
    protected LinearLayout interestsBlock;

    /**
     * Read from an integer resource when the views are bound. initAbout uses it as the abbreviate
     * width, and that width counts the added ellipsis.
     */
    @BindInt(R.integer.about_me_max_length)
    protected int aboutMeMaxLength;

    /**
     * The pages wrap around. With no photos one page shows the default avatar for the sex. With a
     * gesture detector every touch on a photo goes to it; without one a tap opens the photos full
     * screen, as photoType (OTHER when null).
     */
    protected void initAdapter(List<String> photos, Sex sex, PhotoViewFragment.PhotoType photoType,
                               GestureDetector gestureDetector) {
        photosViewPager.setAdapter(new InfinitePagerAdapter(new PhotosAdapter(photos, sex,
                photoType == null ? PhotoViewFragment.PhotoType.OTHER : photoType, gestureDetector)));
        photosIndicator.setViewPager(photosViewPager);
    }

    protected void initAgeAndName(int age, String name) {
        nameView.setText(name);
        ageView.setText(String.valueOf(age));
    }

    /**
     * A blank text hides the block. A text longer than the about-me limit is cut to it.
     */
    protected void initAbout(String about) {
        if (StringUtils.isBlank(about)) {
            aboutMeBlock.setVisibility(View.GONE);
        } else {
            // abbreviate leaves a text up to the limit as it is. A longer text is cut to the limit
            // minus three characters, followed by "...": a limit of 8 turns "abcdefghij" into
            // "abcde...". A limit below 4 would make abbreviate throw IllegalArgumentException.
            aboutMe.setText(StringUtils.abbreviate(about, aboutMeMaxLength));
            aboutMeBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One tag per interest; those also found in highlighted (the viewer's own interests) are
     * bold. No interests hides the block.
     */
    protected void initInterests(List<String> interests, List<String> highlighted) {
        // Old tags are removed first, even when the new list is empty, so calling this again
        // replaces the tags instead of adding to them.
        interestsView.removeAllViews();
        if (interests == null || interests.isEmpty()) {
            interestsBlock.setVisibility(View.GONE);
            return;
        }
        final int padding = getResources().getDimensionPixelOffset(R.dimen.new_interest_padding);
        for (String interest : interests) {
            final TextView tagView = new TextView(getContext());
            tagView.setText(interest);
            tagView.setPadding(padding, padding, padding, padding);
            // contains uses equals, so a tag is bold only on an exact, case-sensitive match; a
            // null highlighted list leaves every tag normal.
            if (highlighted != null && highlighted.contains(interest)) {
                // Passing the tag's current typeface keeps its family and only adds bold.
                tagView.setTypeface(tagView.getTypeface(), Typeface.BOLD);
            }
            interestsView.addView(tagView);
        }
        interestsBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Shows "city, N km" from whichever parts are known; with neither the line is hidden.
     */
    protected void initDistanceAndCity(Integer distance, String city) {
        // A distance of 0 still counts, since only null is skipped; a city of only spaces is
        // dropped as blank.
        final List<String> parts = new ArrayList<>();
        if (StringUtils.isNotBlank(city)) {
            parts.add(city);
        }
        if (distance != null) {
            parts.add(getString(R.string.profile_distance, distance));
        }
        if (parts.isEmpty()) {
            distanceLayout.setVisibility(View.GONE);
        } else {
            // With a single part the join adds no separator, so the line shows only the city or
            // only the distance.
            distanceText.setText(StringUtils.join(parts, ", "));
            distanceLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void initZodiac(Zodiac zodiac) {
        if (zodiac == null) {
            zodiacView.setVisibility(View.GONE);
            zodiacImage.setVisibility(View.GONE);
        } else {
            zodiacView.setText(zodiac.getStringRes());
            zodiacImage.setImageResource(zodiac.getDrawable());
            zodiacView.setVisibility(View.VISIBLE);
            zodiacImage.setVisibility(View.VISIBLE);
        }
    }

    protected void initSuperLikeIcon(boolean superLikedMe) {
        superLikeIcon.setVisibility(superLikedMe ? View.VISIBLE : View.GONE);
    }

    /**
     * The message that came with a super like is shown once, worded for the sender's sex.
     */
    protected void initSuperLikeMessage(Sex sex, String message) {
        // A null or blank message shows nothing. Any sex other than WOMAN, null included, gets the
        // man wording. Each call raises a new long toast.
        if (StringUtils.isNotBlank(message)) {
            final int text = sex == Sex.WOMAN
                    ? R.string.profile_super_like_message_woman
                    : R.string.profile_super_like_message_man;
            Toast.makeText(getContext(), getString(text, message), Toast.LENGTH_LONG).show();
        }
    }

    protected void updateOnline(boolean online) {
        onlineView.setVisibility(online ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one ImageView per page on demand and adds it to the pager; the view itself serves as
     * the page key.
     */
    private class PhotosAdapter extends PagerAdapter {

        private final List<String> mPhotos;
        private final Sex mSex;
        private final PhotoViewFragment.PhotoType mPhotoType;
        private final GestureDetector mGestureDetector;

        PhotosAdapter(List<String> photos, Sex sex, PhotoViewFragment.PhotoType photoType,
                      GestureDetector gestureDetector) {
            // A null list becomes an empty one, so the later size and isEmpty checks never meet
            // null; a non-null list is kept as given.
            mPhotos = photos == null ? new ArrayList<String>() : photos;
            mSex = sex;
            mPhotoType = photoType;
            mGestureDetector = gestureDetector;
        }

        @Override
        public int getCount() {
            // There is at least one page, so an empty profile still has a page for the default
            // avatar: 0 photos give 1 page, 3 photos give 3.
            return Math.max(mPhotos.size(), 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The sex-based default is both the image for the empty case and the placeholder shown
            // while Glide loads a photo.
            final int defaultPhoto = PhotoUtils.getDefaultProfile(mSex);
            if (mPhotos.isEmpty()) {
                imageView.setImageResource(defaultPhoto);
            } else {
                // Glide loads the photo asynchronously into the view. With strategy ALL it keeps
                // both the downloaded image and the cropped image in its disk cache.
                Glide.with(container.getContext())
                        .load(mPhotos.get(position))
                        .placeholder(defaultPhoto)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }

            // A detector takes precedence over the click listener: when one is given, a tap does
            // not open the full-screen viewer through this adapter.
            if (mGestureDetector != null) {
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mGestureDetector.onTouchEvent(event);
                        // Taking the down event keeps the rest of the gesture coming here; the
                        // pager still intercepts horizontal drags.
                        return true;
                    }
                });
            } else if (!mPhotos.isEmpty()) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped position is passed so the viewer starts at that photo,
                        // together with every URL copied into an array.
                        PhotoViewActivity.Companion.start(mPhotoType, v.getContext(), position,
                                mPhotos.toArray(new String[0]));
                    }
                });
            }

            // The pager expects instantiateItem to add the view to the container itself; the
            // returned view is the key that isViewFromObject compares against.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
