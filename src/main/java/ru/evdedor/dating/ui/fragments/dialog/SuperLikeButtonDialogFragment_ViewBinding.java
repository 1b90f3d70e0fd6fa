package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

/**
 * Binds the super-like dialog: the name TextView, the message EditText and the image-and-close
 * layout go into fields of the fragment. The small close button, the send button and the large
 * close button each call their own handler through a debouncing listener. The three listener views
 * are kept here so that unbind can detach them.
 */
public final class SuperLikeButtonDialogFragment_ViewBinding implements Unbinder {
  private SuperLikeButtonDialogFragment target;

  private View viewSendButton;

  private View viewCloseButton;

  private View viewCloseButtonSmall;

  public SuperLikeButtonDialogFragment_ViewBinding(final SuperLikeButtonDialogFragment target, View source) {
    this.target = target;

    View view;
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
    target.imageAndCloseLayout = Utils.findRequiredView(source, R.id.imageAndCloseLayout, "field 'imageAndCloseLayout'");
    // The small close button is both a fragment field and a click target, so the same view is
    // stored in target.closeButtonSmall and in viewCloseButtonSmall.
    view = Utils.findRequiredView(source, R.id.closeButtonSmall, "field 'closeButtonSmall' and method 'onCloseSmall'");
    target.closeButtonSmall = view;
    viewCloseButtonSmall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseSmall();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_button, "method 'onSendClick'");
    viewSendButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onClose'");
    viewCloseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    SuperLikeButtonDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are cleared first, then the three click listeners are removed;
    // closeButtonSmall is cleared in both places because it is held twice.
    target.name = null;
    target.message = null;
    target.imageAndCloseLayout = null;
    target.closeButtonSmall = null;

    viewSendButton.setOnClickListener(null);
    viewSendButton = null;
    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;
    viewCloseButtonSmall.setOnClickListener(null);
    viewCloseButtonSmall = null;
  }
}
