/*
 * Lets the signed-in user edit their profile (sex, about text, birth date, interest tags and the
 * photo gallery), starting from the values held in LoginPrefs. Photo changes go to the server at
 * once. The take-picture dialog's listener leads through permission requests and onActivityResult
 * (code 1 camera, 2 gallery picker, 3 social source) to a UCrop crop, and savePhoto then uploads
 * the result, either replacing a photo or adding one, and writes the photo list back with
 * putUsersMe. Text, sex, birth date and tags are sent only when the Done menu item calls save,
 * which on success updates LoginPrefs and finishes the activity. Every request is held in
 * mSubscription and cleared in onDestroyView, while sOldUrl carries the photo being replaced
 * across the round trip to another activity.
 */
package ru.evdedor.dating.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.beeline.oneplusone.client.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

import retrofit.mime.TypedFile;

import ru.evdedor.dating.analytics.Event;
import ru.evdedor.dating.api.responses.AddPhotoResponse;
import ru.evdedor.dating.api.responses.PutUsersMeResponse;
import ru.evdedor.dating.api.responses.Response;
import ru.evdedor.dating.api.responses.content.SearchContent;
import ru.evdedor.dating.api.responses.content.UserContent;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.prefs.LoginPrefs;
import ru.evdedor.dating.prefs.SettingsSearchPrefs;
import ru.evdedor.dating.receiver.BaseBroadcastReceiver;
import ru.evdedor.dating.ui.activities.MainActivity;
import ru.evdedor.dating.ui.activities.SettingsProfileSocialActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment;
import ru.evdedor.dating.ui.fragments.dialog.SelectBirthdayDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.TakePictureDialogFragment;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.PhotoUtils;
import ru.evdedor.dating.utils.Sex;
import ru.evdedor.dating.utils.Social;
import ru.evdedor.dating.utils.TakePictureUtils;
import ru.evdedor.dating.utils.UCropUtils;
import ru.evdedor.dating.utils.Utils;
import ru.evdedor.dating.widget.EditTextBackCallback;
import ru.evdedor.dating.widget.GalleryView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SettingsProfileEditFragment extends BaseToolbarFragment {
  private final static String TAG = SettingsProfileEditFragment.class.getSimpleName();

  public static BaseFragment create() {
    return new SettingsProfileEditFragment();
  }

  @Override
  protected String getActionBarTitle() {
    return getString(R.string.fragment_settings_profile_edit);
  }

  /**
   * Prints day of month with no padding, a space, the month name in the default locale, a space,
   * and a four-digit year; for example 5 March 1990 becomes "5 March 1990" in an English locale.
   * Only updateBirthDateView uses it.
   */
  private static final DateTimeFormatter FORMATTER = new DateTimeFormatterBuilder()
      .appendDayOfMonth(1).appendLiteral(' ')
      .appendMonthOfYearText().appendLiteral(' ').appendYear(4, 4)
      .toFormatter();

  @BindView(R.id.aboutMe) protected EditText aboutMe;
  @BindView(R.id.gallery) protected GalleryView mGalleryView;
  @BindView(R.id.sex) protected Spinner mSexView;
  @BindView(R.id.birthDate) protected TextView birthDateView;
  @BindView(R.id.tag_group) protected TagContainerLayout tagGroup;
  @BindView(R.id.new_interest) protected EditTextBackCallback newInterest;
  @BindView(R.id.new_interest_divider) protected View newInterestDivider;
  /**
   * Caps the about text both when it is loaded into the field and when save sends it.
   */
  @BindInt(R.integer.about_me_max_length) protected int aboutMeMaxLength;
  /**
   * Birth date being edited. It is set from LoginPrefs in onViewCreated and from the birthday
   * dialog callback, shown as empty text when null, and sent as-is by save.
   */
  private LocalDate mBirthDate;
  /**
   * Camera output file set by makePhoto and consumed, then cleared, by onActivityResult code 1.
   * Being static, it is shared by all instances and outlives a recreated fragment in the same
   * process.
   */
  private static Uri sPhotoUri;
  /**
   * URL of the photo the user chose to replace, or null when a new photo is being added. Each
   * listener path sets it before leaving the screen, and the crop result reads it and then resets
   * it.
   */
  private static String sOldUrl;

  /**
   * Receives the choices made in TakePictureDialogFragment. Camera, device and social choices only
   * record oldUrl and start another screen whose result arrives in onActivityResult, while delete
   * talks to the server right away.
   */
  private final TakePictureDialogFragment.TakePictureListener mTakePictureListener =
      new TakePictureDialogFragment.SimpleTakePictureListener() {
    @Override public void makePhotoClick(String oldUrl) {
      getAnalyticsManager().logEvent(Event.TAP_CHOSE_PHOTO_NOW);
      sOldUrl = oldUrl;
      // Request code 2 here is matched by case 2 of onRequestPermissionsResult, not by the
      // picker's result code 2 in onActivityResult; the two codes live in separate callbacks.
      if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
          != PackageManager.PERMISSION_GRANTED) {
        // After a grant the capture resumes from onRequestPermissionsResult, not from here.
        requestPermissions(
            new String[]{Manifest.permission.CAMERA
            },
            2);
        return;
      }
      makePhoto();
    }
    @Override public void choosePhotoClick(String oldUrl) {
      getAnalyticsManager().logEvent(Event.TAP_CHOSE_PHOTO_DEVICE);
      sOldUrl = oldUrl;
      // Request code 1 leads to case 1 of onRequestPermissionsResult, which opens the picker. The
      // picker's own result then comes back to onActivityResult with code 2.
      if (ContextCompat.checkSelfPermission(getContext(),
          Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
            },
            1);
      } else {
        TakePictureUtils.choosePhoto(SettingsProfileEditFragment.this, 2);
      }
    }

    // Deletes the photo on the server, then removes it from the stored list and sends the
    // remaining list with putUsersMe. A failed delete is wrapped as a PutUsersMeResponse that
    // carries the exception, so a single onNext handles both outcomes.
    @Override public void deletePhotoClick(final String url) {
      final String accessToken = getAuthPrefs().getAccessToken();
      final String id = getLoginPrefs().getId();
      mSubscription.add(
          getNewApi()
              .deletePhoto(accessToken, id, url)
              .doOnSubscribe(showWaitingProgressDialog)
              .doOnUnsubscribe(dismissProgressDialog)
              .flatMap(new Func1<Response, Observable<PutUsersMeResponse>>() {

                @Override public Observable<PutUsersMeResponse> call(Response response) {
                  Observable<PutUsersMeResponse> observable = null;
                  switch (LoaderResult.getResult(response)) {
                    case FAILED:
                      observable = Observable.just(new PutUsersMeResponse(response.getException()));
                      break;
                    case OK:
                      // The list is edited before sending, but LoginPrefs is only overwritten in
                      // onNext with the photos the server returns.
                      final UserContent.Photos photos = getLoginPrefs().getPhotos();
                      photos.remove(url);
                      observable = getNewApi().putUsersMe(accessToken, null, null, null, null, photos, null);
                      break;
                  }
                  return observable;
                }
              })
              .subscribe(new ObserverAdapter<PutUsersMeResponse>() {
                @Override public void onNext(PutUsersMeResponse result) {
                  switch (LoaderResult.getResult(result)) {
                    case FAILED:
                      onLoadFailed(LoaderResult.getResult(result), false, false);
                      break;
                    case OK:
                      final UserContent.Photos photos = result.getResponse().getPhotos();
                      getLoginPrefs().updatePhotos(photos);
                      mGalleryView.initGallery(photos.getAll());
                      // When the last photo is gone, the stored search settings are saved with
                      // invisible set to true.
                      if (photos.isEmpty()) {
                        final SettingsSearchPrefs settingsSearchPrefs = getSettingsSearchPrefs();
                        final SearchContent searchContent = settingsSearchPrefs.loadSearchSettings();
                        searchContent.invisible = true;
                        settingsSearchPrefs.storeSearchSettings(searchContent);
                      }
                      // Tells the calling activity that the profile changed, without finishing
                      // this screen.
                      getActivity().setResult(Activity.RESULT_OK);
                      break;
                  }
                }
              })
      );
    }
    @Override
    public void loadFromSocial(Social social, String oldUrl) {
      getAnalyticsManager().logEvent(Event.TAP_CHOSE_PHOTO_SOCIAL);
      // Request code 3 comes back to onActivityResult, which expects the chosen photo's URI in the
      // result data.
      SettingsProfileSocialActivity.startForResult(SettingsProfileEditFragment.this, social, 3);
      sOldUrl = oldUrl;
    }
  };

  /**
   * Holds every request started here so that onDestroyView can stop them all together.
   */
  private final CompositeSubscription mSubscription = new CompositeSubscription();
  /**
   * Receivers registered in onResume, kept so that onPause unregisters exactly those and then
   * empties the list.
   */
  private final List<BroadcastReceiver> mBroadcastReceivers = new ArrayList<>();

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_settings_profile_edit, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must run before any bound view field below is used.
    bind(ButterKnife.bind(this, view));

    final LoginPrefs loginPrefs = getLoginPrefs();
    final Sex sex = loginPrefs.getSex();
    final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        getContext(),
        R.array.sex,
        R.layout.welcome_step_spinner);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mSexView.setAdapter(adapter);
    // Spinner position is sex.toInt() minus 1, and save adds 1 back, so the entries in R.array.sex
    // must follow the Sex numbering starting at 1; for example toInt 2 selects position 1. Passing
    // false skips the selection animation.
    mSexView.setSelection(sex.toInt() - 1, false);

    // A null or blank about text becomes null, which shows an empty field, and longer text is cut
    // to the limit; with a limit of 300, a 350-character text keeps its first 300 characters.
    aboutMe.setText(StringUtils.substring(StringUtils.stripToNull(loginPrefs.getAbout()), 0, aboutMeMaxLength));

    // Placeholders for empty gallery slots depend on the user's sex.
    mGalleryView.setBigPlaceholder(PhotoUtils.getDefaultProfile(sex));
    mGalleryView.setSmallPlaceholder(PhotoUtils.getDefaultProfileSmall(sex));
    mGalleryView.setSmallPlaceholderLight(PhotoUtils.getDefaultProfileSmallLight(sex));
    mGalleryView.setGalleryViewListener(new GalleryView.GalleryViewListener() {
      // A drag reorder is sent to the server immediately through updatePhotosOrder.
      @Override public void onChangePhotoOrder(List<String> photos) {
        updatePhotosOrder(photos);
      }

      @Override public void onAddOrEditPhoto(String url) {
        getAnalyticsManager().logEvent(Event.TAP_EDIT_PHOTO);
        // Opens the take-picture dialog for the tapped slot with the user's social account info.
        // Its choices return through mTakePictureListener.
        TakePictureDialogFragment fragment = TakePictureDialogFragment
            .create(url, loginPrefs.getSocial(), mTakePictureListener);
        getBaseDialogActivity().createDialog(fragment);
      }
    });

    // The gallery is always drawn from the photos stored in LoginPrefs. Later refreshes follow the
    // same rule after each server reply or broadcast.
    mGalleryView.initGallery(getLoginPrefs().getPhotos().getAll());

    mBirthDate = loginPrefs.getBirthDate();
    updateBirthDateView();

    // The tag group is made visible only when stored interests exist, and removing the last tag
    // hides it again.
    if (!loginPrefs.getInterests().isEmpty()) {
      tagGroup.setTags(loginPrefs.getInterests());
      tagGroup.setVisibility(View.VISIBLE);
    }
    tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {

      @Override public void onTagClick(int position, String text) { }
      @Override public void onTagLongClick(int position, String text) { }

      // Removing a tag only changes the view. The server sees the new tag list only when save
      // reads tagGroup.getTags().
      @Override public void onTagCrossClick(int position) {
        tagGroup.removeTag(position);
        if (tagGroup.getTags().isEmpty()) {
          tagGroup.setVisibility(View.GONE);
        }

      }
    });
    final Typeface type = Typeface.createFromAsset(
        getContext().getAssets(),
        getString(R.string.profile_tag_font));
    tagGroup.applyTypeFace(type);
    // Switches newInterest between a compact and an expanded form on focus. The fields below hold
    // the compact layout params, left padding and background captured on gaining focus, so that
    // losing focus can put them back.
    newInterest.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      ViewGroup.LayoutParams params;
      int paddingLeft;
      Drawable background;

      @Override public void onFocusChange(final View v, final boolean hasFocus) {
        // The change is posted so that it runs after the current focus event, and the null check
        // skips it if the bound field has been cleared by then.
        new Handler().post(new Runnable() {
          @Override public void run() {
            if (newInterest != null) {
              if (hasFocus) {
                params = newInterest.getLayoutParams();
                paddingLeft = newInterest.getPaddingLeft();
                background = newInterest.getBackground();

                // Expanded form: full width, no background, the divider shown, and padding taken
                // from dimension resources.
                newInterest.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
                newInterest.setBackground(null);
                newInterestDivider.setVisibility(View.VISIBLE);
                newInterest.setPadding(
                    getResources().getDimensionPixelOffset(R.dimen.new_interest_padding),
                    newInterest.getPaddingTop(),
                    getResources().getDimensionPixelOffset(R.dimen.new_interest_padding_right),
                    getResources().getDimensionPixelOffset(R.dimen.new_interest_padding));

              } else {
                // Restores the captured compact state and hides the keyboard.
                newInterest.setLayoutParams(params);
                newInterest.setBackground(background);
                newInterestDivider.setVisibility(View.GONE);
                newInterest.setPadding(
                    paddingLeft,
                    newInterest.getPaddingTop(),
                    newInterest.getPaddingRight(),
                    getResources().getDimensionPixelOffset(R.dimen.new_interest_padding));
                Utils.hideKeyboard(getContext(), newInterest.getWindowToken());
              }
            }
          }
        });

      }
    });
  }

  /**
   * Blank input is ignored and the text is trimmed before it is added; for example "  hiking "
   * becomes "hiking". The field is then emptied and unfocused, which triggers the compact restore
   * above.
   */
  @OnClick(R.id.add_tag) public void addInterestTag() {
    final String tag = newInterest.getText().toString();

    if (!StringUtils.isBlank(tag)) {
      tagGroup.addTag(StringUtils.trim(tag));
      tagGroup.setVisibility(View.VISIBLE);
      newInterest.setText(null);
      newInterest.clearFocus();
      Utils.hideKeyboard(getContext(), newInterest.getWindowToken());
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_done, menu);
  }

  /**
   * Done triggers save and consumes the event; any other item falls through to the superclass.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;

    switch (item.getItemId()) {
      case R.id.action_done:
        getAnalyticsManager().logEvent(Event.TAP_EDIT_INFO);
        save();
        result = true;
        break;

      default:
        break;
    }

    return result || super.onOptionsItemSelected(item);

  }

  /**
   * Shows the birth date with FORMATTER, or empty text when none is set.
   */
  private void updateBirthDateView() {
    if (mBirthDate == null) {
      birthDateView.setText(null);
    } else {
      birthDateView.setText(mBirthDate.toString(FORMATTER));
    }
  }

  /**
   * Both receivers use priority 2 and are added to mBroadcastReceivers. Pairing this with onPause
   * means each resume registers a fresh pair and no receiver stays registered across a pause.
   */
  @Override public void onResume() {
    super.onResume();
    IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.nudity_gcm_receiver");
    intentFilter.setPriority(2);
    BroadcastReceiver broadcastReceiver = new NudityGcmReceiver();
    getContext().registerReceiver(broadcastReceiver, intentFilter);

    mBroadcastReceivers.add(broadcastReceiver);

    intentFilter = new IntentFilter("ru.evdedor.dating.spam_gcm_receiver");
    intentFilter.setPriority(2);
    broadcastReceiver = new SpamGcmReceiver();
    getContext().registerReceiver(broadcastReceiver, intentFilter);

    mBroadcastReceivers.add(broadcastReceiver);
  }

  @Override public void onPause() {
    for (BroadcastReceiver broadcastReceiver : mBroadcastReceivers) {
      getContext().unregisterReceiver(broadcastReceiver);
    }
    mBroadcastReceivers.clear();
    super.onPause();
  }

  /**
   * Sends the whole list in its new order without a progress dialog. On success it stores the
   * server's photo list, but it does not redraw the gallery, which already shows the dragged
   * order.
   */
  private void updatePhotosOrder(List<String> photosUrl) {
    final String accessToken = getAuthPrefs().getAccessToken();
    mSubscription.add(
        getNewApi()
            .putUsersMe(accessToken, null, null, null, null, new UserContent.Photos(photosUrl), null)
    .subscribe(new ObserverAdapter<PutUsersMeResponse>() {
      @Override public void onNext(PutUsersMeResponse result) {
        switch (LoaderResult.getResult(result)) {
          case FAILED:
            onLoadFailed(LoaderResult.getResult(result), false, false);
            break;
          case OK:
            final UserContent userContent = result.getResponse();
            getLoginPrefs().updatePhotos(userContent.getPhotos());
            getActivity().setResult(Activity.RESULT_OK);
            break;
        }
      }
    })
    );
  }

  /**
   * Collects the edited fields and sends them in one putUsersMe call. Photos and the second
   * argument are passed as null.
   */
  private void save() {
    // Unlike loading, a blank text is stripped to an empty string rather than null, so clearing
    // the field sends "".
    final String about =
        StringUtils.substring(StringUtils.stripToEmpty(aboutMe.getText().toString()), 0, aboutMeMaxLength);
    // Inverse of the mapping in onViewCreated: spinner position 0 becomes Sex 1.
    final Sex sex = Sex.fromInt(mSexView.getSelectedItemPosition() + 1);
    final String accessToken = getAuthPrefs().getAccessToken();

    // With no access token, local data is cleared and the splash screen is started instead of
    // sending anything.
    if (accessToken == null) {
      Utils.clearData(getContext());
      SplashActivity.start(getActivity());
    } else {
      mSubscription.add(
          getNewApi()
              .putUsersMe(accessToken, null, mBirthDate, about, sex, null, tagGroup.getTags())
              .doOnSubscribe(showWaitingProgressDialog)
              .doOnUnsubscribe(dismissProgressDialog)
              .subscribe(new ObserverAdapter<PutUsersMeResponse>() {
                @Override public void onNext(PutUsersMeResponse result) {
                  switch (LoaderResult.getResult(result)) {
                    case FAILED:
                      onLoadFailed(LoaderResult.getResult(result), false, false);
                      break;
                    case OK:
                      final LoginPrefs loginPrefs = getLoginPrefs();
                      final UserContent userContent = result.getResponse();
                      // Sex, about, birth date and zodiac are taken from the server's reply, while
                      // interests are stored from the local tag list.
                      loginPrefs.updateSex(userContent.sex);
                      loginPrefs.updateAbout(userContent.about);
                      loginPrefs.updateBirthDate(userContent.birthDate);
                      loginPrefs.updateZodiac(userContent.zodiac);
                      loginPrefs.updateInterests(tagGroup.getTags());
                      final FragmentActivity activity = getActivity();
                      activity.setResult(Activity.RESULT_OK);
                      activity.finish();
                      // If this activity is the task root, MainActivity is started so that
                      // finishing does not leave the task empty.
                      if (activity.isTaskRoot()) {
                        MainActivity.start(getActivity());
                      }
                      break;
                  }
                }
              }));
    }
  }

  @Override public void onDestroyView() {
    // clear unsubscribes every held request but leaves the composite usable, so a recreated view
    // can add new ones.
    mSubscription.clear();
    super.onDestroyView();
  }

  /**
   * The dialog opens at the current mBirthDate. A chosen date only updates the field and the
   * label, and it is sent later by save.
   */
  @OnClick(R.id.birthDate) protected void onBirthDateViewClick() {
    SelectBirthdayDialogFragment fragment = SelectBirthdayDialogFragment.create(mBirthDate);
    fragment.setCallBack(new SelectBirthdayDialogFragment.SelectBirthdayDialogFragmentCallback() {
      @Override public void onSuccess(LocalDate birthDate) {
        mBirthDate = birthDate;
        updateBirthDateView();
      }

      @Override public void onDismiss() {

      }
    });
    showDialogFragment(fragment);
  }

  /**
   * Looks up the MIME type from the URL's extension and returns "" when it is unknown; for example
   * "/x/a.png" gives "image/png" and "/x/a" gives "".
   */
  private static String getMimeType(String url) {
    String type = null;
    String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
    if (extension != null) {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      if (mime.hasExtension(extension)) {
        type = mime.getMimeTypeFromExtension(extension);
      }
    }
    if (type == null) {
      type = "";
    }
    return type;
  }

  /**
   * Uploads the cropped file at photoUrl. With an old URL it replaces that photo in place;
   * otherwise it adds a new one.
   */
  private void savePhoto(final String photoUrl, final String oldPhotoUrl) {
    String accessToken;
    String id;
    String mimeType;
    String extension;
    String name;
    TypedFile typedFile;

    // Replace path: delete the old photo, upload the new one, swap its URL into the list, then
    // send the list. Each failed stage is turned into the next stage's response type carrying the
    // exception, so the final onNext sees any failure once.
    if (oldPhotoUrl != null) {
      accessToken = getAuthPrefs().getAccessToken();
      id = getLoginPrefs().getId();
      
      // Read once before the chain starts, changed in the second flatMap, and stored in onNext.
      final UserContent.Photos photos = getLoginPrefs().getPhotos();

      mSubscription.add(
          getNewApi()
              .deletePhoto(accessToken, id, oldPhotoUrl)
              .doOnSubscribe(showWaitingProgressDialog)
              .doOnUnsubscribe(dismissProgressDialog)
              .flatMap(new Func1<Response, Observable<AddPhotoResponse>>() {

                @Override public Observable<AddPhotoResponse> call(Response response) {
                  Observable<AddPhotoResponse> observable = null;
                  switch (LoaderResult.getResult(response)) {
                    case FAILED:
                      observable = Observable.just(new AddPhotoResponse(response.getException()));
                      break;
                    case OK:
                      String mimeType = getMimeType(photoUrl);
                      String extension = MimeTypeMap.getFileExtensionFromUrl(photoUrl);
                      // The upload name is a random UUID plus the file's extension, or "jpg" when
                      // it has none; for example "/cache/photo1.png" gives "<uuid>.png".
                      String name = UUID.randomUUID().toString() + "." +
                          (StringUtils.isBlank(extension) ? "jpg" : extension);
                      TypedFile typedFile = new TypedFile(mimeType, new File(photoUrl));
                      observable = getNewApi().addPhoto(accessToken, id, name, typedFile);
                      break;
                  }
                  return observable;
                }
              })
              .flatMap(new Func1<AddPhotoResponse, Observable<PutUsersMeResponse>>() {
                @Override
                public Observable<PutUsersMeResponse> call(AddPhotoResponse addPhotoResponse) {
                  Observable<PutUsersMeResponse> observable = null;
                  switch (LoaderResult.getResult(addPhotoResponse)) {
                    case FAILED:
                      observable = Observable.just(new PutUsersMeResponse(addPhotoResponse.getException()));
                      break;
                    case OK:
                      // replace keeps the new photo at the position the old one held in the
                      // gallery order.
                      photos.replace(oldPhotoUrl, addPhotoResponse.getUrl());
                      observable = getNewApi().putUsersMe(accessToken, null, null, null, null, photos, null);
                      break;
                  }
                  return observable;
                }
              }
              )
              .subscribe(new ObserverAdapter<PutUsersMeResponse>() {
                @Override public void onNext(PutUsersMeResponse result) {
                  switch (LoaderResult.getResult(result)) {
                    case FAILED:
                      onLoadFailed(LoaderResult.getResult(result), false, false);
                      break;
                    case OK:
                      final LoginPrefs loginPrefs = getLoginPrefs();
                      loginPrefs.updatePhotos(photos);
                      mGalleryView.initGallery(photos.getAll());
                      getActivity().setResult(Activity.RESULT_OK);
                      break;
                  }
                }
              })
      );
    } else {
      accessToken = getAuthPrefs().getAccessToken();
      id = getLoginPrefs().getId();
      mimeType = getMimeType(photoUrl);
      extension = MimeTypeMap.getFileExtensionFromUrl(photoUrl);
      name = UUID.randomUUID().toString() + "." +
          (StringUtils.isBlank(extension) ? "jpg" : extension);
      typedFile = new TypedFile(mimeType, new File(photoUrl));
      mSubscription.add(
          getNewApi()
              .addPhoto(accessToken, id, name, typedFile)
              .doOnSubscribe(showWaitingProgressDialog)
              .doOnUnsubscribe(dismissProgressDialog)
              .subscribe(new ObserverAdapter<AddPhotoResponse>() {
                @Override public void onNext(AddPhotoResponse result) {
                  switch (LoaderResult.getResult(result)) {
                    case FAILED:
                      onLoadFailed(LoaderResult.getResult(result), false, false);
                      break;
                    case OK:
                      final UserContent.Photos photos = getLoginPrefs().getPhotos();
                      photos.add(result.getUrl());
                      getLoginPrefs().updatePhotos(photos);
                      mGalleryView.initGallery(photos.getAll());
                      getActivity().setResult(Activity.RESULT_OK);
                      break;
                  }
                }
              })
      );
    }
  }

  /**
   * Only RESULT_OK is handled; on any other result nothing here runs.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
        switch (requestCode) {
          // Camera result: the photo is cropped in place, with source and destination both set to
          // sPhotoUri, and the URI is cleared so it is used only once.
          case 1:
            if (sPhotoUri != null) {
              UCrop.of(sPhotoUri, sPhotoUri)
                  .withOptions(UCropUtils.getOptions())
                  .start(getContext(), SettingsProfileEditFragment.this);
              sPhotoUri = null;
            }
            break;
          // Picker result: the first path in "select_result" is cropped into a new temp file whose
          // extension falls back to jpg. If no temp file can be made, nothing happens.
          case 2:
            if (data != null) {
              List<String> result = data.getStringArrayListExtra("select_result");
              if (CollectionUtils.isNotEmpty(result)) {
                String path = result.get(0);
                String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                if (extension.isEmpty()) {
                  extension = "jpg";
                }
                File tempFile = Utils.getTempFile(getContext(),
                    "photo",
                    "." + extension);
                if (tempFile != null) {
                  UCrop.of(Uri.parse("file://" + path), Uri.fromFile(tempFile))
                      .withOptions(UCropUtils.getOptions())
                      .start(getContext(), SettingsProfileEditFragment.this);
                }
              }
            }
            break;
          // Social result: the data URI is fetched over HTTP on an IO thread, and the downloaded
          // file is cropped in place.
          case 3:
            if (data != null) {
              final Uri contentUri = data.getData();
              if (contentUri != null) {
                final String url = contentUri.toString();
                // Download the social photo into a temp file before cropping it
                mSubscription.add(
                    Observable.create(new Observable.OnSubscribe<Uri>() {
                      @Override public void call(Subscriber<? super Uri> subscriber) {
                        try {
                          // Skips the download entirely if the subscriber has already gone.
                          if (!subscriber.isUnsubscribed()) {
                            Uri uri = null;
                            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                            File tempFile = Utils.getTempFile(getContext(),
                                "photo",
                                "." + (StringUtils.isBlank(extension) ? "jpg" : extension));
                            if (tempFile != null) {
                              OkHttpClient client = new OkHttpClient();

                              Request request = new Request.Builder()
                                  .url(url)
                                  .build();

                              okhttp3.Response response = client.newCall(request).execute();
                              // A non-success status closes the body and throws, which reaches
                              // onError and only dismisses the dialog.
                              if (!response.isSuccessful()) {
                                response.body().close();
                                throw new IOException("Unexpected code " + response);
                              }

                              ResponseBody responseBody = response.body();

                              InputStream inputStream = null;
                              OutputStream outputStream = null;
                              try {
                                inputStream = responseBody.byteStream();
                                outputStream = new FileOutputStream(tempFile);

                                // Copies the body in 1 MiB chunks until read returns -1. Both
                                // streams are closed in finally, with close errors ignored.
                                byte[] buffer = new byte[1024 * 1024];
                                int read;
                                while ((read = inputStream.read(buffer)) != -1) {
                                  outputStream.write(buffer, 0, read);
                                }
                                uri = Uri.fromFile(tempFile);
                              } finally {
                                if (inputStream != null) {
                                  try {
                                    inputStream.close();
                                  } catch (Throwable ignore) {
                                  }
                                }
                                if (outputStream != null) {
                                  try {
                                    outputStream.close();
                                  } catch (Throwable ignore) {
                                  }
                                }
                              }
                            }
                            // uri stays null when no temp file could be created, and onNext then
                            // skips the crop.
                            subscriber.onNext(uri);
                            subscriber.onCompleted();
                          }
                        } catch (Throwable e) {
                          subscriber.onError(e);
                        }
                      }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(showWaitingProgressDialog)
                    .subscribe(new ObserverAdapter<Uri>() {
                      @Override public void onError(Throwable t) {
                        dismissProgressDialog();
                      }

                      @Override public void onNext(Uri uri) {
                        dismissProgressDialog();
                        if (uri != null) {
                          UCrop.of(uri, uri)
                              .withOptions(UCropUtils.getOptions())
                              .start(getContext(), SettingsProfileEditFragment.this);
                        }
                      }
                    }));
              }
            }
            break;
          // The cropped file's path goes to savePhoto together with sOldUrl, and sOldUrl is reset
          // even if the crop returned no output.
          case UCrop.REQUEST_CROP:
            if (data != null) {
              final Uri resultUri = UCrop.getOutput(data);
              if (resultUri != null) {
                savePhoto(resultUri.getPath(), sOldUrl);
              }
            }
            sOldUrl = null;
            break;
        }
    }
  }

  /**
   * Codes match the listener: 1 for storage, which opens the picker, and 2 for camera, which
   * starts makePhoto. A denial or an empty result does nothing.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          TakePictureUtils.choosePhoto(SettingsProfileEditFragment.this, 2);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          makePhoto();
        }
        break;
      default:
        break;
    }
  }

  /**
   * sPhotoUri is set before the capture starts so that onActivityResult code 1 can find the file.
   * If no temp file can be made, no capture is started.
   */
  private void makePhoto() {
    File tempFile = Utils.getTempFile(getContext(),
        "photo",
        ".jpg");
    if (tempFile != null) {
      sPhotoUri = Uri.fromFile(tempFile);
      TakePictureUtils.imageCapture(SettingsProfileEditFragment.this, sPhotoUri, 1);
    }
  }

  /**
   * Acts only on its own action with an "extra_push" extra, and redraws the gallery from the
   * photos already in LoginPrefs without a network call.
   */
  private class NudityGcmReceiver extends BaseBroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      if ("ru.evdedor.dating.nudity_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
        if (intent.hasExtra("extra_push")) {
          final UserContent.Photos photos = getLoginPrefs().getPhotos();
          mGalleryView.initGallery(photos.getAll());
        }
      }
    }
  }

  /**
   * Same behaviour as NudityGcmReceiver, registered for the spam action instead.
   */
  private class SpamGcmReceiver extends BaseBroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      if ("ru.evdedor.dating.spam_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
        if (intent.hasExtra("extra_push")) {
          final UserContent.Photos photos = getLoginPrefs().getPhotos();
          mGalleryView.initGallery(photos.getAll());
        }
      }
    }
  }
}
