/*
 * Tags a walk of two dogs from the map screen's buttons and checks what ends up stored: pees,
 * poos, notes, photos, videos and checklist ticks. walkWithTwoDogs builds the shared state that
 * every test relies on: the account, both dogs, the walk id, a repository, one recorded point and
 * the open map. Most actions end in the dog chooser, so chooseDogs picks rows and saves, and
 * stored reloads the walk for the assertions. Media are made real enough for the app to read:
 * JPEGs carry EXIF time and optional GPS, and video paths are registered with the shadow media
 * retriever. The checklist tests save a checklist on the server, or none, and then compare ticks
 * on the device and on the server.
 */
package com.jalveria.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalveria.android.AppHarness;
import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.fragment.TagPetDialogFragment;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.model.PeeWithPets;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.PhotoWithPets;
import com.jalveria.android.model.VideoWithPets;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Video;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.Point;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.repository.WalkRepository;
import com.jalveria.android.util.URLHelper;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.esafirm.imagepicker.model.Image;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Tagging during a walk with two dogs, through the map screen's buttons and dialogs. */
public class MapTaggingTest extends AppHarness {

    /**
     * The account's email, used by serverChecklist to find this account's walks on the server.
     */
    private String email;
    /**
     * The dogs in the order dogsOnDevice returns them; in the chooser, row 0 tags Rex and row 1
     * tags Bella, as the assertions show.
     */
    private Pet rex, bella;
    /**
     * The id of the walk started in walkWithTwoDogs; stored reloads this walk.
     */
    private UUID walkId;
    private WalkRepository walks;
    private MapActivity map;

    // ---- set-up: an account with two dogs on the stand-in server, both walking, one point recorded ----

    private void walkWithTwoDogs(String accountChecklist) throws Exception {
        ServerAccount account = new ServerAccount("Rex", "Bella").signIn();
        email = account.email;
        // The checklist is saved right after sign-in, before the dogs are loaded or the walk
        // starts.
        if (accountChecklist != null) saveChecklist(account, accountChecklist);
        List<Pet> dogs = account.dogsOnDevice();
        rex = dogs.get(0);
        bella = dogs.get(1);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new PetRepository(app()).startWalkForPets(dogs, null);
        walks = new WalkRepository(app());
        walkId = onDb(() -> walks.getCurrentWalk().id);
        // One point at 52.37, 4.89 is stored before the map opens; the tests expect tags made
        // without their own position to take this latitude.
        onDb(() -> { walks.insertPoint(new Point(walkId, 52.37, 4.89, new Date(), new Date())); return null; });
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The pee button shows once the map is in its walking state, so the tests may start
        // clicking.
        waitFor(() -> map.findViewById(R.id.pee_button).getVisibility() == View.VISIBLE);
    }

    /** Saves the account's checklist (form-encoded items) through the server's checklist page. */
    private static void saveChecklist(ServerAccount account, String items) throws Exception {
        // The form is posted with the account's credentials; items must already be form-encoded,
        // so "Water%0AFeed" reaches the server as Water, a newline, and Feed.
        HttpURLConnection c = (HttpURLConnection) new URL(URLHelper.BASE_URL + "checklist/show").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + account.email + "&password=" + account.password + "&checklist=" + items).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response is what sends the request; an error status makes getInputStream
        // throw, which fails the test.
        c.getInputStream().close();
    }

    private WalkAll stored() {
        // The checked exception is wrapped so that stored can be called inside waitFor conditions.
        try { return onDb(() -> walks.getWalkAll(walkId)); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** Picks the given dogs (by row) in the open dog chooser and saves. */
    private void chooseDogs(int... rows) {
        // Settling first lets the chooser that the last click opened be shown before it is looked
        // up.
        settle();
        DialogFragment chooser = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag(TagPetDialogFragment.TAG);
        ListView list = chooser.getDialog().findViewById(R.id.listview);
        // With no rows given, nothing is clicked, and saving tags every dog walking, as the poo
        // and library tests expect.
        for (int row : rows) shadowOf(list).performItemClick(row);
        chooser.getDialog().findViewById(R.id.btndialog).performClick();
        settle();
    }

    private static List<String> names(List<Pet> pets) {
        List<String> names = new ArrayList<>();
        for (Pet p : pets) names.add(p.name);
        // Sorting by natural order makes the comparisons independent of the order in which the
        // database returns the dogs.
        names.sort(null);
        return names;
    }

    private List<Integer> pins() {
        List<Integer> icons = new ArrayList<>();
        for (Marker m : ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap().getMarkers()) {
            // The resource id of each marker's icon, so pins can be matched against the pin
            // drawables.
            icons.add(m.getIcon().getResourceId());
        }
        return icons;
    }

    private int badge() {
        // The drawable resource that the flash badge was last created from.
        return shadowOf(((ImageView) map.findViewById(R.id.badge_flash_image)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Parsed with the EXIF layout in the default time zone, so it equals what the app reads back
     * from the DateTime tag that writeJpeg sets.
     */
    private static final Date EXIF_TIME = parse("2023:05:01 12:30:00");

    private static Date parse(String exif) {
        try { return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(exif); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** A real small JPEG taken at 12:30, at 52.5 N 1.25 W when gps is set. */
    private static void writeJpeg(File f, boolean gps) throws Exception {
        // A blank 64x48 RGB image, written as a real JPEG so that ExifInterface can rewrite its
        // tags.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2023:05:01 12:30:00");
        if (gps) {
            // Degrees, minutes and seconds as rationals: 52 + 30/60 = 52.5 N, and 1 + 15/60 =
            // 1.25, which the W reference makes -1.25.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "52/1,30/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "1/1,15/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        }
        exif.saveAttributes();
    }

    /** A video file as the device's media framework sees it: 2 s, 320x240, with a frame to thumbnail. */
    private static File video(String path) throws Exception {
        File f = new File(path);
        // A file is written only if absent, so that it exists with a few bytes; a file already at
        // the path is kept.
        if (!f.exists()) Files.write(f.toPath(), new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        // Metadata is keyed by path, so any retriever later opened on this path reads 320x240 and
        // 2000 ms.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 1,000,000 µs, which is 1 s into the 2 s clip, giving
        // thumbnail extraction a bitmap to return.
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return f;
    }

    private String checklistOf(String dog) {
        // Reads the checklist stored on this dog's part of the walk, or null when the dog is not
        // on it.
        for (PetOnWalkWithPet pow : stored().petsOnWalk) if (pow.pet.name.equals(dog)) return pow.pow.checklist;
        return null;
    }

    /** The dog's checklist in this account's walk on the server, null while no walk was sent. */
    private String serverChecklist(Pet dog) {
        for (JSONObject walk : ServerAccount.serverRows("walks", "account", email)) {
            JSONArray dogs = walk.optJSONArray("petsOnWalk");
            for (int j = 0; j < dogs.length(); j++) {
                // Dogs are matched by petId; a missing checklist field gives null rather than an
                // empty string.
                if (dogs.optJSONObject(j).optLong("petId") == dog.petId) return dogs.optJSONObject(j).optString("checklist", null);
            }
        }
        return null;
    }

    // ---- jobs ----

    @Test
    public void peePooAndNoteAreTaggedToTheChosenDogsOrEveryDogWalking() throws Exception {
        walkWithTwoDogs(null);

        map.findViewById(R.id.pee_button).performClick();
        // Row 1 tags only Bella.
        chooseDogs(1);
        assertEquals(R.drawable.badge_pee_big, badge());
        assertTrue(pins().contains(R.drawable.pin_pee));

        map.findViewById(R.id.poo_button).performClick();
        chooseDogs();
        assertEquals(R.drawable.badge_poo_big, badge());
        assertTrue(pins().contains(R.drawable.pin_poo));

        map.findViewById(R.id.notes_button).performClick();
        settle();
        // The note dialog is found by its fragment tag; its OK button leads on to the dog chooser.
        DialogFragment note = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("NoteDialogFragment");
        ((EditText) note.getDialog().findViewById(R.id.note_text)).setText("Met a cat");
        note.getDialog().findViewById(R.id.note_ok_button).performClick();
        chooseDogs(0);
        assertEquals(R.drawable.badge_note_big, badge());
        assertTrue(pins().contains(R.drawable.pin_note));

        // Three tags in all, one of each kind, must be saved before they are checked one by one.
        waitFor(() -> { WalkAll w = stored(); return w.pees.size() + w.poos.size() + w.notes.size() == 3; });
        WalkAll w = stored();
        assertEquals(Arrays.asList("Bella"), names(w.pees.get(0).pets));
        assertEquals(Arrays.asList("Bella", "Rex"), names(w.poos.get(0).pets));
        assertEquals("Met a cat", w.notes.get(0).note.body);
        assertEquals(Arrays.asList("Rex"), names(w.notes.get(0).pets));
        // The pee has no fix of its own, so it takes the walk's recorded point.
        assertEquals(52.37, w.pees.get(0).pee.lat, 1e-9);

        // Once only Rex is walking there is no choice: the pee goes to him without the chooser.
        for (PetOnWalkWithPet pow : w.petsOnWalk) if (pow.pet.name.equals("Bella")) walks.removePetFromWalk(pow.pow);
        // The pet count must drop to 1 before the next pee, so that the map knows only one dog is
        // left.
        waitFor(() -> "1".equals(((TextView) map.findViewById(R.id.pet_count_view)).getText().toString()));
        map.findViewById(R.id.pee_button).performClick();
        settle();
        // No chooser fragment exists, so the pee is tagged straight away.
        assertEquals(null, map.getSupportFragmentManager().findFragmentByTag(TagPetDialogFragment.TAG));
        waitFor(() -> stored().pees.size() == 2);
        List<List<String>> tagged = new ArrayList<>();
        for (PeeWithPets p : stored().pees) tagged.add(names(p.pets));
        // Any of the stored pees may be the new one, so the test only checks that one is tagged to
        // Rex alone.
        assertTrue(tagged.contains(Arrays.asList("Rex")));
    }

    @Test
    public void cameraPhotoIsStoredWithItsThumbnailDogsAndExifTime() throws Exception {
        walkWithTwoDogs(null);
        // Camera permission is granted before the button is pressed, so the capture intent is
        // started.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        map.findViewById(R.id.camera_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_button).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app creates the capture file in its pictures directory before starting the camera,
        // and it is the only file there; the test then fills it as the camera would.
        File shot = map.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        // Without GPS in the EXIF, the photo's time comes from the EXIF while its latitude comes
        // from the walk's point.
        writeJpeg(shot, false);
        // No result data is needed, because the camera writes to the file the app chose.
        shadowOf(map).receiveResult(camera.intent, Activity.RESULT_OK, null);
        chooseDogs(0);

        waitFor(() -> stored().photos.size() == 1);
        PhotoWithPets p = stored().photos.get(0);
        assertEquals(shot.getPath(), p.photo.photoPath);
        assertEquals(Photo.ImageSource.CAMERA, p.photo.imageSource);
        assertEquals(EXIF_TIME, p.photo.dateTime);
        assertEquals(52.37, p.photo.lat, 1e-9);
        assertTrue(new File(p.photo.localThumbnailPath).length() > 0);
        assertEquals(Arrays.asList("Rex"), names(p.pets));
        assertEquals(R.drawable.badge_photo_big, badge());
        assertTrue(pins().contains(R.drawable.pin_photo));
    }

    @Test
    public void libraryPhotoTakesItsExifTimeAndPlaceAndVideosStopAtFivePerWalk() throws Exception {
        walkWithTwoDogs(null);
        map.findViewById(R.id.camera_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_existing_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<Image> picked = new ArrayList<>();
        File photo = new File(app().getFilesDir(), "IMG_1230.jpg");
        writeJpeg(photo, true);
        picked.add(new Image(1, photo.getName(), photo.getPath(), Uri.fromFile(photo)));
        // Six clips are picked against a limit of five videos per walk, so the limit alert shows
        // and only five are stored.
        for (int i = 0; i < 6; i++) {
            File clip = video(new File(app().getFilesDir(), "clip" + i + ".mp4").getPath());
            picked.add(new Image(2 + i, clip.getName(), clip.getPath(), Uri.fromFile(clip)));
        }
        // The picked images go back under the selectedImages extra that the map reads.
        shadowOf(map).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", picked));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.video_limit), shadowOf(alert).getTitle());
        chooseDogs();

        waitFor(() -> stored().photos.size() == 1 && stored().videos.size() == 5);
        WalkAll w = stored();
        Photo p = w.photos.get(0).photo;
        assertEquals(Photo.ImageSource.PHOTO_LIBRARY, p.imageSource);
        // A library photo keeps its EXIF time and place in separate EXIF fields.
        assertEquals(EXIF_TIME, p.exifDate);
        assertEquals(52.5, p.exifLat, 1e-9);
        assertEquals(-1.25, p.exifLng, 1e-9);
        assertTrue(new File(p.localThumbnailPath).length() > 0);
        assertEquals(Arrays.asList("Bella", "Rex"), names(w.photos.get(0).pets));
        for (VideoWithPets v : w.videos) {
            assertEquals(Video.VideoSource.PHOTO_LIBRARY, v.video.videoSource);
            assertTrue(new File(v.video.localThumbnailPath).length() > 0);
            assertEquals(Arrays.asList("Bella", "Rex"), names(v.pets));
        }
    }

    @Test
    public void recordedVideoStopsAtTheMaximumLengthAndIsStoredWithThumbnailAndDogs() throws Exception {
        walkWithTwoDogs(null);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The record option is only used once video is enabled in the user data store.
        waitFor(() -> UserDataStore.getEnableVideo(app()));
        map.findViewById(R.id.camera_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.record_video_button).performClick();
        ShadowActivity.IntentForResult rec = shadowOf(map).getNextStartedActivityForResult();
        // The recorder writes to the path given in FILE_PATH; video(path) creates that file and
        // registers its metadata before recording.
        String path = rec.intent.getStringExtra("FILE_PATH");
        video(path);
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, rec.intent).setup().get();
        recorder.findViewById(R.id.video_record_button).performClick();
        // For a limit of N seconds, idling N - 1 seconds leaves the recorder open, and one more
        // second makes it finish on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MapActivity.VIDEO_MAX_LENGTH_S - 1));
        assertFalse(recorder.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(recorder.isFinishing());
        // The recorder's own result code and intent are passed back to the map, as the system
        // would pass them.
        shadowOf(map).receiveResult(rec.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        chooseDogs(1);

        waitFor(() -> stored().videos.size() == 1);
        VideoWithPets v = stored().videos.get(0);
        // The stored video keeps the recorder's path as its original local path.
        assertEquals(path, v.video.originalLocalPath);
        assertTrue(new File(path).length() > 0);
        assertEquals(Video.VideoSource.CAMERA, v.video.videoSource);
        assertTrue(new File(v.video.localThumbnailPath).length() > 0);
        assertEquals(Arrays.asList("Bella"), names(v.pets));
        assertEquals(R.drawable.badge_video_big, badge());
    }

    @Test
    public void checklistTicksAreStoredOnEachDogsPartOfTheWalkAndDoneSendsTheWalk() throws Exception {
        // The form-encoded newline makes two checklist items, which the device must hold before
        // the dialog opens.
        walkWithTwoDogs("Water%0AFeed");
        waitFor(() -> "Water\nFeed".equals(UserDataStore.getChecklist(app())));
        map.findViewById(R.id.checklist_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview);
        settle();
        // Rows: Rex, Water, Feed, Bella, Water, Feed
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Bella", ((TextView) list.getChildAt(3).findViewById(R.id.cell_header_name)).getText().toString());
        // Rex: Water and Feed on, Feed off. Bella: Feed on and off, so nothing is ticked, then Water on.
        for (int row : new int[]{1, 2, 5, 2, 5, 4}) shadowOf(list).performItemClick(row);
        waitFor(() -> "Water".equals(checklistOf("Rex")) && "Water".equals(checklistOf("Bella")));
        // Rows drawn again, as when they scroll back into view, show what was ticked.
        for (int row : new int[]{1, 2, 4, 5}) {
            // A null convertView makes the adapter build a fresh row from its stored state, so the
            // checkmarks show on rows 1 and 4 only.
            View redrawn = list.getAdapter().getView(row, null, list);
            assertEquals("row " + row, row == 1 || row == 4 ? View.VISIBLE : View.INVISIBLE,
                    redrawn.findViewById(R.id.select_dog_checkmark).getVisibility());
        }

        // Ticks alone send nothing; the server has no walk until the dialog's done button is
        // pressed.
        assertEquals(null, serverChecklist(rex));
        dialog.findViewById(R.id.btndialog).performClick();
        waitFor(() -> "Water".equals(serverChecklist(rex)) && "Water".equals(serverChecklist(bella)));
    }

    @Test
    public void emptyChecklistExplainsForTheRoleAndOffersTheWebsiteToNonWalkers() throws Exception {
        walkWithTwoDogs(null);
        // The owner role is loaded for this account, and the empty-checklist alert depends on it.
        waitFor(() -> "ROLE_OWNER".equals(UserDataStore.getUserRoleName(app())));
        map.findViewById(R.id.checklist_button).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.no_checklist_text), shadowOf(alert).getMessage().toString());
        // The neutral button opens the checklist page in a browser.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        Intent web = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(URLHelper.BASE_URL + "checklist/show", web.getDataString());

        // The role is changed only on the device, and the same button is pressed again.
        UserDataStore.setUserRoleName("ROLE_DOG_WALKER", app());
        map.findViewById(R.id.checklist_button).performClick();
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.no_checklist_walker_text), shadowOf(alert).getMessage().toString());
        // A dog walker gets a different message and no website button.
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }
}
