/*
 * Connects a ChatEmptyFragment to its view: it looks up the tab switcher and wires the heart
 * button to submit(), and unbind() undoes both.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.TabsSwitcher;

public final class ChatEmptyFragment_ViewBinding implements Unbinder {
  private ChatEmptyFragment target;

  private View btnHeartView;

  @UiThread
  public ChatEmptyFragment_ViewBinding(final ChatEmptyFragment target, View source) {
    this.target = target;

    View view;
    target.tabsSwitcher = Utils.findRequiredViewAsType(source, R.id.tabsSwitcher, "field 'tabsSwitcher'", TabsSwitcher.class);
    view = Utils.findRequiredView(source, R.id.btnHeart, "method 'submit'");
    btnHeartView = view;
    // Debouncing drops further clicks until the next frame, so a fast double tap calls submit()
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatEmptyFragment target = this.target;
    // A second unbind() throws instead of silently touching a released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabsSwitcher = null;

    btnHeartView.setOnClickListener(null);
    btnHeartView = null;
  }
}
