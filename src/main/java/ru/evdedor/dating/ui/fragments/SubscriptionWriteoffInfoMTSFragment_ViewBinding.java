/*
 * Binds the price text, the premium switch and five clickable panels of
 * SubscriptionWriteoffInfoMTSFragment, and routes each panel's click to one fragment method. Two
 * panels are also stored on the fragment as fields; the other three are held only here, in
 * numbered fields kept for unbind. Clicks are debounced by DebouncingOnClickListener, and unbind
 * nulls the fragment's fields and detaches all five listeners.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class SubscriptionWriteoffInfoMTSFragment_ViewBinding implements Unbinder {
  private SubscriptionWriteoffInfoMTSFragment target;

  private View view2131296675;

  private View view2131296555;

  private View view2131296773;

  private View view2131296710;

  private View view2131296676;

  public SubscriptionWriteoffInfoMTSFragment_ViewBinding(final SubscriptionWriteoffInfoMTSFragment target,
      View source) {
    this.target = target;

    View view;
    target.priceText = Utils.findRequiredViewAsType(source, R.id.price_text_view, "field 'priceText'", TextView.class);
    // The reply_comment_panel view becomes replayOnCommentPanel, and its click calls
    // clickWhoLikeYouPanel, as the binding names them.
    view = Utils.findRequiredView(source, R.id.reply_comment_panel, "field 'replayOnCommentPanel' and method 'clickWhoLikeYouPanel'");
    target.replayOnCommentPanel = view;
    view2131296675 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWhoLikeYouPanel();
      }
    });
    // Likewise, like_your_comment_panel is stored as likeYouCommentPanel, and its click calls
    // clickCommentPanel.
    view = Utils.findRequiredView(source, R.id.like_your_comment_panel, "field 'likeYouCommentPanel' and method 'clickCommentPanel'");
    target.likeYouCommentPanel = view;
    view2131296555 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCommentPanel();
      }
    });
    // The switch is bound as a field only; this class sets no listener on it.
    target.premiumAccessSwitch = Utils.findRequiredViewAsType(source, R.id.premium_access_switch, "field 'premiumAccessSwitch'", SwitchCompat.class);
    // The next three panels are bound only for their clicks, so they get no fragment field.
    view = Utils.findRequiredView(source, R.id.super_like_panel, "method 'clickSuperLikePanel'");
    view2131296773 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSuperLikePanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.see_panel, "method 'clickSeePanel'");
    view2131296710 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSeePanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.return_panel, "method 'clickReturnPanel'");
    view2131296676 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReturnPanel();
      }
    });
  }

  @Override
  public void unbind() {
    SubscriptionWriteoffInfoMTSFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first, so a second unbind fails at the check above.
    this.target = null;

    target.priceText = null;
    target.replayOnCommentPanel = null;
    target.likeYouCommentPanel = null;
    target.premiumAccessSwitch = null;

    // Each listener captured the fragment, so removing them lets the fragment be released.
    view2131296675.setOnClickListener(null);
    view2131296675 = null;
    view2131296555.setOnClickListener(null);
    view2131296555 = null;
    view2131296773.setOnClickListener(null);
    view2131296773 = null;
    view2131296710.setOnClickListener(null);
    view2131296710 = null;
    view2131296676.setOnClickListener(null);
    view2131296676 = null;
  }
}
