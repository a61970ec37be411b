/*
 * Screen that adds or edits a lapa, or shows a lapa the user does not own, reading and writing
 * LapaService.instance.activeLapa. onCreate builds the form from that lapa, and a tap on the photo
 * opens the crop picker; onActivityResult turns the result into a main photo file and a thumbnail.
 * updateSaveButton compares the form and the photo flags with the active lapa to enable Save.
 * saveLapa then sends changed fields through the Api lapas client or, when only the photo changed,
 * runs UploadPhotoTask or DeletePhotoTask. goHome, used by those tasks and by the static callback
 * helpers at the bottom, opens HomeActivity at most once and finishes the screen, while the flags
 * pickingImage, backPressed and finishOnStop decide in onPause and onStop whether leaving the
 * screen finishes it.
 */
package lanratia.lapaapp.UI.new_lapa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

import lanratia.lapaapp.AnalyticsLogger;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.BaseActivity2;
import com.theartofdev.edmodo.cropper.CropImage;
import lanratia.lapaapp.DeleteLapaCallback;
import lanratia.lapaapp.DeleteShareCallback;
import lanratia.lapaapp.DescriptionTextWatcher;
import lanratia.lapaapp.FontLoader;
import lanratia.lapaapp.ImageUtils;
import lanratia.lapaapp.LapaItem;
import lanratia.lapaapp.NetworkUtils;
import lanratia.lapaapp.PhotoStorage;
import lanratia.lapaapp.PurposeSelectedListener;
import lanratia.lapaapp.PurposeSpinnerAdapter;
import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.SnackbarNotification;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.StorageCallback;
import lanratia.lapaapp.ThemeImageUtils;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.UpdateLapaCallback;

/**
 * Implementing OnEditorActionListener lets the name field's keyboard actions (next, done, search)
 * re-check the Save button through onEditorAction.
 */
public class EditLapaActivity extends BaseActivity2 implements TextView.OnEditorActionListener {

    /**
     * Shared Api instance. Its lapas client carries update and delete, its sharing client removes
     * a share, and its storage client takes the StorageCallback subscription made before each
     * save.
     */
    public Api api = Api.instance;

    /**
     * Boolean intent extra. True opens the screen in add mode (addingLapa); an absent or false
     * extra opens edit mode.
     */
    public static String EXTRA_ADD_NEW_LAPA = "EditLapaActivity.pass_variable_is_to_add_new_lapa";

    public View                 rootView;
    public Context              appContext;
    public ImageButton saveButton;

    public FirebaseAnalytics analytics;

    public ImageView photoView;
    public ImageView defaultPhotoView;
    public ImageView cameraIcon;

    public ProgressDialog progressDialog;
    public EditText       descriptionField;
    public TextView belongsText;
    public EditText       nameField;
    public TextView emailText;
    public TextView       nameText;
    public Button         deleteButton;
    public TextView       descriptionText;
    public Button         deleteShareButton;

    public Spinner  purposeSpinner;
    public String[] purposeLabels;
    public String   selectedPurpose;

    /**
     * Set by loadPhoto from the stored photo name. Null means no photo is known yet, and onCreate
     * resets it before loadPhoto runs.
     */
    public String photoName;
    /**
     * loadPhoto derives photoFile, cachedPhotoFile and thumbnailFile from the stored name, the
     * last two with c_ and t_ prefixes in the photo directory. A crop result replaces photoFile
     * and thumbnailFile with the files returned by ImageUtils.saveBitmapToFile.
     */
    public File   photoFile;
    public File   cachedPhotoFile;
    public File   thumbnailFile;

    /**
     * Snapshot of the active lapa and the LapaService mode, taken just before the picker opens.
     * onActivityResult uses them to reselect that lapa if the active one was cleared while the
     * picker was showing, then resets them to null and -1.
     */
    public LapaItem pendingLapa = null;
    public int      pendingMode = -1;

    public int     selectedIndex      = -1;
    /**
     * Pending photo edits that count as unsaved changes in updateSaveButton. In saveLapa's
     * photo-only path, photoDeleted is checked before photoChanged, so a deletion wins when both
     * are set.
     */
    public boolean photoChanged       = false;
    public boolean photoDeleted       = false;
    public boolean addingLapa         = false;
    /**
     * finishOnStop is set in onPause unless the picker is open, so onStop finishes the screen.
     * pickingImage keeps the screen alive across the picker. backPressed, set by the toolbar back
     * button, stops onPause from setting RESULT_OK. onResume clears all three.
     */
    public boolean finishOnStop       = false;
    public boolean pickingImage       = false;
    public boolean backPressed        = false;

    /**
     * Purpose codes matched to the spinner by index: position i of purposeLabels stands for
     * purposeValues[i]. onCreate maps a stored code to its position with indexOf and uses the last
     * label when the purpose is empty, so the label resource must keep the same order.
     */
    public String[] purposeValues = {"pet", "kids", "keys", "wallet_bag", "other"};
    public AlertDialog deleteDialog;
    public AlertDialog deleteShareDialog;
    /**
     * Guard read by goHome so HomeActivity is started only once, even when several results finish
     * around the same time.
     */
    public boolean navigatedHome = false;

    /**
     * All setup runs before super.onCreate, which is called at the end. A NullPointerException
     * anywhere in setup, for example when no lapa is active, is logged and the screen finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            setContentView(R.layout.activity_edit_lapa);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            analytics = FirebaseAnalytics.getInstance(EditLapaActivity.this);
            finishOnStop = false;
            pickingImage = false;
            backPressed = false;
            appContext = this.getApplicationContext();

            // Sizes the photo area from the screen metrics. Its tap handler reads descriptionField
            // and nameField only when tapped, so assigning them in findViews just after is enough.
            setupLayoutHeight();

            // findViews must run first, because setupPurposeSpinner, setupToolbar and the rest of
            // onCreate use the views it assigns.
            findViews();
            setupPurposeSpinner();

            ConstraintLayout relativeLayoutLapaDetailMine = findViewById(R.id.relativeLayoutLapaDetailMine);
            RelativeLayout relativeLayoutLapaDetailNotOwner = findViewById(R.id.relativeLayoutLapaDetailNotOwner);
            // Both branches hide the not-owner panel, and only add mode sets addingLapa. The edit
            // branch further down shows the panel again for a lapa the user does not own.
            if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_ADD_NEW_LAPA, false)) {
                addingLapa = true;
                AppLogger.logger.info("Lapa - onCreate EditLapaActivity addingLapa");
                relativeLayoutLapaDetailNotOwner.setVisibility(View.GONE);
            } else {
                AppLogger.logger.info("Lapa - onCreate EditLapaActivity editLapa");
                relativeLayoutLapaDetailNotOwner.setVisibility(View.GONE);
            }
            // After addingLapa is read: add mode has its own title and back icon.
            setupToolbar();

            photoName = null;

            // Dereferences the active lapa. If none is active, setup throws here at the latest,
            // and the catch below finishes the screen.
            AppLogger.logger.debug("Lapa - Image for lapa %s", LapaService.instance.activeLapa.id);

            photoChanged = false;
            photoDeleted = false;
            navigatedHome = false;

            // Up to KitKat, Enter in the description field hides the keyboard, re-checks Save and
            // consumes the key. Later versions use setupListeners instead, whose text watcher and
            // click handlers do the re-check.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                descriptionField.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            View view = getCurrentFocus();
                            if (null != view) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (null != imm) {
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            }
                            updateSaveButton();
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                setupListeners();
            }

            // Edit mode splits by ownership. A lapa the user does not own gets a read-only panel
            // with the owner's name and email, no Save button and no spinner. The user's own lapa
            // fills the editable fields and the spinner and wires Delete.
            if (!addingLapa) {
                if (!LapaService.instance.activeLapa.isMine) {
                    cameraIcon.setVisibility(View.VISIBLE);
                    belongsText.setText(appContext.getResources().getString(R.string.edit_lapa_belongs_to, LapaService.instance.activeLapa.ownerName));
                    emailText.setText(LapaService.instance.activeLapa.ownerEmail);
                    nameText.setText(LapaService.instance.activeLapa.name);
                    saveButton.setVisibility(View.GONE);
                    String desc = LapaService.instance.activeLapa.description;
                    // The description line is shown only when the text has something besides
                    // whitespace. For example, "  " hides it.
                    if (desc != null && desc.trim().length() > 0) {
                        descriptionText.setText(desc);
                        descriptionText.setVisibility(View.VISIBLE);
                    } else {
                        descriptionText.setVisibility(View.GONE);
                    }
                    purposeSpinner.setVisibility(View.GONE);
                    relativeLayoutLapaDetailNotOwner.setVisibility(View.VISIBLE);
                    relativeLayoutLapaDetailMine.setVisibility(View.GONE);
                } else {
                    String Purpose = LapaService.instance.activeLapa.purpose;
                    nameField.setText(LapaService.instance.activeLapa.name);
                    descriptionField.setText(LapaService.instance.activeLapa.description);
                    if (Purpose != null && Purpose.length() > 0) {
                        // Maps the stored code to its spinner position: "keys" gives 2 and "other"
                        // gives 4.
                        int option = Arrays.asList(purposeValues).indexOf(Purpose);
                        purposeSpinner.setSelection(option);
                    } else {
                        purposeSpinner.setSelection(purposeLabels.length - 1);
                    }

                    // Owner can't share a lapa
                    relativeLayoutLapaDetailNotOwner.setVisibility(View.GONE);
                    // The owner's panel carries the editable form and the delete button.
                    relativeLayoutLapaDetailMine.setVisibility(View.VISIBLE);

                    // Delete button
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog();
                        }
                    });
                }
            } else {
                // ADDING A NEW LAPA
                cameraIcon.setVisibility(View.INVISIBLE);
                // In add mode there is nothing to delete yet and no photo to change, so both
                // controls are hidden but keep their space.
                deleteButton.setVisibility(View.INVISIBLE);
            }

            // pickPhoto ignores the tap unless an active lapa exists and belongs to the user.
            defaultPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent(23, "click_choose_image_add", "add_lapa_info");
                    pickPhoto();
                }
            });

            // The progress dialog cannot be cancelled by the user. It is shown during delete,
            // update, upload and photo deletion, and is dismissed by the result handlers, by
            // goHome or in onDestroy.
            progressDialog = new ProgressDialog(this,
                    R.style.AlertDialogStyle);
            progressDialog.setTitle(appContext.getResources().getString(R.string.string_g_loading));
            progressDialog.setMessage(appContext.getResources().getString(R.string.string_g_wait_a_few_moments));
            progressDialog.setCancelable(false);

            loadPhoto();

        } catch (NullPointerException ex) {
            AppLogger.logger.error(ex);
            finish();
        }

        super.onCreate(savedInstanceState);

    }

    /**
     * Runs for every activity result, not only the crop. It first restores the active lapa, then
     * handles a crop result, and finally redraws photoFile.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Restore the lapa that was active before the image picker was opened
        if (LapaService.instance.activeLapa == null && pendingLapa != null) {
            // Mode 0 and mode 1 choose which LapaService clear call runs before the saved key
            // becomes connectingName. Any other mode skips both calls, and selectLapa is then
            // called with the saved key and theme.
            if (pendingMode == 0) {
                LapaService.instance.stopSearchAndClear();
                LapaService.instance.connectingName = pendingLapa.key;
            } else if (pendingMode == 1) {
                LapaService.instance.stopSearchAndClearAddMode();
                LapaService.instance.connectingName = pendingLapa.key;
            }
            LapaService.instance.selectLapa(pendingLapa.key, pendingLapa.theme);
            pendingMode = -1;
            pendingLapa = null;
        }

        // Only the crop request is handled as a crop result. The crop's error result shows the
        // upload error and returns without redrawing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The picker has returned, so a later onPause may schedule a finish again.
            pickingImage = false;
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // On success the cropped image is normalized, scaled with ImageUtils.scaleBitmap to
            // 960 and 240, and saved as the main photo and the thumbnail. It is then flagged as
            // changed and clears an earlier deletion, so Save can enable.
            if (resultCode == RESULT_OK) {
                photoDeleted = false;
                Uri resultUri = result.getUri();
                Bitmap imageBitmap = null;
                try {
                    imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SecurityException ex) {
                    // A SecurityException (no permission to read the returned URI) shows the
                    // permission message and returns without redrawing.
                    new SnackbarNotification(appContext, rootView, getString(R.string.str_error_permissions_pick_image), SnackbarNotification.NotificationKind.NOTIFICATION_MSG);
                    ex.printStackTrace();
                    return;
                }
                Bitmap convertedBitmap = ImageUtils.normalizeBitmap(imageBitmap);

                Bitmap bitmapMain = ImageUtils.scaleBitmap(convertedBitmap, 960);
                Bitmap bitmapThumbnail = ImageUtils.scaleBitmap(convertedBitmap, 240);

                photoFile = ImageUtils.saveBitmapToFile(bitmapMain, this);
                thumbnailFile = ImageUtils.saveBitmapToFile(bitmapThumbnail, this);

                photoChanged = true;
                updateSaveButton();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error shows the upload error. A cancelled crop matches neither branch and
                // only redraws the current photoFile.
                new SnackbarNotification(appContext, rootView, getString(R.string.str_error_upload_image), SnackbarNotification.NotificationKind.NOTIFICATION_MSG);
                return;
            }
        }

        // Redraws photoFile. After a cancelled crop this is the photo that was already shown.
        showPhoto();
    }

    /**
     * super.onBackPressed runs first. In add mode the slide-back transition is then set and finish
     * is called explicitly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AppLogger.logger.info("Lapa - onBackPressed EditLapaActivity");
        if (addingLapa) {
            if (LapaService.instance.activeLapa != null) {
                AppLogger.logger.info("Lapa - onBackPressed EditLapaActivity 2");
            }
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * Open dialogs are dismissed before the window goes away. LapaService connections are reset on
     * every destroy, including after a finish from onStop.
     */
    @Override
    public void onDestroy() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        LapaService.instance.resetConnections();
        super.onDestroy();
        AppLogger.logger.info("Lapa - onDestroy EditLapaActivity");
    }

    /**
     * Returns false in every case, so the keyboard's default handling (moving focus or closing)
     * still runs after the Save check.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // To check texts which are changed or not
            updateSaveButton();
            return false;
        }
        return false;
    }

    /**
     * Finishing through the home item leaves backPressed false, so the onPause that follows still
     * sets RESULT_OK.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * While the picker is open, pausing must not end the screen. Otherwise, leaving marks it to
     * finish in onStop, and RESULT_OK is set unless the toolbar back button was used.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pickingImage) {
            finishOnStop = false;
        } else {
            finishOnStop = true;
            if (!backPressed) {
                setResult(Activity.RESULT_OK);
            }
        }
        AppLogger.logger.info("Lapa - onPause EditLapaActivity");
    }

    /**
     * Warns about a missing connection each time the screen returns. Clearing the flags means a
     * pause that did not reach onStop cannot finish the screen later.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logger.debug("Lapa - onResume");
        if (!NetworkUtils.isConnected(appContext)) {
            new SnackbarNotification(appContext, rootView, getString(R.string.string_warning_internet_require), SnackbarNotification.NotificationKind.NOTIFICATION_ACTION_WIFI);
        }
        finishOnStop = false;
        pickingImage = false;
        backPressed = false;
    }

    /**
     * Finishes only when onPause marked the screen as left, for example after switching apps.
     * After the picker, finishOnStop is false and the screen stays.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (finishOnStop) {
            finish();
        }
    }

    /**
     * Removes the signed-in user's share of the active lapa, identified by its key.
     * DeleteShareCallback receives the reply.
     */
    private void deleteShare() {
        api.sharing.client.deleteShare(AppState.userEmail, LapaService.instance.activeLapa.key, new DeleteShareCallback(this));
    }

    /**
     * Save is enabled only when the name is not empty and at least one of name, description,
     * purpose, photoChanged or photoDeleted differs from the active lapa. For example, an
     * unchanged name with a new crop enables it, while an emptied name disables it whatever else
     * changed. With no active lapa the button is left as it is.
     */
    private void updateSaveButton() {

        if (LapaService.instance.activeLapa != null) {
            AppLogger.logger.debug("Lapa - enableOrDisableButtonSave LapaService.getInstance().activeLapa != null");

            LapaItem lapaItem = LapaService.instance.activeLapa;
            String lapaName = lapaItem.name;
            String lapaDesc = lapaItem.description;
            String lapaC = lapaItem.purpose;

            // The lapa's name, description and purpose are dereferenced for the comparison, so
            // they must be non-null. Alpha 0.5 with clicks off is the disabled look used
            // throughout the screen.
            if (nameField.getText().length() > 0 && (!lapaName.equals(nameField.getText().toString())
                    || !lapaDesc.equals(descriptionField.getText().toString())
                    || !lapaC.equals(selectedPurpose)
                    || (photoChanged)
                    || (photoDeleted))) {
                AppLogger.logger.debug("Lapa - enableOrDisableButtonSave enabled");
                saveButton.setAlpha(1f);
                saveButton.setClickable(true);
            } else {
                AppLogger.logger.debug("Lapa - enableOrDisableButtonSave disabled");
                saveButton.setAlpha(0.5f);
                saveButton.setClickable(false);
            }


        } else {
            AppLogger.logger.debug("Lapa - enableOrDisableButtonSave LapaService.getInstance().activeLapa == null");
        }
    }

    /**
     * When an undeleted photo file exists on disk, a dialog offers Change (open the picker) or
     * Delete. Delete only flags photoDeleted and clears the view; the stored photo is removed on
     * save. Without such a file the picker opens directly. Both routes store the lapa and mode for
     * onActivityResult and set pickingImage, so onPause does not schedule a finish.
     */
    public void pickPhoto() {
        if (LapaService.instance.activeLapa != null && LapaService.instance.activeLapa.isMine) {
            if (photoFile != null && photoFile.exists() && !photoDeleted) {
                AlertDialog.Builder build = new AlertDialog.Builder(this,
                        R.style.AlertDialogStyle);
                build.setNeutralButton(R.string.change_photo,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                pendingLapa = LapaService.instance.activeLapa;
                                pendingMode = LapaService.instance.mode;

                                pickingImage = true;
                                startCropPicker();
                            }
                        });
                build.setNegativeButton(R.string.delete_photo,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                logEvent(55, "click_delete_image", "edit_lapa");
                                photoDeleted = true;
                                updateSaveButton();
                                photoView.setImageBitmap(null);
                                cameraIcon.setVisibility(View.INVISIBLE);
                            }
                        });
                build.show();
            } else {
                pendingLapa = LapaService.instance.activeLapa;
                pendingMode = LapaService.instance.mode;

                pickingImage = true;
                startCropPicker();
            }
        }
    }

    /**
     * Wrapped in runOnUiThread so callers on any thread can use it. It shows the retry text,
     * dismisses the progress dialog and disables Save.
     */
    private void showSaveError() {
        runOnUiThread(() -> {

            showSnackbarMessage(appContext.getResources().getString(R.string.string_g_try_again));
            if (null != progressDialog) {
                progressDialog.dismiss();
            }

            saveButton.setAlpha(0.5f);
            saveButton.setClickable(false);
        });
    }

    /**
     * Like showSaveError but leaves the Save button as it is, so the user can try again at once.
     */
    private void showRetryMessage() {
        runOnUiThread(() -> {

            if (null != progressDialog) {
                progressDialog.dismiss();
            }

            showSnackbarMessage(appContext.getResources().getString(R.string.string_g_try_again));
        });
    }

    /**
     * Posts the snackbar to the UI thread for callers on other threads.
     */
    private void showMessage(final String message) {
        runOnUiThread(() -> showSnackbarMessage(message));
    }

    /**
     * Besides looking up views, it registers this activity for the name field's keyboard actions
     * and connects the share-removal button to its dialog.
     */
    private void findViews() {

        rootView = findViewById(android.R.id.content);
        // EditText views
        nameField = findViewById(R.id.edit_lapa_name_text_view);
        nameField.setOnEditorActionListener(this);
        descriptionField = findViewById(R.id.edit_lapa_description_text_view);


        saveButton = findViewById(R.id.imageButtonSaveLapa);

        defaultPhotoView = findViewById(R.id.image_view_default_lapa);
        photoView = findViewById(R.id.edit_lapa_image_view);
        cameraIcon = findViewById(R.id.imageViewCameraIcon);

        // Delete button
        deleteButton = findViewById(R.id.btnDeleteLapa);

        belongsText = findViewById(R.id.textViewBelongs);
        emailText = findViewById(R.id.textViewEmail);
        nameText = findViewById(R.id.textViewLapaName);
        descriptionText = findViewById(R.id.textViewLapaDescription);
        deleteShareButton = findViewById(R.id.btnDeleteShareLapa);
        deleteShareButton.setOnClickListener(view -> showDeleteShareDialog());

        // Purpose spinner
        purposeSpinner = findViewById(R.id.spinnerLapaOptions);
    }

    /**
     * The labels come from the lapa_purpose_array_pager resource and are shown through
     * PurposeSpinnerAdapter. Selections go to PurposeSelectedListener.
     */
    private void setupPurposeSpinner() {
        // Spinner
        purposeLabels = getResources().getStringArray(R.array.lapa_purpose_array_pager);
        ArrayAdapter<CharSequence> adapterPurposes = new PurposeSpinnerAdapter(appContext, purposeLabels);
        adapterPurposes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        purposeSpinner.setAdapter(adapterPurposes);

        purposeSpinner.setOnItemSelectedListener(new PurposeSelectedListener(this));
    }

    /**
     * A text watcher on the description, plus taps on either field, re-check Save. This path is
     * used only above KitKat.
     */
    private void setupListeners() {

        descriptionField.addTextChangedListener(new DescriptionTextWatcher(this));
        descriptionField.setOnClickListener(view -> updateSaveButton());
        nameField.setOnClickListener(view -> updateSaveButton());
    }

    /**
     * Must run after addingLapa is known, because the title and back icon depend on it. Save
     * starts faded and unclickable until updateSaveButton enables it. A tap checks the connection
     * and then calls saveLapa.
     */
    private void setupToolbar() {

        ImageButton imageButtonBack = findViewById(R.id.imageButtonBack);
        imageButtonBack.setOnClickListener(view -> {
            // Marks the exit as a back action, so onPause does not set RESULT_OK.
            backPressed = true;
            onBackPressed();
        });

        TextView textViewTitleFragment = findViewById(R.id.textViewTitleFragment);
        textViewTitleFragment.setTypeface(FontLoader.getFont(appContext, R.font.montserrat_semibold));

        saveButton.setAlpha(0.5f);
        saveButton.setOnClickListener(view -> {
            logEvent(24, "click_save_new_lapa", "add_lapa_info");
            if (!NetworkUtils.isConnected(appContext)) {
                new SnackbarNotification(appContext, rootView, getString(R.string.string_warning_internet_require), SnackbarNotification.NotificationKind.NOTIFICATION_ACTION_WIFI);
            } else {
                saveLapa();
            }
        });
        saveButton.setClickable(false);

        if (addingLapa) {
            textViewTitleFragment.setText(appContext.getResources().getString(R.string.new_sync_lapa_title));
            imageButtonBack.setImageResource(R.drawable.ic_back_blue);
        } else {
            textViewTitleFragment.setText(appContext.getResources().getString(R.string.edit_lapa_lapa_title));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Dereferences the active lapa. Theme colours are applied only when the lapa has
        // pairingInfo: the toolbar takes primary_color and the title takes primary_font.
        if (toolbar != null && LapaService.instance.activeLapa.pairingInfo != null) {
            HashMap<Object, String> objsMap = new HashMap<>();
            objsMap.put(toolbar, "primary_color");
            objsMap.put(textViewTitleFragment, "primary_font");

            // check if header icons is black
            if (!ThemeImageUtils.isOptionEnabled("is_header_icon_black") &&
                    ThemeImageUtils.currentMode == 3) {
                // In theme mode 3 with the is_header_icon_black option off, the back and save
                // buttons switch to the blue drawables.
                imageButtonBack.setImageResource(R.drawable.ic_back_blue);
                saveButton.setImageResource(R.drawable.ic_close_blue);
            }

            ThemeImageUtils.applyThemeColors(objsMap, appContext);
        }
    }

    // Shrinks the square photo area when it would not fit on the screen with the form
    private void setupLayoutHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeightPixel = metrics.heightPixels;

        // Fallback in pixels when the platform does not expose a status_bar_height dimension.
        int statusBarHeight = 28;
        int statusBarResourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarResourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarResourceId);
        }

        Resources r = getResources();
        int actionBarReference = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, r.getDisplayMetrics());
        int smallReference = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, r.getDisplayMetrics());
        int gapReference = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());

        // Height needed for five 8dp gaps, a 54dp bar, three 44dp rows, the status bar and a
        // square photo as wide as the screen. At density 2 with a 48px status bar this is
        // 80+108+264+48+1080 = 1580 on a 1080px-wide screen. A 1920px screen fits and the offset
        // stays 0; a 1500px screen gives 1580-1500+10 = 90.
        int referenceHeight = gapReference * 5 + actionBarReference + smallReference * 3 + statusBarHeight + metrics.widthPixels;
        int offset = 0;
        if (screenHeightPixel - referenceHeight < 0) {
            offset = -1 * (screenHeightPixel - referenceHeight) + 10;
        }

        RelativeLayout blackLayout = findViewById(R.id.relativeLayoutBlackBackground);
        // Tapping the photo area hides the keyboard for both fields and re-checks Save. Both steps
        // are skipped when no input service is returned.
        blackLayout.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(descriptionField.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
                updateSaveButton();
            }
        });
        ViewGroup.LayoutParams paras = blackLayout.getLayoutParams();
        // The width becomes the screen width and the height that width minus the offset. In the
        // 1500px example above, the area is 1080 by 990.
        int widthLayout = paras.width = metrics.widthPixels;
        paras.height = widthLayout - offset;
        blackLayout.setLayoutParams(paras);
    }

    /**
     * Later setters override earlier ones, so the guidelines end up off. The picker result arrives
     * in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropPicker(){
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                .setBorderLineColor(Color.argb(0, 0, 0, 0))
                .setGuidelines(CropImageView.Guidelines.OFF)
                .setGuidelinesColor(Color.GRAY)
                .setBorderCornerColor(Color.LTGRAY)
                .setOutputCompressQuality(0)
                .setAspectRatio(500, 500)
                .setRequestedSize(350, 350, CropImageView.RequestSizeOptions.RESIZE_FIT)
                .setInitialRotation(0)
                .setFixAspectRatio(false)
                .start(this);
    }


    /**
     * The photo name is looked up in AppState by the active lapa's id, and isEmpty is called on it
     * directly, so the lookup must not return null. An empty name means no photo: the
     * insert-picture badge is shown and the camera icon is hidden.
     */
    private void loadPhoto() {

        final String originalPhotoName = AppState.getPhotoName(LapaService.instance.activeLapa.id);
        if (!originalPhotoName.isEmpty()) {

            photoName = originalPhotoName;
            photoFile = new File(AppState.photoDirectory, photoName);
            cachedPhotoFile = new File(AppState.photoDirectory, "c_" + photoName);
            thumbnailFile = new File(AppState.photoDirectory, "t_" + photoName);

            if (photoFile.isFile()) {
                AppLogger.logger.info("Lapa - loading photo from SDCard %s", photoName);
                Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                photoView.setImageBitmap(myBitmap);
            }

            // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves
            // photoView empty. The camera icon below is shown whenever a name is stored.
            Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            photoView.setImageBitmap(myBitmap);

            // If there is no photo yet, show default icon, on the contrary, show the icon, touch photo to get change dialog
            cameraIcon.setVisibility(View.VISIBLE);
        } else {
            defaultPhotoView.setImageResource(R.drawable.badge_insert_picture);
            cameraIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null photoFile leaves the current image in place.
     */
    private void showPhoto() {
        if (photoFile != null) {
            Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            photoView.setImageBitmap(myBitmap);
        }
    }

    /**
     * Cancel only closes the dialog. Confirm logs the event and then, only when online, shows
     * progress and sends the remote delete, whose reply goes to DeleteLapaCallback. Offline, it
     * shows the network-problem message instead.
     */
    private void showDeleteDialog() {
        deleteDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        deleteDialog.setTitle(getApplicationContext().getResources().getString(R.string.string_g_delete_dialog_title));
        deleteDialog.setMessage(appContext.getResources().getString(R.string.delete_dialog_delete_question_text, LapaService.instance.activeLapa.name));
        deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, appContext.getResources().getString(R.string.string_g_cancel),
                (dialog, which) -> deleteDialog.dismiss());
        deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, appContext.getResources().getString(R.string.string_g_confirm), (dialog, which) -> {

            logEvent(54, "click_delete_lapa", "edit_lapa");

            if (NetworkUtils.isConnected(appContext)) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                deleteLapaRemote(LapaService.instance.activeLapa);
            } else {
                showMessage(appContext.getString(R.string.string_g_server_error_net_problems));
            }
        });
        deleteDialog.show();
    }

    /**
     * The connection is checked both before the dialog opens and again on Confirm, since it can
     * drop while the dialog is showing.
     */
    private void showDeleteShareDialog() {

        if (!NetworkUtils.isConnected(appContext)) {
            showMessage(appContext.getString(R.string.string_warning_internet_require));
            return;
        }

        deleteShareDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        deleteShareDialog.setTitle(getApplicationContext().getResources().getString(R.string.delete_shared_dialog_title));
        deleteShareDialog.setMessage(appContext.getResources().getString(R.string.delete_dialog_delete_share_question_text,
                LapaService.instance.activeLapa.name));
        deleteShareDialog.setButton(DialogInterface.BUTTON_NEGATIVE, appContext.getResources().getString(R.string.string_g_cancel),
                (dialog, which) -> deleteShareDialog.dismiss());
        deleteShareDialog.setButton(DialogInterface.BUTTON_POSITIVE, appContext.getResources().getString(R.string.string_g_confirm), (dialog, which) -> {

            if (!NetworkUtils.isConnected(appContext)) {
                showMessage(appContext.getString(R.string.string_warning_internet_require));
                return;
            }
            deleteShareDialog.show();
            deleteShare();
        });
        deleteShareDialog.show();
    }

    /**
     * THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting in the
     * default serial queue.
     */
    private void startDeletePhoto(LapaItem lapaItem) {
        new DeletePhotoTask(EditLapaActivity.this, lapaItem).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * photoFile and thumbnailFile become params[0] and params[1] of
     * UploadPhotoTask.doInBackground, in that order.
     */
    private void startUpload(LapaItem lapaItem) {
        new UploadPhotoTask(EditLapaActivity.this, lapaItem).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoFile, thumbnailFile);
    }

    /**
     * Deletes by server id. DeleteLapaCallback receives the reply together with the lapa that was
     * deleted.
     */
    private void deleteLapaRemote(LapaItem lapaItem) {
        api.lapas.client.deleteLapa(lapaItem.id, new DeleteLapaCallback(this, lapaItem));
    }

    /**
     * Subscribes a StorageCallback before every save attempt, even one that ends with the
     * empty-name message.
     */
    private void saveLapa() {

        registerStorageCallback();
        // Apostrophes are removed before comparing and sending. For example, "Max's keys" becomes
        // "Maxs keys", so a stored name that still contains one always counts as changed.
        String lapaName = nameField.getText().toString().replaceAll("'", "");
        if (lapaName.length() > 0) {

            String lapaDescription = descriptionField.getText().toString().replaceAll("'", "");

            // Nothing is sent without an active lapa or while the user id is -1.
            if (LapaService.instance.activeLapa != null && AppState.userId != -1) {

                LapaItem lapaItem = LapaService.instance.activeLapa;

                // When name, description and purpose all match the lapa, only the photo path runs:
                // a deletion is tried before an upload, and with neither flag set the tap does
                // nothing.
                if (lapaItem.name.equals(lapaName) && lapaItem.description.equals(lapaDescription) &&
                        lapaItem.purpose.equals(selectedPurpose)) {

                    if (photoDeleted) {
                        AppLogger.logger.debug("Lapa - Edit photoDeleted for %s", lapaItem.id);
                        if (progressDialog != null) {
                            progressDialog.show();
                        }

                        startDeletePhoto(LapaService.instance.activeLapa);
                    } else if (photoChanged) {
                        AppLogger.logger.debug("Lapa - Edit photoChanged for %s", lapaItem.id);
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                        startUpload(LapaService.instance.activeLapa);
                    }
                } else {
                    AppLogger.logger.debug("Spinner - Edit lapa selected position %s", selectedPurpose);
                    // Any changed field goes through updateLapa, which carries the photo flag to
                    // the server.
                    updateLapa(lapaItem, lapaName, lapaDescription, selectedPurpose);
                }
            }
        } else {
            showMessage(getString(R.string.string_g_please_fill_fields));
        }
    }

    /**
     * The progress dialog is shown only if it is not already showing, because a delete or another
     * request may have opened it.
     */
    private void updateLapa(LapaItem lapaItem, String lapaName, String description, String purpose) {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        // photoDeleted || photoChanged is sent as a flag, so the server knows a photo change comes
        // with this update; no file is sent here. UpdateLapaCallback receives the reply with the
        // original lapa.
        api.lapas.client.updateLapa(LapaService.instance.activeLapa.id,
                lapaName,
                description,
                purpose,
                AppState.userId,
                photoDeleted || photoChanged,
                new UpdateLapaCallback(this, lapaItem));
    }

    /**
     * A failing subscription is logged and swallowed, so the save itself still goes ahead.
     */
    private void registerStorageCallback() {
        try {
            api.storage.client.subscribe(new StorageCallback(this));
        } catch (Exception ex) {
            AppLogger.logger.error(ex);
        }
    }

    /**
     * After the first call, later calls return at once. The progress dialog is dismissed before
     * HomeActivity starts.
     */
    private void goHome(int result) {
        if(navigatedHome) {
            return;
        }
        navigatedHome = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Intent homeIntent = new Intent(EditLapaActivity.this, HomeActivity.class);
        // The result travels as a string extra: -1 from the photo tasks and returnHome, or the
        // flag passed to onSaveComplete.
        homeIntent.putExtra("enabledSafetyModeWithSuccess", String.valueOf(result));
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task is reused and the
        // activities above it are closed.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Falls back to a Toast while rootView is still null, before findViews has run.
     */
    private void showSnackbarMessage(String message) {
        if(rootView == null){
            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            return;
        }
        new SnackbarNotification(appContext, rootView, message, SnackbarNotification.NotificationKind.NOTIFICATION_MSG);
    }

    /**
     * Uploads the main photo and the thumbnail in the background under the lapa's stored photo
     * name. The activity is held through a WeakReference so a finished screen is not kept alive
     * while the upload runs.
     */
    static class UploadPhotoTask extends AsyncTask<File, Void, Message> {

        public WeakReference<EditLapaActivity> activityRef;
        public String fileName;
        public Long photoDate;

        public UploadPhotoTask(EditLapaActivity activity, LapaItem lapaItem) {
            activityRef = new WeakReference<>(activity);
            // The name is read once at construction, so the upload uses the name stored when
            // saving began.
            this.fileName = AppState.getPhotoName(lapaItem.id);
        }

        /**
         * Runs off the UI thread and reports through the returned Message. what is 0 only after
         * both the upload and the photo-date lookup complete without an exception.
         */
        @Override
        public Message doInBackground(File... params) {

            // Argument order is fixed by startUpload: the main file first, then the thumbnail.
            final File photoFile = params[0];
            final File thumb = params[1];
            Message resultMessage = new Message();

            try {
                resultMessage.obj = PhotoStorage.uploadPhoto(activityRef.get(), photoFile, thumb, fileName);
                photoDate = PhotoStorage.getPhotoDate(activityRef.get(), fileName);
                AppLogger.logger.debug("Lapa - Photo date: %s", photoDate);
                resultMessage.what = 0;
                AppLogger.logger.debug("start execute upload image %s", photoFile.getAbsolutePath());

            } catch (Exception e) {
                AppLogger.logger.debug("SIGN_UP_ACTIVITY_S3 error uploading to s3 %s", e.toString());
                if (photoFile.exists()) {
                    resultMessage.what = 4;
                } else {
                    resultMessage.what = 5;
                }
            }

            return resultMessage;
        }

        @Override
        public void onPostExecute(Message resultMessage) {

            // The screen may be gone (finished in onStop and collected) before the upload ends.
            if (activityRef.get() == null) {
                return;
            }
            // Runs on the UI thread.
            int result = resultMessage.what;

            // On success, Save is disabled. With a non-empty name, a cached copy is written as c_
            // plus the name, the lapa is flagged hasPhoto, photosChanged is set, the lapas are
            // saved and the screen goes home. An empty name skips all of this and leaves the
            // screen open.
            if (result == 0) {

                AppLogger.logger.debug("Success uploading photo to S3");

                if (activityRef.get().progressDialog != null) {
                    activityRef.get().progressDialog.dismiss();
                }

                activityRef.get().saveButton.setAlpha(0.5f);
                activityRef.get().saveButton.setClickable(false);

                if (fileName.length() > 0) {
                    activityRef.get().cachedPhotoFile = new File(AppState.photoDirectory + "/c_" + fileName);

                    try {
                        Bitmap auxBitmap = ImageUtils.loadBitmap(activityRef.get().photoFile);
                        auxBitmap = ImageUtils.createCachedBitmap(activityRef.get().appContext, auxBitmap);

                        // PNG is lossless, so the quality value 85 does not change the output.
                        FileOutputStream stream = new FileOutputStream(activityRef.get().cachedPhotoFile);
                        auxBitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
                        stream.flush();
                        stream.close();

                        LapaService.instance.activeLapa.hasPhoto = true;
                        AppState.photosChanged = true;
                        AppState.saveLapas(activityRef.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached even when writing the cached copy failed, since that exception is
                    // only printed.
                    activityRef.get().goHome(-1);
                }
            } else {
                // 4: the upload failed, 5: the photo file was missing
                AppLogger.logger.debug("Unsuccessful");
                // A failure keeps the screen open with an error message, so the user can tap Save
                // again.
                new SnackbarNotification(activityRef.get().appContext, activityRef.get().rootView, activityRef.get().getString(R.string.edit_lapa_error_uploading), SnackbarNotification.NotificationKind.NOTIFICATION_MSG);
                if (activityRef.get().progressDialog != null) {
                    activityRef.get().progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Removes the stored photo off the main thread. Both outcomes dismiss the dialog and go home
     * (nothing, once the screen is collected).
     * Local files are deleted only when what is 0; 4 marks a failure.
     */
    static class DeletePhotoTask extends AsyncTask<String, Void, Message> {

        /**
         * Held weakly like the upload task's reference. handleResult returns early once the
         * activity is collected.
         */
        public final WeakReference<EditLapaActivity> activityRef;
        public String fileName;

        public DeletePhotoTask(EditLapaActivity activity, LapaItem lapaItem) {
            activityRef = new WeakReference<>(activity);
            this.fileName = AppState.getPhotoName(lapaItem.id);
        }

        /**
         * No setup is needed before the background deletion.
         */
        @Override
        public void onPreExecute() {
        }

        /**
         * The varargs are ignored; the name comes from the constructor.
         */
        @Override
        public Message doInBackground(String... arg0) {

            Message msg = new Message();
            try {
                AppLogger.logger.debug("Lapa - Lapa - AmazonS3 delete photo %s", fileName);

                // Any exception from the storage call turns into what = 4.
                msg.obj = PhotoStorage.deletePhoto(activityRef.get(), fileName);
                msg.what = 0;

            } catch (Exception e) {
                AppLogger.logger.error("ERRO 2 - %s", e.toString());
                msg.what = 4;
            }
            return msg;
        }

        @Override
        public void onPostExecute(Message result) {
            AppLogger.logger.debug("Lapa - Lapa - AmazonS3 delete photo responded with %s", result.toString());
            handleResult(result);
        }

        /**
         * Dismissing progress and disabling Save happen for both outcomes, before the files are
         * touched.
         */
        private void handleResult(Message result) {

            // The screen may be gone (finished and collected) before the deletion ends.
            if (activityRef.get() == null) {
                return;
            }
            if (activityRef.get().progressDialog != null) {
                activityRef.get().progressDialog.dismiss();
            }

            activityRef.get().saveButton.setAlpha(0.5f);
            activityRef.get().saveButton.setClickable(false);

            // Only on success are the local main and cached files removed and their fields nulled,
            // so showPhoto has nothing to draw. The lapa's hasPhoto is then cleared and the lapas
            // are saved.
            if (result.what == 0) {

                if (activityRef.get().photoFile != null) {
                    boolean deleted = activityRef.get().photoFile.delete();
                    if (!deleted) AppLogger.logger.debug("Cannot delete file");
                    activityRef.get().photoFile = null;
                }

                if (activityRef.get().cachedPhotoFile != null) {
                    boolean deleted = activityRef.get().cachedPhotoFile.delete();
                    if (!deleted) AppLogger.logger.debug("Cannot delete file");
                    activityRef.get().cachedPhotoFile = null;
                }

                LapaService.instance.activeLapa.hasPhoto = false;
                AppState.saveLapas(activityRef.get());
                AppLogger.logger.info("Lapa - AmazonS3 Success uploading delete");

            } else {
                AppLogger.logger.info("Lapa - AmazonS3 Unsuccessful deleteImagePostExecute");
            }
            // Both outcomes go home, unlike the upload task, which stays open after a failure.
            activityRef.get().goHome(-1);
        }
    }

    /**
     * Does nothing while analytics is null. The user id is attached to every event.
     */
    private void logEvent(int eventID, String name, String screen) {
        if (null != analytics) {
            AnalyticsLogger.logEvent(analytics, eventID, name, screen, AppState.userId);
        }
    }

    // ---- What the save, delete and form callbacks use ----

    public static EditText getNameInput(EditLapaActivity activity) {
        // These static accessors give callback classes outside the activity read access to its
        // fields and dialogs without new instance methods.
        return activity.nameField;
    }

    public static EditText getDescriptionInput(EditLapaActivity activity) {
        return activity.descriptionField;
    }

    public static boolean isNewLapa(EditLapaActivity activity) {
        return activity.addingLapa;
    }

    public static boolean isPhotoChanged(EditLapaActivity activity) {
        return activity.photoChanged;
    }

    public static boolean isPhotoDeleted(EditLapaActivity activity) {
        return activity.photoDeleted;
    }

    public static ProgressDialog getProgressDialog(EditLapaActivity activity) {
        return activity.progressDialog;
    }

    public static Context getActivityContext(EditLapaActivity activity) {
        return activity.appContext;
    }

    public static void trackEvent(EditLapaActivity activity, int eventID, String name, String screen) {
        activity.logEvent(eventID, name, screen);
    }

    /**
     * Starts the same background tasks as saveLapa's photo-only path, for callers outside the
     * activity such as the update callback.
     */
    public static void deletePhoto(EditLapaActivity activity, LapaItem lapaItem) {
        activity.startDeletePhoto(lapaItem);
    }

    public static void uploadPhoto(EditLapaActivity activity, LapaItem lapaItem) {
        activity.startUpload(lapaItem);
    }

    /** Saved: back to Home with the answer's flag (the safety mode saved as asked, 1 or 0). */
    public static void onSaveComplete(EditLapaActivity activity, int result) {
        activity.goHome(result);
    }

    /** The lapa was deleted or left: back to Home. */
    public static void returnHome(EditLapaActivity activity) {
        activity.goHome(-1);
    }

    /**
     * Both error helpers post to the UI thread themselves, so callbacks may call them from any
     * thread. Only showSaveError also disables Save.
     */
    public static void showSaveError(EditLapaActivity activity) {
        activity.showSaveError();
    }

    public static void showRequestError(EditLapaActivity activity) {
        activity.showRetryMessage();
    }

    /**
     * Lets listener classes such as the description watcher and the purpose listener re-run the
     * Save check after their change.
     */
    public static void updateSaveButton(EditLapaActivity activity) {
        activity.updateSaveButton();
    }
}
