/*
 * Checks the add-a-dog screen against a freshly signed-in account. save fills the four fields and
 * presses save; saveAndConfirm also accepts the confirmation dialog and expects the screen to
 * finish. The first test walks through local validation, a server refusal and an offline save, and
 * the server must end up with none of this account's dogs. The second test adds one dog without a
 * photo and one with a camera photo, then checks the server rows and the dog list.
 */
package com.jalveria.android.activity;

import static com.jalveria.android.ServerAccount.serverRows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.jalveria.android.AppHarness;
import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NewDogActivityTest extends AppHarness {

    /**
     * A new account and a new screen are made before each test, so dog counts on the server start
     * from zero.
     */
    private ServerAccount account;
    private NewDogActivity screen;

    @Before
    public void signIn() throws Exception {
        account = new ServerAccount().signIn();
        screen = Robolectric.buildActivity(NewDogActivity.class).setup().get();
    }

    private void save(String dog, String first, String last, String email) {
        // The field ids and the values share an index, in the order dog name, owner first name,
        // owner last name, owner email.
        int[] fields = {R.id.dogName_editText, R.id.ownerFirst_editText, R.id.ownerLast_editText, R.id.ownerEmail_editText};
        String[] values = {dog, first, last, email};
        for (int i = 0; i < 4; i++) ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        screen.findViewById(R.id.save_dog_button).performClick();
    }

    private boolean shown(int id) {
        return shown(screen.getWindow().getDecorView(), id);
    }

    /**
     * Waits for the confirmation dialog to be showing, accepts it, and expects the screen to
     * finish.
     */
    private void saveAndConfirm(String dog) {
        save(dog, "Olive", "Owner", "olive@example.com");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFieldsMalformedEmailRefusalAndNoNetworkShowTheirErrors() {
        int[] empties = {R.id.dogs_name_error, R.id.owner_firstname_error, R.id.owner_lastname_error, R.id.owner_email_error};
        save("", "", "", "");
        // With all four fields empty, every one of the four empty-field errors shows.
        for (int id : empties) assertTrue(shown(id));

        save("Rex", "Olive", "Owner", "olive@");
        // Once the fields are filled, their errors clear, and an address with nothing after the @
        // shows only the invalid-email error.
        for (int id : empties) assertTrue(!shown(id));
        assertTrue(shown(R.id.owner_email_invalid));

        save("  ", "Olive", "Owner", "olive@example.com"); // the server refuses a blank name
        // Waits for the server's refusal to be shown and the save button to be enabled again; the
        // progress bar must then be hidden.
        waitFor(() -> shown(R.id.addDogError) && screen.findViewById(R.id.save_dog_button).isEnabled());
        assertTrue(!shown(R.id.owner_email_invalid) && !shown(R.id.newDog_progressBar));

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        save("Rex", "Olive", "Owner", "olive@example.com");
        // Offline, the connection error shows as soon as save is pressed, and the earlier server
        // error is hidden.
        assertTrue(shown(R.id.connection_error) && !shown(R.id.addDogError));
        settle();
        // Neither the refused blank name nor the offline save leaves a dog on the server.
        assertEquals(0, serverRows("dogs", "addedBy", account.email).size());
    }

    @Test
    public void validDogsWithAndWithoutPhotoAreAddedOnTheServerAndListed() throws Exception {
        saveAndConfirm("Rex");

        // A photo from the camera: the TakePicture result once the camera wrote the file.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // A new screen is opened because the previous one finished after its confirmation.
        screen = Robolectric.buildActivity(NewDogActivity.class).setup().get();
        screen.findViewById(R.id.new_dog_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_button).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes where the camera would write it: the pictures directory, under the last
        // path segment of the output URI.
        File photo = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 640x480 JPEG at quality 90, so that the uploaded photo has a non-zero size.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        saveAndConfirm("Bella");

        List<JSONObject> dogs = serverRows("dogs", "addedBy", account.email);
        // Rows come back in the order the dogs were added: the one without a photo first, then the
        // one with a photo.
        assertEquals(2, dogs.size());
        assertEquals("Rex", dogs.get(0).getString("name"));
        assertEquals("Olive Owner", dogs.get(0).getString("ownerName"));
        assertEquals("olive@example.com", dogs.get(0).getString("ownerEmail"));
        assertEquals(0, dogs.get(0).getInt("photoBytes"));
        assertEquals("Bella", dogs.get(1).getString("name"));
        assertTrue(dogs.get(1).getInt("photoBytes") > 0);

        PetListActivity list = Robolectric.buildActivity(PetListActivity.class).setup().get();
        // The pet list must show both dogs that were added.
        waitFor(() -> ((StickyListHeadersListView) list.findViewById(R.id.pet_list_view)).getWrappedList().getChildCount() == 2);
    }
}
