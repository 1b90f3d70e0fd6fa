/*
 * Binds SuperLikeBuyDialog. The time text, the TariffView and the superlike icon become fields.
 * The buy, next and close views are stored in fields and also wired to onBuyClick, closeOnNext and
 * close. Those three views are therefore held both by the fragment and by this class, and unbind
 * clears both references. Every lookup throws if its view is missing, so the layout must contain
 * all six ids.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.R;

import ru.evdedor.dating.widget.TariffView;

public final class SuperLikeBuyDialog_ViewBinding implements Unbinder {
  private SuperLikeBuyDialog target;

  private View view2131624224;

  private View view2131624231;

  private View view2131624230;

  public SuperLikeBuyDialog_ViewBinding(final SuperLikeBuyDialog target, View source) {
    this.target = target;

    View view;
    target.timeView = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeView'", TextView.class);
    target.tariffView = Utils.findRequiredViewAsType(source, com.beeline.oneplusone.client.R.id.tariffView, "field 'tariffView'", TariffView.class);
    // The same view fills a fragment field and gets a click handler, and the description names
    // both for the error message if the view is missing.
    view = Utils.findRequiredView(source, com.beeline.oneplusone.client.R.id.buy_button, "field 'buyButton' and method 'onBuyClick'");
    // Kept in the fragment as well, so the dialog can use the button directly, not only receive
    // its clicks.
    target.buyButton = view;
    view2131624224 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyClick();
      }
    });
    view = Utils.findRequiredView(source, com.beeline.oneplusone.client.R.id.btnNext, "field 'nextButton' and method 'closeOnNext'");
    target.nextButton = view;
    view2131624231 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // closeOnNext and close receive the clicked view, while onBuyClick takes no argument.
        target.closeOnNext(p0);
      }
    });
    view = Utils.findRequiredView(source, com.beeline.oneplusone.client.R.id.close_button, "field 'closeButton' and method 'close'");
    target.closeButton = view;
    view2131624230 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close(p0);
      }
    });
    // Looked up after the click wiring, so a missing icon throws after the listeners above are
    // already attached.
    target.imageSuperLike = Utils.findRequiredViewAsType(source, com.beeline.oneplusone.client.R.id.icon_superlike, "field 'imageSuperLike'", ImageView.class);
  }

  @Override
  public void unbind() {
    SuperLikeBuyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // this.target is nulled before the field clearing, so a second unbind throws here.
    this.target = null;

    target.timeView = null;
    target.tariffView = null;
    target.buyButton = null;
    target.nextButton = null;
    target.closeButton = null;
    // All six injected fields are nulled, including the three buttons that also keep listeners.
    target.imageSuperLike = null;

    // Listeners are detached after the fields are cleared. Each view field is nulled only after
    // its listener has been removed.
    view2131624224.setOnClickListener(null);
    view2131624224 = null;
    view2131624231.setOnClickListener(null);
    view2131624231 = null;
    view2131624230.setOnClickListener(null);
    view2131624230 = null;
  }
}
