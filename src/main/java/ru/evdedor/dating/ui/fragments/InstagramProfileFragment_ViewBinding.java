/*
 * Binds the Instagram part of a profile screen on top of the common profile fields bound by the
 * parent binding: the constructor looks up the count, gallery and layout views and routes clicks
 * on the connect button to onInstagramConnectClick. unbind releases the parent fields first, then
 * these views and the click listener.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class InstagramProfileFragment_ViewBinding<T extends InstagramProfileFragment> extends ProfileFragment_ViewBinding<T> {

    private View instagramConnectView;

    public InstagramProfileFragment_ViewBinding(final T target, View source) {
        // The parent constructor binds the shared profile views and sets target before the
        // Instagram views are looked up.
        super(target, source);

        target.instagramCountView = Utils.findRequiredViewAsType(source, R.id.profile_instagram_count, "field 'instagramCountView'", TextView.class);
        target.instagramGalleryView = Utils.findRequiredViewAsType(source, R.id.profile_instagram_gallery, "field 'instagramGalleryView'", RecyclerView.class);
        target.instagramConnectLayout = Utils.findRequiredView(source, R.id.profile_instagram_connect_layout, "field 'instagramConnectLayout'");
        target.instagramLayout = Utils.findRequiredView(source, R.id.profile_instagram_layout, "field 'instagramLayout'");

        View view = Utils.findRequiredView(source, R.id.profile_instagram_connect, "method 'onInstagramConnectClick'");
        instagramConnectView = view;
        // The debouncing listener drops clicks that come too quickly after another, so repeated
        // taps do not start the connect flow twice.
        instagramConnectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onInstagramConnectClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read before super.unbind, because the parent sets its target field to
        // null; on a second unbind the parent throws before any field here is touched.
        InstagramProfileFragment target = (InstagramProfileFragment) this.target;

        super.unbind();

        target.instagramCountView = null;
        target.instagramGalleryView = null;
        target.instagramConnectLayout = null;
        target.instagramLayout = null;
        instagramConnectView.setOnClickListener(null);
        instagramConnectView = null;
    }
}
