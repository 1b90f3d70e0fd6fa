/*
 * Wires the chat-list row holder to its views. The constructor looks up each view by id inside the
 * row and stores it in the matching holder field. unbind nulls each of those fields and drops the
 * holder reference, so it can succeed only once per binding.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;
import com.daimajia.swipe.SwipeLayout;

public class ChatListFragment$UserAdapter$ViewHolder_ViewBinding <T extends ChatListFragment.UserAdapter.ViewHolder> implements Unbinder {
  /**
   * Holder whose fields were filled in the constructor. It becomes null after unbind, which is how
   * a second unbind is detected.
   */
  protected T target;

  public ChatListFragment$UserAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup here is required, so a missing id fails at once with the quoted field name in
    // the message. The AsType calls also cast the found view to the given class.
    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
    target.swipeView = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipeView'", SwipeLayout.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photoView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateView'", TextView.class);
    target.onlineView = Utils.findRequiredViewAsType(source, R.id.online, "field 'onlineView'", ImageView.class);
    target.deleteView = Utils.findRequiredView(source, R.id.delete, "field 'deleteView'");
    target.mCountView = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCountView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind finds target null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.swipeView = null;
    target.photoView = null;
    target.nameView = null;
    target.textView = null;
    target.dateView = null;
    target.onlineView = null;
    target.deleteView = null;
    target.mCountView = null;

    // Cleared last, after the fields, so the binding is marked released only once every view
    // reference is gone.
    this.target = null;
  }
}
