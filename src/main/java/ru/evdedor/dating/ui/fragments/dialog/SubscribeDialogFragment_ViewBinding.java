/*
 * Extends AlertDialogFragment_ViewBinding, so the base binding runs first through super. This
 * class then adds the pager, the price text and the TariffView as fields, and routes click_button
 * to close and buy_button to buy, each of which receives the clicked view. unbind calls the base
 * unbind before clearing its own fields and listeners.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.TariffView;

public final class SubscribeDialogFragment_ViewBinding extends AlertDialogFragment_ViewBinding<SubscribeDialogFragment> {
  private View view2131624408;

  private View view2131624261;

  public SubscribeDialogFragment_ViewBinding(final SubscribeDialogFragment target,
      View source) {
    // Java requires super to run first, so the base bindings are in place before the
    // subclass-specific views are looked up.
    super(target, source);

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager_view, "field 'viewPager'", ViewPager.class);
    target.viewPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'viewPrice'", TextView.class);
    target.tariffView = Utils.findRequiredViewAsType(source, R.id.tariffView, "field 'tariffView'", TariffView.class);
    // click_button is wired to close, not to a purchase. Buying goes through buy_button below.
    view = Utils.findRequiredView(source, R.id.click_button, "method 'close'");
    view2131624408 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_button, "method 'buy'");
    view2131624261 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Captured before super.unbind runs, so the fragment fields below can still be reached through
    // the local copy after the base unbinding.
    SubscribeDialogFragment target = this.target;
    super.unbind();

    target.viewPager = null;
    target.viewPrice = null;
    target.tariffView = null;

    // Removing the listeners stops clicks from reaching a fragment whose fields were just nulled.
    view2131624408.setOnClickListener(null);
    view2131624408 = null;
    view2131624261.setOnClickListener(null);
    view2131624261 = null;
  }
}
