/*
 * Binds the views shared by profile screens: photo pager and indicator, name, age, online and
 * super-like icons, about-me and interest blocks, distance and zodiac views, all stored in fields
 * of the target fragment. It also copies an integer resource for the about-me length limit into
 * the target. The class is generic and keeps target protected so a subclass binding can add its
 * own views and still reach the target during unbind. unbind sets every view field to null and
 * then forgets the target, so a second call throws.
 */
package ru.evdedor.dating.ui.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.beeline.oneplusone.client.R;
import com.wefika.flowlayout.FlowLayout;

import ru.surfstudio.infinitepageindicator.InfiniteCirclePageIndicator;

public class ProfileFragment_ViewBinding<T extends ProfileFragment> implements Unbinder {

    /**
     * Set to null at the end of unbind; a subclass has to read it before calling super.unbind.
     */
    protected T target;

    public ProfileFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.photosViewPager = Utils.findRequiredViewAsType(source, R.id.photos, "field 'photosViewPager'", InfiniteViewPager.class);
        target.photosIndicator = Utils.findRequiredViewAsType(source, R.id.photosIndicator, "field 'photosIndicator'", InfiniteCirclePageIndicator.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
        target.ageView = Utils.findRequiredViewAsType(source, R.id.age, "field 'ageView'", TextView.class);
        target.onlineView = Utils.findRequiredViewAsType(source, R.id.online, "field 'onlineView'", ImageView.class);
        target.superLikeIcon = Utils.findRequiredViewAsType(source, R.id.super_like_icon, "field 'superLikeIcon'", ImageView.class);
        target.aboutMe = Utils.findRequiredViewAsType(source, R.id.aboutMe, "field 'aboutMe'", TextView.class);
        target.interestsView = Utils.findRequiredViewAsType(source, R.id.interests, "field 'interestsView'", FlowLayout.class);
        target.aboutMeBlock = Utils.findRequiredViewAsType(source, R.id.aboutMeBlock, "field 'aboutMeBlock'", LinearLayout.class);
        target.distanceText = Utils.findRequiredViewAsType(source, R.id.distance_text, "field 'distanceText'", TextView.class);
        // The distance layout is bound as a plain View, with no cast to a more specific type.
        target.distanceLayout = Utils.findRequiredView(source, R.id.distance_layout, "field 'distanceLayout'");
        target.zodiacView = Utils.findRequiredViewAsType(source, R.id.zodiac, "field 'zodiacView'", TextView.class);
        target.zodiacImage = Utils.findRequiredViewAsType(source, R.id.zodiac_image, "field 'zodiacImage'", ImageView.class);
        target.interestsBlock = Utils.findRequiredViewAsType(source, R.id.interestsBlock, "field 'interestsBlock'", LinearLayout.class);

        // The limit comes from the resources of the bound view, so it follows the same resource
        // configuration as the layout.
        Resources resources = source.getResources();
        // Not reset in unbind, since only view references are released there.
        target.aboutMeMaxLength = resources.getInteger(R.integer.about_me_max_length);
    }

    @Override
    public void unbind() {
        final T target = this.target;
        // A null target means the bindings were already released, so a repeated unbind fails here
        // at once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.photosViewPager = null;
        target.photosIndicator = null;
        target.nameView = null;
        target.ageView = null;
        target.onlineView = null;
        target.superLikeIcon = null;
        target.aboutMe = null;
        target.interestsView = null;
        target.aboutMeBlock = null;
        target.distanceText = null;
        target.distanceLayout = null;
        target.zodiacView = null;
        target.zodiacImage = null;
        target.interestsBlock = null;

        this.target = null;
    }
}
