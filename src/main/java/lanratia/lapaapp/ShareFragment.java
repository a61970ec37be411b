/*
 * Runs the screen for sharing the active lapa with other users by email: it lists existing
 * invites, adds an invite from an email field, and deletes one after a confirm dialog. Becoming
 * visible fetches the sent invitations through the social API, and being hidden dismisses the
 * snackbar and progress dialog and cancels that fetch. Add, delete and fetch results come back
 * through callback objects that hold this fragment and reach its private members through the
 * static refreshList, showError and runButtonAnimation helpers. Invites live in
 * AppState.sharesByLapa, keyed by the active lapa's key, and the adapter and list height are
 * rebuilt from that map. The addingShare and deletingShare flags must be set before
 * showProgressDialog, which reads and clears them to pick the dialog title.
 */
package lanratia.lapaapp;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Hashtable;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.SnackbarNotification.NotificationKind;

public class ShareFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "lanratia.lapaapp.awa";

    /**
     * Empty hook, called once at the end of onCreateView after the views and list are set up.
     */
    public void onViewReady() {
    }

    /**
     * Mirrors the last value passed to setUserVisibleHint, which is assigned after that method has
     * done its work.
     */
    public boolean userVisible = false;
    public boolean firstLoad = true;
    /**
     * Read and cleared inside the posted block of showProgressDialog, so it only affects the next
     * dialog created.
     */
    public boolean addingShare = false; //флаг на то что идет добавление
    public boolean deletingShare = false; //флаг на то что идет удаление

    public RelativeLayout addFriendLayout;
    public EditText emailInput;

    public ImageButton addButton;
    public TextView addFriendText;
    public TextView titleText;
    public ImageView shareImage;
    public RelativeLayout backgroundLayout;

    public Context context;
    public View mView;
    public ListView invitationList;
    public InviteListAdapter invitationAdapter;
    /**
     * Decides whether the add button opens the field or submits it, whether Enter submits, and
     * whether the button animation starts with a delay.
     */
    public boolean emailInputOpen;
    public Handler mainHandler = new Handler(Looper.getMainLooper()); //обработчик сообщений в основном потоке

    public DisplayMetrics displayMetrics;

    public FirebaseAnalytics analytics;
    public Snackbar snackbar;

    /**
     * Null means no dialog exists; showProgressDialog creates one only while this is null, and
     * dismissProgressDialog resets it to null.
     */
    public ProgressDialog progressDialog; //спиннер для ожидания загрузки
    public AlertDialog confirmDialog;

    public static BaseFragment newInstance() {
        BaseFragment fragment = new ShareFragment();

        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (userVisible && firstLoad) {
            firstLoad = false;
        }
    }


    @Override
    public void onClick(View v) {
        // The add button toggles: a first click opens the email field in place of the list, and a
        // click while it is open submits the typed text. A tap on the content area only closes an
        // open field.
        if (addButton.getId() == v.getId()) {

            if (!emailInputOpen) {
                logShareEvent(35, "click_open_add_share", "inside_lapa");

                invitationList.setVisibility(View.GONE);
                emailInput.setVisibility(View.VISIBLE);
                emailInput.requestFocus();
                InputMethodManager imm = null;
                if (getActivity() != null) {
                    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(emailInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                emailInput.getViewTreeObserver().addOnGlobalLayoutListener(new ListHeightLayoutListener(this));
                emailInputOpen = true;
            } else {
                submitEmail(emailInput.getText().toString());
            }
        } else if (v.getId() == R.id.relativeLayoutContent) {
            if (emailInputOpen) {
                hideEmailInput();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are reused later: displayMetrics drives the density threshold in
        // updateListHeight, and context supplies the strings, dialogs and snackbars.
        displayMetrics = getResources().getDisplayMetrics();
        context = getActivity();
        if (getContext() != null)
            analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_share, container, false);
        RelativeLayout relativeLayout = mView.findViewById(R.id.relativeLayoutContent);
        relativeLayout.setOnClickListener(this);
        shareImage = mView.findViewById(R.id.shareImageMain);
        addFriendLayout = mView.findViewById(R.id.relativeLayoutAddFriend);
        backgroundLayout = mView.findViewById(R.id.shareBackground);
        addFriendText = mView.findViewById(R.id.textViewAddFriend);
        titleText = mView.findViewById(R.id.textView);
        emailInput = mView.findViewById(R.id.editTextEmail);
        emailInput.setOnClickListener(v -> {
            emailInputOpen = false;
            runAddButtonAnimation(100, 0);
            InputMethodManager imm = null;
            if (getActivity() != null) {
                imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            v.setVisibility(View.GONE);
            updateListHeight();
        });

        // Tapping the field while it is marked closed slides the add button from 0 to 100 along
        // translationY and hides the list.
        emailInput.setOnClickListener(v -> {
            if (!emailInputOpen) {
                runAddButtonAnimation(0, 100);
                emailInputOpen = true;
                invitationList.setVisibility(View.GONE);
            }
        });
        // Enter is consumed on key down even when the field is closed, so it never reaches the
        // field as input; it submits only while the field is open.
        emailInput.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (emailInputOpen) {
                    submitEmail(emailInput.getText().toString());
                }
                return true;
            }
            return false;
        });
        addButton = mView.findViewById(R.id.buttonAddFriend);
        addButton.setOnClickListener(this);

        // Needs mView, so it must run after inflation.
        setupInvitationList();
        onViewReady();
        return mView;
    }

    @Override
    public void onDestroy() {
        // Closes a showing dialog so its window does not outlive the fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        AppLogger.logger.debug("onDetach");
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /** The detail screen shows one tab at a time: a shown tab is the visible one, and loads. */
    @Override
    public void onResume() {
        super.onResume();
        // Passing true starts a fresh invitation fetch on every resume.
        setUserVisibleHint(true);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Before onCreateView there is no view, so nothing loads, but userVisible is still
            // updated below.
            if (getView() != null) {
                if (LapaService.instance != null && LapaService.instance.activeLapa != null) {
                    if (NetworkUtils.isConnected(context)) {
                        // The load dialog is cancelable and gets a Cancel button, unlike the add
                        // and delete dialogs.
                        showProgressDialog(true);
                        Api.instance.services.socialApi
                                .getSentShareInvitations(AppState.userId, new SentInvitationsCallback(this));

                    } else {
                        snackbar = new SnackbarNotification(context, getView(), context.getString(R.string.string_warning_internet_require), NotificationKind.NOTIFICATION_ACTION_WIFI).getSnackbar();
                    }
                }
            }
        } else {
            //прячем прогрессбар
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
            dismissProgressDialog();

            // This runs on every hide, whether or not a fetch was started.
            Api.ApiRequest ar = new Api.ApiRequest(ShareApi.ShareCalls.ShareEndpoints.sentInvitationsEndpoint);
            ar.cancel();
        }

        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Sizes the list from the active lapa's invite count: fewer than 3 invites wrap their content;
     * 3 or more use a fixed height. The list is hidden when there is no active lapa, no map entry,
     * or an empty map. Example: 1 invite gives WRAP_CONTENT, and 5 invites on a 480 dpi screen
     * give 135 dp converted by DownloadDialogs.dpToPx.
     */
    private void updateListHeight() {

        if (LapaService.instance != null && LapaService.instance.activeLapa != null && AppState.sharesByLapa.containsKey(LapaService.instance.activeLapa.key) && AppState.sharesByLapa.get(LapaService.instance.activeLapa.key).size() != 0) {

            if (AppState.sharesByLapa.get(LapaService.instance.activeLapa.key).size() < 3) {
                AppLogger.logger.debug("Lapa - Sharing adaptListViewHeight -> %s", AppState.sharesByLapa.get(LapaService.instance.activeLapa.key).size());

                ViewGroup.LayoutParams layoutParams;
                layoutParams = invitationList.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                invitationList.setLayoutParams(layoutParams);
                invitationList.requestLayout();
                invitationList.setVisibility(View.VISIBLE);
            } else {
                AppLogger.logger.debug("Lapa - Sharing adaptListViewHeight -> %s", AppState.sharesByLapa.get(LapaService.instance.activeLapa.key).size());
                ViewGroup.LayoutParams layoutParams;
                layoutParams = invitationList.getLayoutParams();

                // Below 321 dpi the height is a raw 205 pixels, with no dp conversion.
                if (displayMetrics.densityDpi < 321) {
                    layoutParams.height = 205;
                } else {
                    layoutParams.height = (int) DownloadDialogs.dpToPx(135.0F, context);
                }
                invitationList.setVisibility(View.VISIBLE);
                invitationList.setLayoutParams(layoutParams);
                invitationList.requestLayout();
            }
        } else {
            AppLogger.logger.debug("Lapa - Sharing adaptListViewHeight 0");
            invitationList.setVisibility(View.GONE);
        }
    }

    //Наполняет список приглашенных пользователей
    private void setupInvitationList() {
        // An empty map is created for the active lapa when it has none, so later lookups by its
        // key find an entry. The adapter gets a list copied from the map's values at this moment.
        invitationList = mView.findViewById(R.id.list_view_share_invitations);
        if (LapaService.instance.activeLapa != null) {
            if (!AppState.sharesByLapa.containsKey(LapaService.instance.activeLapa.key)) {
                AppState.sharesByLapa.put(LapaService.instance.activeLapa.key, new Hashtable<>());
            }
            final ArrayList<Invite> lapa_followers_item = new ArrayList<>(AppState.sharesByLapa.get(LapaService.instance.activeLapa.key).values());
            invitationAdapter = new InviteListAdapter(getActivity(), R.layout.item_share_invitation, lapa_followers_item);
            invitationList.setAdapter(invitationAdapter);
            Handler handler = new Handler(Looper.getMainLooper());
            // Posting defers the height update to a later main-thread message instead of running
            // it inside onCreateView.
            handler.post(() -> {
                updateListHeight();
            });
            invitationList.setOnItemClickListener((parent, view, position, id) -> {
                // list is shown in reverse order
                int positionRevers = lapa_followers_item.size() - 1 - position;
                if (positionRevers <= lapa_followers_item.size() - 1 && positionRevers >= 0) {
                    Invite item_followers = lapa_followers_item.get(positionRevers);
                    // Use the Builder class for convenient dialog construction
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                    builder.setTitle(getString(R.string.share_dialog_delete_title));
                    builder.setMessage(item_followers.email);
                    builder.setNegativeButton(getString(R.string.string_g_cancel), (dialog, which) -> {
                        confirmDialog.dismiss();
                    });
                    builder.setPositiveButton(getString(R.string.string_g_confirm), (dialog, which) -> {
                        if (LapaService.instance.activeLapa == null) {
                            return;
                        }

                        // Set before showProgressDialog so its title reads as deleting.
                        addingShare = false;
                        deletingShare = true;

                        if (NetworkUtils.isConnected(context)) {
                            showProgressDialog(false);

                            Api.instance.services.socialApi
                                    .deleteShare(item_followers.email,
                                            LapaService.instance.activeLapa.id,
                                            new DeleteShareCallback(this, item_followers));

                        } else {
                            new SnackbarNotification(context, getView(), context.getString(R.string.string_warning_internet_require), NotificationKind.NOTIFICATION_ACTION_WIFI);
                        }

                    });

                    confirmDialog = builder.create();
                    confirmDialog.show();
                }

            });

        }
    }

    /** Entry points for the share callbacks, which reach the private members of a given fragment. */
    public static void refreshList(ShareFragment fragment) {
        fragment.scheduleListRefresh();
    }

    /**
     * The dialog is always dismissed, but the error snackbar only appears while the fragment has a
     * view.
     */
    public static void showError(ShareFragment fragment) {
        fragment.dismissProgressDialog();
        if (fragment.getView() != null) {
            new SnackbarNotification(fragment.context, fragment.getView(), fragment.context.getString(R.string.string_g_server_error_net_problems), NotificationKind.NOTIFICATION_MSG);
        }
    }

    public static void runButtonAnimation(ShareFragment fragment, int input, int output) {
        fragment.runAddButtonAnimation(input, output);
    }

    /**
     * Waits 500 ms, then re-reads the active lapa's map, replaces the adapter items, and closes
     * the dialog and email field before resizing the list. When the delay ends there must be an
     * active lapa with an entry in sharesByLapa.
     */
    private void scheduleListRefresh() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            final ArrayList<Invite> invites = new ArrayList<>(AppState.sharesByLapa.get(LapaService.instance.activeLapa.key).values());
            invitationAdapter.setItems(invites);
            dismissProgressDialog();
            hideEmailInput();
            updateListHeight();
        }, 500);
    }

    /**
     * The field is cleared even when the dialog was not showing, so the next showProgressDialog
     * always builds a new one.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
    }

    private void hideEmailInput() {
        runAddButtonAnimation(100, 0);
        InputMethodManager imm;
        if (getActivity() != null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
            }
        }
        emailInput.setVisibility(View.GONE);
        updateListHeight();
        emailInputOpen = false;
    }

    /**
     * Creation is posted to the main thread, so progressDialog stays null until that message runs.
     * The title checks adding first, then deleting, then falls back to loading, and clears
     * whichever flag it used.
     */
    private void showProgressDialog(final boolean cancelable) {
        if (progressDialog == null) {
            mainHandler.post(() -> {
                progressDialog = new ProgressDialog(context, R.style.AlertDialogStyle);
                if (addingShare) {
                    addingShare = false;
                    progressDialog.setTitle(context.getResources().getString(R.string.adding_share));
                } else if (deletingShare) {
                    deletingShare = false;
                    progressDialog.setTitle(context.getResources().getString(R.string.deleting_share));
                } else {
                    progressDialog.setTitle(context.getResources().getString(R.string.loaging_share));
                }
                progressDialog.setMessage(context.getResources().getString(R.string.string_g_wait_a_few_moments));
                progressDialog.setCancelable(cancelable);
                // Cancel goes through dismissProgressDialog so the field is reset to null as well.
                if (cancelable)
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.string_g_cancel), (dialog, which) -> {
                        dismissProgressDialog();
                    });
                progressDialog.show();
            });
        }
    }

    /**
     * Checks run in order: network, email format, not the user's own email, not already shared
     * with the active lapa. Each failure shows a snackbar and sends no request; without an active
     * lapa nothing is sent.
     */
    private void submitEmail(String email) {
        // The event is logged before any check, so rejected submissions are counted too.
        logShareEvent(36, "click_add_share", "inside_lapa");
        // отправка запроса на добавление email и проверка валидности
        if (NetworkUtils.isConnected(context)) {
            if (InputValidator.isValidEmail(email)) {

                if (email.length() == 0) {
                    new SnackbarNotification(context, getView(), context.getString(R.string.lapa_edit_error_valid_email), NotificationKind.NOTIFICATION_MSG);
                    return;
                }

                if (email.equals(AppState.userEmail)) {
                    new SnackbarNotification(context, getView(), context.getString(R.string.share_lapa_you_owner_of_your_lapa), NotificationKind.NOTIFICATION_MSG);
                    return;
                }

                if (LapaService.instance.activeLapa == null) {
                    return;
                }

                // Existing shares are keyed by the email string, so the match is exact and
                // case-sensitive.
                if (AppState.sharesByLapa.containsKey(LapaService.instance.activeLapa.key) && AppState.sharesByLapa.get(LapaService.instance.activeLapa.key).containsKey(email)) {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            new SnackbarNotification(context, getView(), context.getResources().getString(R.string.share_already_exists) + " " + email, NotificationKind.NOTIFICATION_MSG);
                        });
                    }
                    return;
                }
                addingShare = true;
                deletingShare = false;
                showProgressDialog(false);
                // Key and id are captured now, so the callback works on the lapa that was active
                // at submit time.
                String lapaKey = LapaService.instance.activeLapa.key;
                int lapaId = LapaService.instance.activeLapa.id;


                Api.instance.services.socialApi
                        .shareByEmail(lapaId, email, new ShareByEmailCallback(this, email, lapaKey, lapaId));
            } else {
                new SnackbarNotification(context, getView(), getString(R.string.lapa_edit_error_valid_email), NotificationKind.NOTIFICATION_MSG);
            }
        } else {
            new SnackbarNotification(context, getView(), context.getString(R.string.string_warning_internet_require), NotificationKind.NOTIFICATION_ACTION_WIFI);
        }
    }

    /**
     * Slides the add button along translationY from input to output over 350 ms and cross-fades
     * its icon over the same time. The delay applies only when emailInputOpen is false at call
     * time: hideEmailInput calls this before clearing the flag, so closing starts at once, while
     * the field's tap listener opens it with a 400 ms delay. The icon fade is never delayed.
     */
    private void runAddButtonAnimation(int input, int output) {
        ObjectAnimator buttonAnimation = ObjectAnimator.ofFloat(addButton, "translationY", input, output);
        buttonAnimation.setDuration(350);
        Drawable[] drawables;
        if (!emailInputOpen) {
            buttonAnimation.setStartDelay(400);
        }
        // An input of 0 fades from the white icon to the normal one; any other input reverses the
        // fade.
        if (input == 0) {
            drawables = new Drawable[]{
                    ColorResolver.getDrawable(context, R.drawable.share_mode_add_white),
                    ColorResolver.getDrawable(context, R.drawable.share_mode_add)
            };
        } else {
            drawables = new Drawable[]{
                    ColorResolver.getDrawable(context, R.drawable.share_mode_add),
                    ColorResolver.getDrawable(context, R.drawable.share_mode_add_white)
            };
        }
        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        addButton.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(350);
        buttonAnimation.start();
    }

    /**
     * analytics is null when onCreate had no context, and then no event is sent.
     */
    private void logShareEvent(int analyticsEventName, String action, String contentName) {
        if (analytics != null) {
            AnalyticsLogger.logEvent(analytics, analyticsEventName,
                    action,
                    contentName, AppState.userId);

        }
    }

}
