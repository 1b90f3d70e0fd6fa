/*
 * Shows a full-screen dialog of photo actions: take a photo, choose one, import from a social
 * network, or delete the current photo. create packs the current photo url, a Social value and a
 * Parcelable listener into the argument Bundle, and onCreate reads them back into fields.
 * initViews uses those fields to decide which rows are visible. Each click handler forwards the
 * stored url to the listener and then dismisses, so the dialog closes after any choice.
 * SimpleTakePictureListener gives callers a do-nothing base to override.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.utils.Social;

public class TakePictureDialogFragment extends AlertDialogFragment {

    @BindView(R.id.makePhoto)
    protected TextView makePhoto;

    @BindView(R.id.choosePhoto)
    protected TextView choosePhoto;

    @BindView(R.id.load_from_vk)
    protected TextView loadFromVk;

    @BindView(R.id.load_from_fb)
    protected TextView loadFromFb;

    @BindView(R.id.load_from_ok)
    protected TextView loadFromOk;

    @BindView(R.id.deletePhoto)
    protected TextView deletePhoto;

    private TakePictureListener mTakePictureListener;

    private String mUrl;
    private Social mSocial;

    /**
     * A null url means there is no current photo. The key is then left out, getString in onCreate
     * returns null, and the delete row is hidden. The listener travels in the Bundle, which is why
     * TakePictureListener must be Parcelable.
     */
    public static TakePictureDialogFragment create(String url, final Social social, final TakePictureListener takePictureListener) {
        Bundle extras = new Bundle();
        extras.putSerializable("social", social);
        extras.putParcelable("take_picture_listener", takePictureListener);
        if (url != null) {
            extras.putString("url", url);
        }
        TakePictureDialogFragment f = new TakePictureDialogFragment();
        f.setArguments(extras);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields are filled only from the arguments. A fragment built without create keeps a
        // null url, social and listener, so every button just dismisses.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUrl = arguments.getString("url");
            mSocial = (Social) arguments.getSerializable("social");
            mTakePictureListener = arguments.getParcelable("take_picture_listener");
        }

        setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT in both directions stretches the dialog window over the whole screen
            // instead of the default wrap-content size.
            int width = FrameLayout.LayoutParams.MATCH_PARENT;
            int height = FrameLayout.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_take_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds the six TextView fields and attaches each click to the matching handler below, so
        // initViews needs this binding before it touches the views.
        ButterKnife.bind(this, view);
    }

    /**
     * The url passed here is the photo being replaced, or null when there is none. The dialog is
     * dismissed even when no listener was supplied.
     */
    @OnClick(R.id.makePhoto)
    protected void makePhotoClick() {
        if (mTakePictureListener != null) {
            mTakePictureListener.makePhotoClick(mUrl);
        }
        dismiss();
    }

    @OnClick(R.id.choosePhoto)
    protected void choosePhotoClick() {
        if (mTakePictureListener != null) {
            mTakePictureListener.choosePhotoClick(mUrl);
        }
        dismiss();
    }

    @OnClick(R.id.load_from_vk)
    protected void loadFromVkClick() {
        if (mTakePictureListener != null) {
            mTakePictureListener.loadFromSocial(Social.VK, mUrl);
        }
        dismiss();
    }

    @OnClick(R.id.load_from_fb)
    protected void loadFromFbClick() {
        if (mTakePictureListener != null) {
            mTakePictureListener.loadFromSocial(Social.FB, mUrl);
        }
        dismiss();
    }

    @OnClick(R.id.load_from_ok)
    protected void loadFromOkClick() {
        if (mTakePictureListener != null) {
            mTakePictureListener.loadFromSocial(Social.OK, mUrl);
        }
        dismiss();
    }

    @OnClick(R.id.deletePhoto)
    protected void deletePhotoClick() {
        // This also needs a url. initViews hides the row when mUrl is null, so the listener never
        // gets a null to delete.
        if (mTakePictureListener != null && mUrl != null) {
            mTakePictureListener.deletePhotoClick(mUrl);
        }
        dismiss();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Example: mSocial == Social.VK shows only loadFromVk and hides the FB and OK rows. A null
        // mSocial hides all three social rows.
        deletePhoto.setVisibility(mUrl == null ? View.GONE : View.VISIBLE);

        loadFromFb.setVisibility(mSocial == Social.FB ? View.VISIBLE : View.GONE);

        loadFromVk.setVisibility(mSocial == Social.VK ? View.VISIBLE : View.GONE);

        loadFromOk.setVisibility(mSocial == Social.OK ? View.VISIBLE : View.GONE);
    }

    /**
     * Extends Parcelable so an implementation can be stored in the fragment arguments by create.
     */
    public interface TakePictureListener extends Parcelable {

        void makePhotoClick(String pOldUrl);

        void choosePhotoClick(String pOldUrl);

        void loadFromSocial(final Social pSocial, String pOldUrl);

        void deletePhotoClick(String pUrl);
    }

    /**
     * No-op implementation. It writes nothing to the parcel, so callers override only the
     * callbacks they care about.
     */
    public static class SimpleTakePictureListener implements TakePictureListener {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Unparceling ignores the parcel's contents and always returns a fresh
         * SimpleTakePictureListener.
         */
        public static final Creator<TakePictureListener> CREATOR = new Creator<TakePictureListener>() {
            @Override
            public TakePictureListener createFromParcel(Parcel in) {
                return new SimpleTakePictureListener();
            }

            @Override
            public TakePictureListener[] newArray(int size) {
                return new SimpleTakePictureListener[size];
            }
        };

        @Override
        public void makePhotoClick(String pOldUrl) {
        }

        @Override
        public void choosePhotoClick(String pOldUrl) {
        }

        @Override
        public void loadFromSocial(Social pSocial, String pOldUrl) {
        }

        @Override
        public void deletePhotoClick(String pUrl) {
        }
    }
}
