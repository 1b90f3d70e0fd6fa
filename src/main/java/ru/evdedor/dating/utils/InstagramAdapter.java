/*
 * Backs a RecyclerView with fixed square tiles built in code, not inflated: an optional leading
 * text tile for mDummyUrl, then one Glide-loaded image tile per string in mImages. getItemCount,
 * getItemViewType and onBindViewHolder all shift positions through dummyCount(), so the dummy,
 * when set, is always position 0 whatever order addDummy and addImages are called in. Every
 * mutator ends with notifyDataSetChanged.
 */
package ru.evdedor.dating.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.evdedor.dating.ui.activities.PhotoViewActivity;
import ru.evdedor.dating.ui.fragments.PhotoViewFragment;

/**
 * Horizontal gallery of square photo tiles. The dummy tile, when a profile url was given, comes
 * first and opens that url in a browser; a photo tile opens the photo viewer on that photo.
 * Tiles are built in code.
 */
public class InstagramAdapter extends RecyclerView.Adapter<InstagramAdapter.ViewHolder> {

    private static final int TYPE_DUMMY = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TILE_SIZE_DP = 96;

    private final PhotoViewFragment.PhotoType mPhotoType;
    private final List<String> mImages = new ArrayList<>();
    /**
     * Null means no dummy tile; dummyCount() turns it into the 0 or 1 slot that offsets image
     * positions.
     */
    private String mDummyUrl;

    public InstagramAdapter(PhotoViewFragment.PhotoType photoType) {
        mPhotoType = photoType;
    }

    public void clear() {
        mDummyUrl = null;
        mImages.clear();
        notifyDataSetChanged();
    }

    /**
     * A null url adds no dummy tile.
     */
    public void addDummy(String url) {
        mDummyUrl = url;
        notifyDataSetChanged();
    }

    public void addImages(List<String> images) {
        // Appends rather than replaces, so a refresh needs clear() first or the earlier photos
        // stay in front.
        mImages.addAll(images);
        notifyDataSetChanged();
    }

    private int dummyCount() {
        return mDummyUrl != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return dummyCount() + mImages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a dummy, position 0 is TYPE_DUMMY and 1 onward are images; without one, every
        // position is TYPE_IMAGE.
        return position < dummyCount() ? TYPE_DUMMY : TYPE_IMAGE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Converts 96 dp to pixels; for example, density 2.0 gives a 192 by 192 pixel tile,
        // applied below as the holder's layout params.
        int size = (int) (TILE_SIZE_DP * context.getResources().getDisplayMetrics().density);
        View view;
        if (viewType == TYPE_DUMMY) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.LTGRAY);
            textView.setTextColor(Color.BLACK);
            textView.setText("Ещё");
            view = textView;
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.LTGRAY);
            view = imageView;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_DUMMY) {
            // The url is read at bind time; a later addDummy calls notifyDataSetChanged, which
            // rebinds this tile with the new url.
            final String url = mDummyUrl;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            // Subtracts the dummy slot, so with a dummy present adapter position 3 reads mImages
            // index 2.
            final int imagePosition = position - dummyCount();
            ImageView imageView = (ImageView) holder.itemView;
            Glide.with(imageView.getContext()).load(mImages.get(imagePosition)).centerCrop().into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets the whole current list as an array plus the tapped index,
                    // built when the tile is clicked rather than when it was bound.
                    PhotoViewActivity.Companion.start(mPhotoType, v.getContext(), imagePosition,
                            mImages.toArray(new String[0]));
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
