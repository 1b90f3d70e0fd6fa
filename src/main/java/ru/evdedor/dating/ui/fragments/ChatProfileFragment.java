/*
 * Shows the profile of a chat partner, passed in as a serialized ChatUser, and lets the user
 * remove or report that match. After binding views it fills the inherited profile sections from
 * the ChatUser and keeps an online indicator up to date. The overflow menu opens a complaint
 * dialog, and either choice leads to startBanLoader. That method posts a complaint and, on
 * success, removes local data for the user and finishes the activity with RESULT_OK and extra_ban
 * set for the caller. Network work is added to mSubscription and shows a progress dialog while it
 * runs.
 */
package ru.evdedor.dating.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.api.responses.Response;
import ru.evdedor.dating.db.ChatUser;
import ru.evdedor.dating.enums.BanReason;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.dialog.ChatComplainDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.ConfirmDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.HeartBanDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.MainDialogFragment;
import ru.evdedor.dating.utils.NotificationManagerHelper;
import ru.evdedor.dating.utils.ObserverAdapter;

import rx.functions.Action0;

public class ChatProfileFragment extends InstagramProfileFragment {

    private ChatUser mChatUser;

    /**
     * The user travels in the arguments Bundle, so a fragment the framework recreates from saved
     * state still finds the same ChatUser.
     */
    public static BaseFragment create(ChatUser chatUser) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_user", chatUser);
        BaseFragment fragment = new ChatProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that hold extra_user; a fragment not made through create() has no
        // arguments and fails here.
        mChatUser = (ChatUser) getArguments().getSerializable("extra_user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // doOnSubscribe applies the current online state at subscription time, and each later
        // emission from onlineChangedObservable updates it. This way the indicator is correct
        // before the first change arrives.
        mSubscription.add(getChatClient().onlineChangedObservable(mChatUser.getUserId()).
                doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        updateOnline(getChatClient().isOnline(mChatUser.getUserId()));
                    }
                })
                .subscribe(new ObserverAdapter<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        updateOnline(result);
                    }
                }));

        initAgeAndName(mChatUser.getAge(), mChatUser.getName());
        initAbout(mChatUser.getAbout());
        initAdapter(mChatUser.getPhotos(), mChatUser.getSex(), null, null);
        // Common interests are passed together with the signed-in user's own interests from the
        // login preferences.
        initInterests(mChatUser.getCommonInterests(), getLoginPrefs().getInterests());
        initInstagram(mChatUser.getInstagramPhotos(), mChatUser.getInstagramUrl(), mChatUser.getInstagramPhotosCount());
        initDistanceAndCity(mChatUser.getDistance(), mChatUser.getCity());
        initSuperLikeIcon(mChatUser.isSuperLikedMe());
        initZodiac(mChatUser.getZodiac());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_more, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_more:
                // There are two outcomes. Plain delete asks for confirmation and then bans with no
                // reason; delete-and-complain asks for a BanReason first. Both reach
                // startBanLoader only through a dialog button.
                ChatComplainDialogFragment.IComplainBtnListener listener = new ChatComplainDialogFragment.SimpleComplainBtnListener() {
                    @Override
                    public void deleteClick() {
                        MainDialogFragment dialogFragment = ConfirmDialogFragment.newInstanceConfirm(
                                getString(R.string.dialog_fragment_delete_match_title),
                                getString(R.string.dialog_fragment_delete_match_desc),
                                getString(R.string.dialog_fragment_delete_match_cancel),
                                getString(R.string.dialog_fragment_delete_match_delete),
                                new ConfirmDialogFragment.SimpleConfirmBtnListener() {
                                    @Override
                                    public void rightClick() {
                                        startBanLoader();
                                    }
                                });
                        getBaseDialogActivity().createDialog(dialogFragment);
                    }

                    @Override
                    public void deleteAndComplainClick() {
                        HeartBanDialogFragment dialogFragment = HeartBanDialogFragment.create(
                                new HeartBanDialogFragment.SimpleHeartBanListener() {
                                    @Override
                                    public void doOkClick(BanReason reason) {
                                        startBanLoader(reason);
                                    }
                                });
                        getBaseDialogActivity().createDialog(dialogFragment);
                    }
                };
                MainDialogFragment dialogFragment = ChatComplainDialogFragment.create(listener);
                getBaseDialogActivity().createDialog(dialogFragment);
                result = true;
                break;
        }
        // Only action_more is handled here; any other item goes to the superclass.
        return result || super.onOptionsItemSelected(item);
    }

    private void startBanLoader() {
        startBanLoader(null);
    }

    /**
     * A null reason means delete without a complaint. The progress dialog is shown on subscribe
     * and dismissed on unsubscribe, which covers completion, error and teardown alike.
     */
    private void startBanLoader(BanReason reason) {
        String accessToken = getAuthPrefs().getAccessToken();
        mSubscription.add(getNewApi().postComplaints(accessToken, mChatUser.getUserId(), reason, null)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(new ObserverAdapter<Response>() {
                    @Override
                    public void onNext(Response result) {
                        LoaderResult loaderResult = LoaderResult.getResult(result);
                        // Only OK and FAILED are handled; any other result is ignored.
                        switch (loaderResult) {
                            case OK:
                                // Notifications and the local ChatUser row are removed before the
                                // activity finishes with RESULT_OK and extra_ban=true.
                                NotificationManagerHelper.clearAllNotifications(getContext(), mChatUser.getUserId());
                                ChatUser.delete(mChatUser.getUserId());
                                Intent intent = new Intent();
                                intent.putExtra("extra_ban", true);
                                FragmentActivity activity = getActivity();
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                                break;
                            case FAILED:
                                onLoadFailed(loaderResult, false, false);
                                break;
                        }
                    }
                }));
    }

    @Override
    protected PhotoViewFragment.PhotoType getPhotoType() {
        return PhotoViewFragment.PhotoType.CHAT_INSTAGRAM;
    }

}
