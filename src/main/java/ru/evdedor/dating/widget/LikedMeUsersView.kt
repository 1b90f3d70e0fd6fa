/*
 * Horizontal like widget that shows the like icon, a count and a horizontal RecyclerView of round
 * avatars. Callers set the liked state and count, and pass users through setLikedMeUsers, which
 * refills the inner Adapter. Glide loads each avatar into the holder's bitmap target. Clicks go to
 * the optional Actions listener: a click on the widget itself calls clickOnAddComment, and a click
 * on any avatar item calls clickOnViewLikeList.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target

import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.CropTransformation

import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.utils.PhotoUtils

class LikedMeUsersView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

  @BindView(R.id.widget_like) lateinit var likeView: ImageView
  @BindView(R.id.widget_like_count) lateinit var likeCountView: TextView
  @BindView(R.id.photos) lateinit var photos: RecyclerView

  /**
   * Stays null until a caller assigns it, and clicks before then are dropped silently through the
   * safe calls.
   */
  var actions: Actions? = null

  interface Actions {
    fun clickOnViewLikeList()
    fun clickOnAddComment()
  }

  /**
   * Pixel size of the square that each avatar is cropped to before it is made round.
   */
  val avatarSize: Int = context.resources.getDimensionPixelSize(R.dimen.liked_me_ava_size)

  /**
   * Declared above the init block because Kotlin runs initializers in source order, so the adapter
   * exists before photos.adapter is assigned.
   */
  val adapter = Adapter()

  init {
    val view = inflate(context, R.layout.widget_like_with_photos, this)
    ButterKnife.bind(view, this)
    orientation = HORIZONTAL
    gravity = Gravity.CENTER_VERTICAL
    val llm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    photos.layoutManager = llm
    photos.adapter = adapter
    setOnClickListener { actions?.clickOnAddComment() }
  }

  fun setLikedByMe(liked: Boolean) {
    likeView.isEnabled = !liked
    likeCountView.isEnabled = !liked
  }

  fun setCount(count: Int) {
    likeCountView.text = count.toString()
  }

  /**
   * Replaces the whole list and redraws every item, so an empty list clears the row.
   */
  fun setLikedMeUsers(users: List<HeartUser>) {
    adapter.users.clear()
    adapter.users.addAll(users)
    adapter.notifyDataSetChanged()
  }

  inner class Adapter: RecyclerView.Adapter<ViewHolder>() {
    val users = arrayListOf<HeartUser>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      val v = LayoutInflater.from(parent?.context)
          .inflate(R.layout.item_conversation_my_likes, parent, false)

      v.setOnClickListener(object : View.OnClickListener {
        override fun onClick(it: View?) {
          actions?.clickOnViewLikeList()
        }
      })

      val vh = ViewHolder(v)

      return vh
    }

    /**
     * The holder's target is reused, so Glide replaces the previous request on that view when an
     * item is rebound to another user.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      val user = users[position]
      // The order matters: the bitmap is first cropped to an avatarSize square and then cut to a
      // circle.
      val transformations = arrayListOf<Transformation<Bitmap>>(
          CropTransformation(Glide.get(context).bitmapPool, avatarSize, avatarSize),
          CropCircleTransformation(Glide.get(context).bitmapPool)
      )
      val builder = Glide.with(context)
          .load(user.smallAvatar)
          .asBitmap()
          .placeholder(PhotoUtils.getDefault(user.sex))
      builder.transform(*transformations.toTypedArray())
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(holder.avatarTarget)
    }

    override fun getItemCount() = users.size
  }

  /**
   * ButterKnife fills avatarView, and the init block wraps it once in a bitmap target that
   * onBindViewHolder reuses for every load.
   */
  class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    @JvmField @BindView(R.id.avatar) var avatarView: ImageView? = null

    val avatarTarget: Target<Bitmap>

    init {
      ButterKnife.bind(this, this.rootView)
      // Fails fast if the item layout has no R.id.avatar view, so the target is never built around
      // a null view.
      this.avatarTarget = BitmapImageViewTarget(avatarView ?: throw UninitializedPropertyAccessException("avatarView"))
    }
  }
}
