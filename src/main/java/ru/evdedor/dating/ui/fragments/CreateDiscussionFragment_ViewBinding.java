/*
 * Assigns the avatar image and the title and text edit fields of a CreateDiscussionFragment from
 * its layout, with no click handling. A missing id, or a view of another class, stops the
 * constructor with IllegalStateException. unbind() sets the three fields back to null and rejects
 * a repeat call by checking target.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class CreateDiscussionFragment_ViewBinding implements Unbinder {
  private CreateDiscussionFragment target;

  public CreateDiscussionFragment_ViewBinding(CreateDiscussionFragment target, View source) {
    this.target = target;

    target.avatarView = Utils.findRequiredViewAsType(source, R.id.create_discussion_avatar, "field 'avatarView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.create_discussion_title, "field 'titleView'", EditText.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.create_discussion_text, "field 'textView'", EditText.class);
  }

  @Override
  public void unbind() {
    CreateDiscussionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.titleView = null;
    target.textView = null;
  }
}
