/*
 * Shows conversations as a horizontal paging list of cards, each with an avatar, a title, and like
 * and comment counts. The outer view owns a RecyclerViewPager whose adapter keeps the conversation
 * list; addAll and clear pass through to it. Each bind wires clicks back to the outer view's
 * onClickListener, which is read at click time, so it can be set or replaced at any point.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager

import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.CropTransformation

import ru.evdedor.dating.api.responses.Conversation
import ru.evdedor.dating.utils.PhotoUtils

class DiscussionListView(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var onClickListener: DiscussionListView.OnClickListener? = null
    /**
     * Lazy, and first created when init assigns it to the pager; the adapter keeps a reference
     * back to this view for its context, resources and listener.
     */
    private val mAdapter: DiscussionListView.Adapter by lazy { DiscussionListView.Adapter(this) }

    init {
        val recyclerViewPager = RecyclerViewPager(context)
        recyclerViewPager.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.addView(recyclerViewPager)
        recyclerViewPager.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewPager.adapter = mAdapter
    }

    fun addAll(conversations: List<Conversation>) {
        mAdapter.addAll(conversations)
    }

    fun clear() {
        mAdapter.clear()
    }

    interface OnClickListener {
        fun onAvatarClick(conversation: Conversation)

        fun onClick(conversation: Conversation)
    }

    private class Adapter(private val mView: DiscussionListView) : RecyclerView.Adapter<DiscussionListView.ViewHolder>() {

        /**
         * getDimension returns pixels as a float, and toInt truncates, e.g. 48.75 becomes 48.
         */
        private val discussionListItemAvatarSize by lazy {
            this.mView.resources.getDimension(R.dimen.discussion_list_item_avatar_size).toInt()
        }

        private val mInflater: LayoutInflater by lazy {
            LayoutInflater.from(this.mView.context)
        }

        private val mConversations by lazy { ArrayList<Conversation>() }

        override fun getItemCount(): Int {
            return mConversations.size
        }

        override fun onBindViewHolder(holder: DiscussionListView.ViewHolder, position: Int) {
            val conversation = mConversations[position]

            // Both listeners capture this bind's conversation and are replaced on each rebind, so
            // a recycled holder reports the item it now shows.
            holder.avatarView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val onClickListener = mView.onClickListener
                    if (onClickListener != null) {
                        onClickListener.onAvatarClick(conversation)
                    }
                }
            })

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val onClickListener = mView.onClickListener
                    if (onClickListener != null) {
                        onClickListener.onClick(conversation)
                    }
                }
            })

            // PhotoUtils picks the placeholder from the user's sex, which may be null; the bitmap
            // is cropped to a square of the avatar size and then cut to a circle.
            Glide.with(this.mView.context)
                    .load(conversation.user?.smallAvatar)
                    .asBitmap()
                    .placeholder(PhotoUtils.getDefault(conversation.user?.sex))
                    .transform(
                            CropTransformation(Glide.get(this.mView.context).bitmapPool, discussionListItemAvatarSize, discussionListItemAvatarSize),
                            CropCircleTransformation(Glide.get(this.mView.context).bitmapPool))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(BitmapImageViewTarget(holder.avatarView))

            holder.titleView.text = conversation.title

            val likes = conversation.likes
            // Missing likes or comments show as not liked or not commented, with a count of 0.
            holder.likeView.setLikedByMe(likes?.liked ?: false)
            holder.likeView.setCount(likes?.number ?: 0)

            val comments = conversation.comments
            holder.commentView.setCommented(comments?.commented ?: false)
            holder.commentView.setCount(comments?.number ?: 0)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView adds the view itself; the parent is
            // passed so the layout's params are built for it.
            val view = this.mInflater.inflate(R.layout.list_item_discussion_bottom, parent, false)

            return DiscussionListView.ViewHolder(view)
        }

        fun clear() {
            // The size is read before clearing so the removal notice covers every old row, e.g. 5
            // items give notifyItemRangeRemoved(0, 5).
            val itemCount = this.mConversations.size
            this.mConversations.clear()
            notifyItemRangeRemoved(0, itemCount)
        }

        fun addAll(conversations: List<Conversation>) {
            // New items are appended after the old ones: with 3 stored and 2 added, rows 3 and 4
            // are announced as inserted.
            val start = this.mConversations.size
            this.mConversations.addAll(conversations)
            notifyItemRangeInserted(start, conversations.size)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.aaa_avatar)
        lateinit var avatarView: ImageView
        @BindView(R.id.aaa_title)
        lateinit var titleView: TextView
        @BindView(R.id.aaa_like)
        lateinit var likeView: LikeView
        @BindView(R.id.aaa_comment)
        lateinit var commentView: CommentView

        init {
            // Fills the four fields through the matching ViewBinding class; a missing or mistyped
            // view throws here.
            ButterKnife.bind(this, itemView)
        }
    }
}
