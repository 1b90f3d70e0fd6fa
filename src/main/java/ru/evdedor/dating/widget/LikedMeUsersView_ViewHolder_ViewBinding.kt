/*
 * Binder for the avatar holder that looks up the required R.id.avatar ImageView in the source view
 * and stores it in the holder. Calling unbind clears the field and forgets the holder.
 */
package ru.evdedor.dating.widget

import android.view.View
import android.widget.ImageView

import butterknife.Unbinder
import butterknife.internal.Utils

import com.beeline.oneplusone.client.R

class `LikedMeUsersView$ViewHolder_ViewBinding`(target: LikedMeUsersView.ViewHolder, source: View) : Unbinder {
  private var target: LikedMeUsersView.ViewHolder? = target

  init {
    this.target = target

    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", ImageView::class.java)
  }

  override fun unbind() {
    // Because target is set to null below, a second unbind throws IllegalStateException.
    val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

    target.avatarView = null

    this.target = null

  }
}
