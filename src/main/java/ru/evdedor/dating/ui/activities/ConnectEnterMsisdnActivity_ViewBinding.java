/*
 * After the base binding binds its views, routes clicks on back_button_id to clickOnBackButton;
 * unbind clears the base first, then this listener.
 */
package ru.evdedor.dating.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.ui.activities.base.BaseStackActivity_ViewBinding;

public final class ConnectEnterMsisdnActivity_ViewBinding extends BaseStackActivity_ViewBinding<ConnectEnterMsisdnActivity> {
  private View viewBackButtonId;

  public ConnectEnterMsisdnActivity_ViewBinding(final ConnectEnterMsisdnActivity target, View source) {
    super(target, source);

    View view;
    // Throws if the layout lacks this id; the text names the method that needs the view.
    view = Utils.findRequiredView(source, R.id.back_button_id, "method 'clickOnBackButton'");
    viewBackButtonId = view;
    // Rapid repeat clicks are dropped rather than calling the target twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnBackButton();
      }
    });
  }

  @Override
  public void unbind() {
    super.unbind();

    // Clearing both stops the view from calling into the unbound activity.
    viewBackButtonId.setOnClickListener(null);
    viewBackButtonId = null;
  }
}
