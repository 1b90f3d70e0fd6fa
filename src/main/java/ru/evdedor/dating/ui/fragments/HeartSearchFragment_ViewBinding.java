/*
 * Binds the search screen's content layout, photo, progress image and new-heart text, and nulls
 * all four on unbind. Each field is found in source on its own, so the lookup order does not
 * matter.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class HeartSearchFragment_ViewBinding implements Unbinder {
  private HeartSearchFragment target;

  public HeartSearchFragment_ViewBinding(HeartSearchFragment target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    // searchProgress is bound as an ImageView, so the layout must use an ImageView or a subclass
    // of it for that id.
    target.searchProgress = Utils.findRequiredViewAsType(source, R.id.searchProgress, "field 'searchProgress'", ImageView.class);
    target.searchNewHeart = Utils.findRequiredViewAsType(source, R.id.searchNewHeart, "field 'searchNewHeart'", TextView.class);
  }

  @Override
  public void unbind() {
    HeartSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.photo = null;
    target.searchProgress = null;
    target.searchNewHeart = null;
  }
}
