/*
 * Follows a lapa's photo through Robolectric with native graphics. The photo is chosen from Home's
 * tile via the detail and edit screens, cropped, saved to the S3 bucket, and checked on Home and
 * after restarts; it is then changed and deleted, and a separate test covers a picked file that
 * vanishes before upload. The before hook creates an account with two named lapas and stores the
 * user, so restart() opens Home with both tiles. edit() clicks a tile and opens the editor, and
 * pick() plays the cropper's round trip. save() waits for Home to be started again and rebuilds it
 * into the shared home field, which tile() searches. PickedImage makes MediaStore read the picked
 * file's real pixels.
 */
package lanratia.lapaapp.UI.new_lapa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static lanratia.lapaapp.TestApp.call;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import lanratia.lapaapp.AppState;
import lanratia.lapaapp.PhotoDownloader;
import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaApplication;
import lanratia.lapaapp.TestApp;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A lapa's photo picked, changed and deleted from Home's tile on, across restarts, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LapaPhotoTest.PickedImage.class)
public class LapaPhotoTest {
    /**
     * The bucket object name for the first lapa's photo, checked after saving and after deletion.
     */
    private static final String PHOTO = AppState.photoFileName("LPA00A1B2");
    private final LapaApplication app = TestApp.app();
    /**
     * Assigned only by restart() and save(), so tile() always searches the most recently built
     * Home.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void start() throws Exception {
        TestApp.start();
        int ana = TestApp.account("Ana", "ana@example.org", "secret1");
        call(l -> Api.instance.store.userAgent.login("Ana", "secret1", "1.0", l));
        for (String[] lapa : new String[][]{{"LPA00A1B2", "Keys"}, {"LPA00C3D4", "Bag"}}) {
            int id = call(l -> Api.instance.api.userAgent.addLapa(lapa[0], l)).getInt(0);
            // Each lapa gets its name here with the account as owner; tile() and edit() find lapas
            // only by these names.
            call(l -> Api.instance.lapas.client.updateLapa(id, lapa[1], "", "keys", ana, false, l));
        }
        TestApp.storeUser(ana, "Ana", "ana@example.org", false);
    }

    @After
    public void stop() {
        TestApp.reset();
        TestApp.stop();
        // The session is cleared last so that the user stored in start() does not carry into the
        // next test.
        AppState.clearSession(app);
    }

    @Test
    public void savedPhotoShowsOnTheEditScreenAfterARestartUntilDeleted() throws Exception {
        restart();
        EditLapaActivity bag = edit("Bag");
        // A lapa without a photo shows no bitmap and keeps the camera icon hidden.
        assertNull(size(bag.photoView));
        assertEquals(View.INVISIBLE, bag.cameraIcon.getVisibility());
        home.pause().resume();   // back to Home
        EditLapaActivity keys = edit("Keys");
        keys.defaultPhotoView.performClick();
        // The expected sizes show the crop scaling the longer side to 350 and keeping the
        // proportions: 600x400 gives 350x233 (400×350/600 = 233.3, truncated), and 300x600 below
        // gives 175x350.
        pick(keys, 600, 400);   // cropped to 350x233
        // Full alpha means the save button became active once a photo was picked.
        assertEquals(1f, keys.saveButton.getAlpha(), 0f);
        save(keys);

        restart();
        // the sync fetches the photo again, its version having gone up
        TestApp.idleUntil(() -> AppState.downloadedPhotos.size() == 1);
        keys = edit("Keys");
        assertEquals("350x233", size(keys.photoView));
        assertEquals(View.VISIBLE, keys.cameraIcon.getVisibility());
        keys.defaultPhotoView.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The label check pins the negative button to deletion before the buttons are clicked by
        // role: neutral changes the photo and negative deletes it.
        assertEquals(app.getString(R.string.delete_photo), choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();   // change
        // Idling lets the dialog's click handler start the crop request that pick() then reads
        // from the edit screen.
        ShadowLooper.idleMainLooper();
        pick(keys, 300, 600);   // cropped to 175x350
        save(keys);
        // Home's tile holds a square 175x175 bitmap while the bucket keeps the cropped 175x350
        // photo, so the tile shows its own version of the image.
        assertEquals("175x175", size(tile("Keys")));
        AmazonS3Client store = PhotoDownloader.s3Client();
        Bitmap stored = BitmapFactory.decodeStream(store.getObject(PhotoDownloader.bucket, PHOTO).getObjectContent());
        assertEquals("175x350", stored.getWidth() + "x" + stored.getHeight());

        keys = edit("Keys");
        assertEquals("175x350", size(keys.photoView));
        keys.defaultPhotoView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // delete
        ShadowLooper.idleMainLooper();
        save(keys);
        assertNull(size(tile("Keys")));
        // After deletion the object must be gone from the bucket as well as from the tile.
        assertFalse(store.doesObjectExist(PhotoDownloader.bucket, PHOTO));

        restart();
        keys = edit("Keys");
        // After a restart, the deletion still holds.
        assertNull(size(keys.photoView));
        assertEquals(View.INVISIBLE, keys.cameraIcon.getVisibility());
    }

    @Test
    public void photoGoneBeforeItsUploadShowsTheErrorAndFreesTheScreen() throws Exception {
        restart();
        EditLapaActivity keys = edit("Keys");
        keys.defaultPhotoView.performClick();
        pick(keys, 600, 400);
        // Deleting the cropped file between picking and saving makes the upload fail; the test
        // asserts only that the progress dialog is dismissed.
        keys.photoFile.delete();
        keys.saveButton.performClick();
        TestApp.idleUntil(() -> !keys.progressDialog.isShowing());
        assertFalse(keys.progressDialog.isShowing());
    }

    /** The app started again on what is stored (a new process), then Home. */
    private void restart() {
        TestApp.reset();
        TestApp.restart();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the service's BLE engine starts
        home = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Home's tile of the lapa, then the detail screen's edit icon. */
    private EditLapaActivity edit(String name) throws Exception {
        tile(name).performClick();
        LapaDetailActivity detail = TestApp.launch(started(LapaDetailActivity.class));
        detail.findViewById(R.id.iconEdit).performClick();
        // The edit screen is started for a result, so its intent is read from the detail
        // activity's shadow and not from the application's started list.
        return TestApp.launch(shadowOf(detail).getNextStartedActivityForResult().intent);
    }

    /** The cropper stand-in, asked by the edit screen, given a picture of this size. */
    private void pick(EditLapaActivity edit, int width, int height) throws Exception {
        // This intent both launches the cropper and serves as the request key when the crop result
        // is handed back to the edit screen below.
        Intent cropRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper starts its own picker for a result; answering with the file's URI makes it
        // read the image through MediaStore, which PickedImage serves.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        shadowOf(edit).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    private void save(EditLapaActivity edit) throws Exception {
        edit.saveButton.performClick();
        // Saving starts Home again; that intent is built into a fresh controller so tile() sees
        // the updated list.
        home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup();
    }

    /** The next screen of this kind the app started (waiting for it); the others are passed over. */
    private Intent started(Class<? extends Activity> kind) throws InterruptedException {
        Intent[] next = new Intent[1];
        TestApp.idleUntil(() -> {
            // getNextStartedActivity consumes each intent, so screens of other kinds started
            // meanwhile are dropped; the loop drains until it finds a match or runs out, and
            // idleUntil idles and tries again.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(kind.getName())) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(kind.getName(), next[0]);
        return next[0];
    }

    /** The image of Home's tile of the lapa. */
    private ImageView tile(String name) throws InterruptedException {
        ImageView[] image = new ImageView[1];
        // The search repeats after each idle, because the tile's row may not be bound when Home is
        // first built.
        TestApp.idleUntil(() -> (image[0] = tileImage(home.get().getWindow().getDecorView(), name)) != null);
        assertNotNull(name, image[0]);
        return image[0];
    }

    private static ImageView tileImage(View view, String name) {
        // A view whose parent is a RecyclerView is a tile row: it matches only if its title equals
        // the name, and the search never descends below it.
        if (view.getParent() instanceof RecyclerView) {
            TextView title = view.findViewById(R.id.lapa_item_title);
            return title != null && name.contentEquals(title.getText()) ? view.findViewById(R.id.lapa_item_image) : null;
        }
        // The loop condition also checks for a ViewGroup, so a leaf view falls through to null
        // without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView image = tileImage(((ViewGroup) view).getChildAt(i), name);
            if (image != null) return image;
        }
        return null;
    }

    /** The picked image as the framework reads it (Robolectric's MediaStore answers a blank 100x100 one). */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedImage {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The picked file is decoded from the resolver, so a 600x400 picture reaches the crop
            // at its real size.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The size of the photo a view shows; null for none (or a drawn placeholder). */
    private static String size(ImageView view) {
        Drawable shown = view.getDrawable();
        // A placeholder that is not a BitmapDrawable gives null, the same as an empty view.
        Bitmap bitmap = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
        return bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
