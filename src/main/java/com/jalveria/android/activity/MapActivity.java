/*
 * Runs the walk-tracking map screen: a Google Map plus controls to start and end a walk and to log
 * notes, pee and poo events, photos, videos and checklist ticks at the walk's latest position. The
 * current walk arrives as a WalkAll from MapActivityViewModel's live data. Its observer stores the
 * walk in mWalkAll and switches between the idle layout (hideWalkButton) and the walking layout
 * (setUpStartedWalk), which redraws pins, the route polyline and a one-second timer. Position
 * fixes arrive as "updatepositions" broadcasts from UpdatePositionService, which is started as a
 * foreground service for tracked walks and stopped by endWalk, or by onPause when no walk is
 * running. Camera, recorder and library flows store a file path and a TagInfo snapshot in fields
 * before launching; their result callbacks build Photo or Video objects, send them through
 * PetService tagging, and onTaggingComplete saves and pins them.
 */
package com.jalveria.android.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.jalveria.android.R;
import com.jalveria.android.adapter.CheckListAdapter;
import com.jalveria.android.background.UpdatePositionService;
import com.jalveria.android.background.WalkNotificationData;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.font.GilroyRegularTextView;
import com.jalveria.android.fragment.NoteDialogFragment;
import com.jalveria.android.fragment.TagPetDialogFragment;
import com.jalveria.android.interfaces.CheckListItem;
import com.jalveria.android.model.CheckListChild;
import com.jalveria.android.model.CheckListHeader;
import com.jalveria.android.model.NoteWithPets;
import com.jalveria.android.model.PeeWithPets;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.PhotoWithPets;
import com.jalveria.android.model.PooWithPets;
import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.VideoWithPets;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.WalkWithPetsAndTaggables;
import com.jalveria.android.model.cmd.TagInfo;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pee;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Point;
import com.jalveria.android.model.entity.Poo;
import com.jalveria.android.model.entity.Video;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.model.timeline.TimelineItem;
import com.jalveria.android.service.ChecklistService;
import com.jalveria.android.service.ImageService;
import com.jalveria.android.service.PetService;
import com.jalveria.android.service.UserService;
import com.jalveria.android.service.WalkHttpService;
import com.jalveria.android.util.ButtonHighlighterOnTouchListener;
import com.jalveria.android.util.DateFormatter;
import com.jalveria.android.util.GpsUtil;
import com.jalveria.android.util.HttpUtil;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.PetUtil;
import com.jalveria.android.util.UIUtil;
import com.jalveria.android.viewmodel.MapActivityViewModel;
import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.text.Charsets;

/**
 * Besides the Activity lifecycle, the class receives the map through onMapReady, note text through
 * onNotePositiveClick and onNoteNegativeClick, and finished pet tagging through onTaggingComplete.
 * The state it shares across these entry points is held in instance fields: mWalkAll, mMap,
 * mLastLocation and the latest camera and tag data.
 */
public class MapActivity extends JalveRiaFragmentActivity implements OnMapReadyCallback,
        NoteDialogFragment.NoteDialogListener, TagPetDialogFragment.Callbacks {

    private static final String TAG = "MapActivity";

    /**
     * The zoom passed to newLatLngZoom when the camera jumps to a position in updatePolyline,
     * setUpMap and updateMapView. Other camera moves keep the user's current zoom.
     */
    public static final int ZOOM_LEVEL = 16;
    private RelativeLayout dogButtonLayout;
    private RelativeLayout startWalkButtonLayout;
    private LinearLayout mainButtonsLayout;

    private ImageView statusImage;
    private TextView startWalkTextView;
    private TextView timerTextView;
    private TextView addDogsTextView;
    private TextView petCountTextView;

    /**
     * The single route line currently on the map. updatePolyline removes it before adding a new
     * one, so there are not several stacked copies of the route.
     */
    private Polyline mPolyline = null;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * activity, which is the main thread. It drives updateTimerRunnable, and hideWalkButton
     * removes that runnable from it.
     */
    private Handler customHandler = new Handler();

    /**
     * The elapsed walk time shown by the timer. It is recomputed on every tick from the walk
     * start, not accumulated, and hideWalkButton resets it to 0.
     */
    long timeInMilliseconds = 0L;

    /**
     * Null until onMapReady delivers the map. The drawing and camera helpers check it first, so
     * calls made before the map is ready do nothing; onMapReady then redraws a started walk.
     */
    private GoogleMap mMap;
    private LocationManager mLocationManager;
    /**
     * The position used to centre the camera. It is written from three places: the last known
     * provider fix in initLastLocation, the newest walk point in updatePolyline, and the broadcast
     * extras in updateLocation.
     */
    private Location mLastLocation;

    private ImageButton cameraButton;
    private ImageButton notesButton;
    private ImageButton peeButton;
    private ImageButton pooButton;
    private ImageButton checklistButton;
    private ImageButton settingsButton;
    private ImageButton timelineButton;

    private LinearLayout buttonRow;


    // Video
    public static final int VIDEO_MAX_LENGTH_S = 10;
    /**
     * The cap on videos that have not been deleted. It is checked before recording in
     * launchVideoCameraIntentIfNotMaxVideos, and checked against a running count for library
     * picks.
     */
    public static final int MAX_VIDEOS_PER_WALK = 5;


    /**
     * Bundle keys written by onSaveInstanceState and read back by updateValuesFromBundle. Both
     * methods must use the same keys, or the restored fields keep their defaults.
     */
    static final String LATEST_PHOTO_OR_VIDEO_PATH_KEY = "LATEST_PHOTO_OR_VIDEO_PATH_KEY";
    static final String LATEST_TAG_INFO = "LATEST_TAG_INFO";
    static final String LATEST_CAMERA_USE = "LATEST_CAMERA_USE";
    static final String DID_CHECK_FOR_UNSAVED_WALKS_KEY = "DID_CHECK_FOR_UNSAVED_WALKS_KEY";
    static final String SHOWING_SAVE_UNSAVED_WALK_ALERT = "SHOWING_SAVE_UNSAVED_WALK_ALERT_KEY";

    /**
     * The path of the file created before the camera or video recorder is launched. The result
     * callbacks read it back because the camera writes into that file instead of returning its
     * content. It is kept in the bundle in case the activity is recreated while the camera is
     * open.
     */
    private String mLatestPhotoOrVideoPath = null;
    /**
     * A snapshot taken in takePhoto: the walk id, the latest position, the pets that can be tagged
     * and the count of videos not deleted. The camera, recorder and library callbacks read it when
     * a result arrives. The library callback also increments its video count as it accepts videos.
     */
    private TagInfo mLatestTagInfo = null;
    /**
     * Set just before the TakePicture launcher runs. It is the fallback photo time when the image
     * has no EXIF date.
     */
    private Date mLatestCameraUse = null;
    /**
     * True while a pet-list refresh started in onResume is in flight. Both callbacks reset it, so
     * repeated resumes do not stack refresh requests.
     */
    private boolean mQueryingDogs = false;

    /**
     * True while the unsaved-walk prompt is open. It blocks a second prompt, is cleared by each of
     * the prompt's buttons, and is saved across recreation.
     */
    private boolean mShowingSaveUnsavedWalkAlert = false;
    /**
     * Makes the unsaved-walk check run once for this activity instance, including after recreation
     * through the bundle. checkForUnSavedWalks sets it when the query starts.
     */
    private boolean mDidCheckForUnsavedWalks = false;

    private MapActivityViewModel mMapActivityViewModel;
    /**
     * The most recent walk value seen by the observer, or a value restored from the view model. It
     * is null before any value arrives and after endWalk clears it; most UI paths check it for
     * null first.
     */
    private WalkAll mWalkAll;
    /**
     * A full-size badge image that flashBadge fades out after something has been tagged.
     */
    private ImageView badgeFlashImage;

    public static final String TAG_PET_DIALOG_FRAGMENT_ID = "TAG_PET_DIALOG_FRAGMENT";

    /**
     * getIntent() keeps returning the intent that created the activity unless setIntent is called,
     * so a new intent's "START_WALK" extra is not seen by parsePetDataExtras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
    }

    /**
     * Builds the screen in this order: restore bundle fields, attach the walk observer, request or
     * read location, start the map load, bind views, then show the welcome dialog or refresh user
     * info.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout picks up AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Log.d(TAG, "onCreate");

        // Restored before the observer is attached, so flags such as mDidCheckForUnsavedWalks are
        // already in place when the first walk value is delivered.
        updateValuesFromBundle(savedInstanceState);

        // Set by whoever launched this activity after a new signup. It suppresses the unsaved-walk
        // check and makes the welcome dialog possible.
        boolean isNewSignup = getIntent().getBooleanExtra("new_signup", false);
        // The view model is scoped to this activity, so it outlives configuration changes and can
        // hand back the last observed walk.
        mMapActivityViewModel = new ViewModelProvider(this).get(MapActivityViewModel.class);

        // After recreation the live data may not have delivered yet. Reusing the view model's last
        // observed value gives setUpStartedWalk, onResume and the buttons a walk to work with in
        // the meantime.
        if (mWalkAll == null && mMapActivityViewModel.getObservedCurrentWalkAll() != null) {
            Log.i(TAG, "Restoring last observed CurrentWalkAll.");
            mWalkAll = mMapActivityViewModel.getObservedCurrentWalkAll();
        }

        // Reacts to each new walk value. The previous value is compared with the new one to decide
        // whether to drop the start pin and whether to redraw the route, so a point arriving
        // triggers only those redraws.
        final Observer<WalkAll> walkWithPetsAndTaggablesObserver = new Observer<WalkAll>() {
            @Override
            public void onChanged(@Nullable final WalkAll walkAll) {
                // Captured before the field is overwritten; the point-count comparisons below
                // depend on the old value.
                final WalkAll oldWalkAll = mWalkAll;
                mWalkAll = walkAll;
                // Stored in the view model so the onCreate restore above can reuse it after
                // recreation.
                mMapActivityViewModel.setObservedCurrentWalkAll(walkAll);
                String currentWalkDesc = "(null)";
                if (walkAll != null && walkAll.walk != null) {
                    currentWalkDesc = walkAll.walk.id.toString();
                    if (walkAll.walk.remoteId != null) {
                        currentWalkDesc += " (" + walkAll.walk.remoteId.toString() + ")";
                    }
                }
                Log.d(TAG, "### WalkWithPetsAndTaggables has been observed. " + currentWalkDesc);
                // A null walk or a walk without its entity leaves the UI as it is. A started walk
                // gets the full walking layout, and otherwise the idle layout with the pet count
                // label.
                if (walkAll != null && walkAll.walk != null) {
                    if(walkAll.walk.isStarted()){
                        setUpStartedWalk();
                    }
                    else {
                        hideWalkButton();
                        setDogsLabel();
                    }
                    // Runs once per activity, not for a fresh signup, and only when a network is
                    // available, because saving an unsaved walk goes through WalkHttpService.
                    if (!mDidCheckForUnsavedWalks && !isNewSignup && HttpUtil.isOnline(MapActivity.this)) {
                        Log.d(TAG, "Starting app. Check for unsaved walks.");
                        checkForUnSavedWalks();
                    }

                    // Draw start pin on walk start.
                    if (oldWalkAll != null && oldWalkAll.points.size() == 0 && walkAll.points.size() >= 1) {
                        if (oldWalkAll.points.size() == 0) {
                            Log.d(TAG, "### This is our first point!");
                        }
                        // The start pin is dropped when the point count goes from 0 to 1 or more.
                        // For example, old count 0 and new count 1 drops a pin at point 0; a later
                        // change from 1 to 2 does not add another.
                        dropStartPin(new LatLng(walkAll.points.get(0).lat,walkAll.points.get(0).lng));
                    }

                    // The route is rebuilt only when the number of points changes. Other walk
                    // updates, such as a new note, leave the polyline as it is.
                    if (oldWalkAll != null && oldWalkAll.points.size() != walkAll.points.size()) {
                        updatePolyline();
                    }
                }
            }
        };
        // Bound to this activity's lifecycle: values are delivered only while it is at least
        // started, so the views found further down in onCreate exist before onChanged can touch
        // them.
        mMapActivityViewModel.getCurrentWalkAllLD().observe(this, walkWithPetsAndTaggablesObserver);

        // Without fine location the request is launched, and its callback runs setUpMap and
        // initLastLocation once permission is granted. With permission the last known fix is read
        // right away.
        if (!hasLocationPermissions()) {
            requestFineLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        else {
            initLastLocation();
        }

        if (mLastLocation != null) {
            Log.d(TAG, "Got Last Location. gps time: "+ DateFormatter.getApiDateTimeStr(new Date(mLastLocation.getTime())) +", lat:" + mLastLocation.getLatitude() + ", lng:" + mLastLocation.getLongitude()
                    +", provider:" + mLastLocation.getProvider() + ", accuracy:" + mLastLocation.getAccuracy());
        }
        else {
            Log.w(TAG, "Unable to get a most recent location from location manager.");
        }

        // Get a handle to the Map Fragment
        setUpMapIfNeeded();

        // These views are used by setUpStartedWalk, hideWalkButton and setDogsLabel, which the
        // observer and onResume call once the activity has started.
        statusImage = findViewById(R.id.walk_status_image);
        startWalkTextView = findViewById(R.id.start_walk_textView);
        timerTextView = findViewById(R.id.timer_textView);
        addDogsTextView = findViewById(R.id.add_dogs_textView);
        petCountTextView = findViewById(R.id.pet_count_view);

        cameraButton = findViewById(R.id.camera_button);
        notesButton = findViewById(R.id.notes_button);
        pooButton = findViewById(R.id.poo_button);
        peeButton = findViewById(R.id.pee_button);
        checklistButton = findViewById(R.id.checklist_button);

        buttonRow = findViewById(R.id.button_row);

        badgeFlashImage = findViewById(R.id.badge_flash_image);

        // Set Button Highlighters
        ButtonHighlighterOnTouchListener bhotl = new ButtonHighlighterOnTouchListener(cameraButton);
        // Each tappable control gets its own ButtonHighlighterOnTouchListener built around that
        // view, giving visual feedback on touch.
        cameraButton.setOnTouchListener(bhotl);

        bhotl = new ButtonHighlighterOnTouchListener(notesButton);
        notesButton.setOnTouchListener(bhotl);

        bhotl = new ButtonHighlighterOnTouchListener(pooButton);
        pooButton.setOnTouchListener(bhotl);

        bhotl = new ButtonHighlighterOnTouchListener(peeButton);
        peeButton.setOnTouchListener(bhotl);

        bhotl = new ButtonHighlighterOnTouchListener(checklistButton);
        checklistButton.setOnTouchListener(bhotl);

        settingsButton = findViewById(R.id.settings_button);
        bhotl = new ButtonHighlighterOnTouchListener(settingsButton);
        settingsButton.setOnTouchListener(bhotl);

        timelineButton = findViewById(R.id.timeline_button);
        bhotl = new ButtonHighlighterOnTouchListener(timelineButton);
        timelineButton.setOnTouchListener(bhotl);
        // Made visible here, but hideWalkButton hides it again whenever the idle layout is shown.
        timelineButton.setVisibility(View.VISIBLE);

        mainButtonsLayout = findViewById(R.id.main_buttons_layout);

        dogButtonLayout = this.findViewById(R.id.add_dogs_layout);
        bhotl = new ButtonHighlighterOnTouchListener(dogButtonLayout);
        dogButtonLayout.setOnTouchListener(bhotl);

        startWalkButtonLayout = this.findViewById(R.id.start_walk_layout);
        bhotl = new ButtonHighlighterOnTouchListener(startWalkButtonLayout);
        // The stop/timer control. It is shown by setUpStartedWalk and hidden by hideWalkButton.
        startWalkButtonLayout.setOnTouchListener(bhotl);
        // Start out hidden. We show this when a walk starts.
        startWalkButtonLayout.setVisibility(View.GONE);

        // On the first launch after signup the welcome dialog is shown and onCreate returns early,
        // which skips the user-info refresh below; onResume still refreshes it when online.
        if (isNewSignup && !UserDataStore.getShowedWelcomeMsg(getApplicationContext())) {
            Log.d(TAG, "New signup.  Show welcome message");
            showWelcomeMsg();
            return;
        }

        UserService.refreshUserInfo(getBaseContext(), null);
    }

    /**
     * Reads a starting position for the camera. The GPS provider is tried first and the network
     * provider second, and the map moves only if a fix was found and the map is already loaded.
     */
    private void initLastLocation() {
        if (hasLocationPermissions()) {
            mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // getLastKnownLocation returns a cached fix without waiting, and it can be null if
                // the provider has none.
                mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // The network provider is only tried when the walk has no points yet (or no walk
                // has been observed yet). Once points exist, updatePolyline sets mLastLocation
                // from the latest point.
                if (mLastLocation == null && (mWalkAll == null || mWalkAll.points.size() == 0)) {
                    Log.d(TAG, "Couldn't find last location with GPS_PROVIDER, using NETWORK_PROVIDER instead.");
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // The network fix is usually coarser, but it is still enough to centre the
                        // map before the walk has a point of its own.
                        mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    } else
                        return;
                }

                // updateMapView does nothing while mMap is null, so a fix read before onMapReady
                // does not move the camera. In that case setUpMap later uses mLastLocation
                // instead.
                if (mLastLocation != null) {
                    updateMapView(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                }
            } else
                return;
        }
    }

    /**
     * Handles a launch that asks to start a walk for given pet ids under the "START_WALK" extra.
     * The pets are loaded through the view model and a confirmation dialog is shown. It is called
     * from onResume.
     */
    private void parsePetDataExtras() {
        Bundle extras = getIntent().getExtras();

        List<Long> petIdsToStartWalkWith = new ArrayList<>();
        if (extras != null) {
            // The extra is cast unchecked to a list of ids. If it is absent, the cast yields null,
            // which the size check below handles.
            petIdsToStartWalkWith = (List<Long>) extras.get("START_WALK");
        }

        if(petIdsToStartWalkWith != null && petIdsToStartWalkWith.size() > 0) {
            // The callback's work is posted to the main looper so that the dialog and the intent
            // change happen on the UI thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mMapActivityViewModel.getPetsByIds(petIdsToStartWalkWith, new ICallback<List<Pet>>() {
                @Override
                public void onSuccess(List<Pet> pets) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Showing Add Pet to Walk Dialog");
                            showAddPetToWalkMsg(pets);
                            // Removing the extra after the dialog is shown stops later onResume
                            // calls from offering the same walk again.
                            getIntent().removeExtra("START_WALK");
                        }
                    });
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Each key is read only if it is present; otherwise the field keeps its initial value. A null
     * bundle (first launch) leaves every field untouched.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Log.d(TAG, "updateValuesFromBundle restoring MapActivity from savedInstanceState.");

            // Update the value of mLatestPhotoOrVideoPath from the Bundle
            if (savedInstanceState.keySet().contains(LATEST_PHOTO_OR_VIDEO_PATH_KEY)) {
                mLatestPhotoOrVideoPath = savedInstanceState.getString(LATEST_PHOTO_OR_VIDEO_PATH_KEY);
            }

            // Update the value of mLatestTagInfo
            if (savedInstanceState.keySet().contains(LATEST_TAG_INFO)) {
                // TagInfo is stored as a Serializable, so it comes back as a deserialized copy and
                // must be cast.
                mLatestTagInfo = (TagInfo)savedInstanceState.getSerializable(LATEST_TAG_INFO);
            }

            // Update the value of mLatestCameraUse
            if (savedInstanceState.keySet().contains(LATEST_CAMERA_USE)) {
                mLatestCameraUse = (Date)savedInstanceState.getSerializable(LATEST_CAMERA_USE);
            }

            if (savedInstanceState.keySet().contains(DID_CHECK_FOR_UNSAVED_WALKS_KEY)) {
                mDidCheckForUnsavedWalks = savedInstanceState.getBoolean(DID_CHECK_FOR_UNSAVED_WALKS_KEY);
            }

            if (savedInstanceState.keySet().contains(SHOWING_SAVE_UNSAVED_WALK_ALERT)) {
                mShowingSaveUnsavedWalkAlert = savedInstanceState.getBoolean(SHOWING_SAVE_UNSAVED_WALK_ALERT);
            }
        }
    }

    /**
     * Null fields are left out and restored as null, while the two flags are written
     * unconditionally, so the check and prompt state survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onSaveInstanceState.");
        // Save the user's current photo path
        if (mLatestPhotoOrVideoPath != null) {
            savedInstanceState.putString(LATEST_PHOTO_OR_VIDEO_PATH_KEY, mLatestPhotoOrVideoPath);
        }

        if (mLatestTagInfo != null) {
            savedInstanceState.putSerializable(LATEST_TAG_INFO, mLatestTagInfo);
        }
        if (mLatestCameraUse != null) {
            savedInstanceState.putSerializable(LATEST_CAMERA_USE, mLatestCameraUse);
        }

        // Saving this flag keeps the unsaved-walk check from running again when the activity is
        // recreated, for example on rotation.
        savedInstanceState.putBoolean(DID_CHECK_FOR_UNSAVED_WALKS_KEY, mDidCheckForUnsavedWalks);
        savedInstanceState.putBoolean(SHOWING_SAVE_UNSAVED_WALK_ALERT, mShowingSaveUnsavedWalkAlert);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Instance fields are restored in onCreate through updateValuesFromBundle, not here; the
     * superclass restores the view hierarchy state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState");
    }


    /**
     * Shown from the library result when picked videos would pass MAX_VIDEOS_PER_WALK. It has only
     * an OK button.
     */
    private void showTooManyVideosAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.video_limit));
        // The limit is formatted into the message; with MAX_VIDEOS_PER_WALK at 5, the string
        // resource receives 5.
        alert.setMessage(String.format(getResources().getString(R.string.video_limit_message), MAX_VIDEOS_PER_WALK));

        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //nothing to do, just close the alert.
            }
        });

        alert.setIcon(R.drawable.badge_walk);
        alert.show();
    }

    /**
     * Yes asks the view model to start a walk for the given pets and refreshes the pet count label
     * straight away. No just closes the dialog.
     */
    private void showAddPetToWalkMsg(List<Pet> pets) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.start_walk));
        alert.setMessage(buildStartWalkWithPetsMessage(pets));

        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // The walk is started through the view model; the screen switches to the walking
                // layout when the observer sees the started walk.
                mMapActivityViewModel.startWalkForPets(pets, null);
                setDogsLabel();
            }
        });
        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //nothing to do, just close the alert.
            }
        });

        alert.setIcon(R.drawable.badge_walk);
        alert.show();
    }

    /**
     * Builds the confirmation text from the pets' names and the walk-or-visit word. For example,
     * pets Rex and Bella in check-in mode give "visit" and "Rex, Bella" as the format arguments.
     */
    private CharSequence buildStartWalkWithPetsMessage(List<Pet> pets) {
        try {
            // Joined with ", " below: names A, B and C become "A, B, C"; a single pet yields just
            // its name.
            List<String> petNames = Stream.of(pets).map(pet -> pet.name).collect(Collectors.toList());
            String allPetNames = TextUtils.join(", ", petNames);
            // Check-in mode selects the visit wording, otherwise the walk wording; the word is
            // lower-cased to fit mid-sentence.
            String walkOrVisitStr = UserDataStore.getCheckInMode(MapActivity.this) ? getString(R.string.visit) : getString(R.string.walk);
            walkOrVisitStr = walkOrVisitStr.toLowerCase();
            return MapActivity.this.getApplicationContext().getString(R.string.start_walk_from_link, walkOrVisitStr, allPetNames);
        }
        catch(Exception e) {
            // Any exception while building the message falls back to this fixed text, so the
            // dialog still opens.
            return "Uh oh, something went wrong!";
        }
    }

    /**
     * The message is HTML-formatted with the user's email inserted. The shown flag is stored only
     * when Yes is pressed, so closing the dialog any other way lets it appear on a later signup
     * launch.
     */
    private void showWelcomeMsg() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.welcome_title));
        // Html.fromHtml turns markup in the formatted string into styled text for the dialog.
        alert.setMessage(Html.fromHtml(String.format(getResources().getString(R.string.welcome_alert), UserDataStore.getUserEmail(getBaseContext()))));

        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //The user clicked Yes, mark that we've shown it.
                UserDataStore.setShowedWelcomeMsg(true, MapActivity.this.getApplicationContext());
            }
        });
        alert.setIcon(R.drawable.badge_walk);
        alert.show();
    }

    /**
     * Skips drawing while the map is not ready, and skips positions with latitude or longitude
     * exactly 0, which this code uses to mean "no position". Check-in walks get a check-in pin
     * instead of the start pin.
     */
    private void dropStartPin(LatLng startLocation) {
        if (mMap != null && startLocation.latitude != 0 && startLocation.longitude != 0) {
            MarkerOptions options = new MarkerOptions()
                    .position(startLocation)
                    .title(getString(R.string.start));
            // mWalkAll can still be null here; in that case the regular start icon is used.
            if(mWalkAll != null && mWalkAll.walk.checkInMode)
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_check_in));
            else
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_start));

            mMap.addMarker(options);
        }
    }

    /**
     * The marker title is the note's time in the user's 12- or 24-hour format, and the snippet is
     * the note body, which the info window adapter in setUpMap shows in gray beneath the title.
     */
    private void dropNotePin(Note note) {
        if (mMap != null) {
            LatLng latlng = new LatLng(note.lat, note.lng);
            if (latlng.latitude != 0 && latlng.longitude != 0) {
                MarkerOptions options = new MarkerOptions().position(latlng);
                // The 24-hour preference is read at drawing time, so changing it affects pins
                // drawn afterwards.
                options.title(DateFormatter.getTimeStr(note.dateTime, UserDataStore.getUse24hClock(MapActivity.this)));
                options.snippet(note.body);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_note));

                mMap.addMarker(options);
            }
        }
    }

    /**
     * Like the note pin, but with a time title and no snippet; a zero latitude or longitude means
     * no pin.
     */
    private void dropPeePin(Pee pee) {
        if (mMap != null) {
            LatLng latlng = new LatLng(pee.lat, pee.lng);
            if (latlng.latitude != 0 && latlng.longitude != 0) {
                MarkerOptions options = new MarkerOptions().position(latlng)
                        .title(DateFormatter.getTimeStr(pee.dateTime, UserDataStore.getUse24hClock(MapActivity.this)));
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_pee));

                mMap.addMarker(options);
            }
        }
    }

    /**
     * Same zero-position rule and time title as the pee pin, with the poo icon.
     */
    private void dropPooPin(Poo poo) {
        if (mMap != null) {
            LatLng latlng = new LatLng(poo.lat, poo.lng);
            if (latlng.latitude != 0 && latlng.longitude != 0) {
                MarkerOptions options = new MarkerOptions().position(latlng)
                        .title(DateFormatter.getTimeStr(poo.dateTime, UserDataStore.getUse24hClock(MapActivity.this)));
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_poo));
                mMap.addMarker(options);
            }
        }
    }

    /**
     * Same zero-position rule and time title, with the video icon.
     */
    private void dropVideoPin(Video video) {
        if (mMap != null) {
            LatLng latlng = new LatLng(video.lat, video.lng);
            if (latlng.latitude != 0 && latlng.longitude != 0) {
                MarkerOptions options = new MarkerOptions().position(latlng)
                        .title(DateFormatter.getTimeStr(video.dateTime, UserDataStore.getUse24hClock(MapActivity.this)));
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_video));

                mMap.addMarker(options);
            }
        }
    }

    /**
     * Checks both the map and the coordinates in one condition; the LatLng is built even when the
     * map is absent.
     */
    private void dropPhotoPin(Photo photo) {
        LatLng latlng = new LatLng(photo.lat, photo.lng);
        if (mMap != null &&  latlng.latitude != 0 && latlng.longitude != 0) {
            MarkerOptions options = new MarkerOptions().position(latlng)
                    .title(DateFormatter.getTimeStr(photo.dateTime, UserDataStore.getUse24hClock(MapActivity.this)));
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_photo));

            mMap.addMarker(options);
        }
    }

    /**
     * Chooses the pin helper from the runtime class of the tagged item. A type not listed here
     * draws nothing.
     */
    private void dropPin(Taggable t) {
        if (t instanceof Photo) {
            dropPhotoPin((Photo) t);
        }
        if (t instanceof Note) {
            dropNotePin((Note) t);
        }
        if (t instanceof Poo) {
            dropPooPin((Poo) t);
        }
        if (t instanceof Pee) {
            dropPeePin((Pee) t);
        }
        if (t instanceof Video) {
            dropVideoPin((Video) t);
        }
    }

    /**
     * Start and stop calls build the same explicit component intent, so stopService here matches
     * the service started earlier.
     */
    private Intent getPositionServiceIntent() {
        return new Intent(getApplicationContext(), UpdatePositionService.class);
    }

    /**
     * Puts the screen into the walking state. The map is cleared, tracking starts or stops, the
     * timer runs, and all non-deleted pins and the route are redrawn from mWalkAll before the walk
     * buttons are shown. It is called from the observer, onResume and onMapReady, so it must be
     * safe to run repeatedly.
     */
    private void setUpStartedWalk() {
        Log.d(TAG, "setUpStartedWalk called.");
        if (mWalkAll == null) {
            Log.w(TAG, "mWalkAll is null, can't setUpStartedWalk");
            return;
        }

        startWalkButtonLayout.setVisibility(View.VISIBLE);

        // Clearing first is what makes repeated calls safe: without it, every call would add
        // another copy of each marker.
        if (mMap != null) {
            mMap.clear();
        }
        // Tracking is needed for a running regular walk, and for a check-in that has no point yet
        // (see shouldTrackLocation).
        if (shouldTrackLocation())  { // If we need to track location
            Log.d(TAG, "Tracking location.");
            Intent positionServiceIntent = getPositionServiceIntent();

            // Gives the service the pets walking right now and the walk start time for its
            // notification.
            positionServiceIntent.putExtra("EXTRA_WPOW",
                    WalkNotificationData.BuildWalkNotificationData(
                            mWalkAll.findPetsWalkingAtTime(new Date()),
                            mWalkAll.walk.startDateTime
                    )
            );
            if (hasLocationPermissions()) {
                // Started as a foreground service so tracking can continue while the activity is
                // in the background; the start is skipped without fine location permission.
                ContextCompat.startForegroundService(getApplicationContext(), positionServiceIntent);
                if (mMap != null) {
                    // Turns on the map's own location layer on top of the service-driven updates.
                    mMap.setMyLocationEnabled(true);
                }
            }
        } else if (hasLocationPermissions()) {
            if (mMap != null) {
                // With no tracking needed, such as a check-in that already has its point, the
                // map's location layer is turned off.
                mMap.setMyLocationEnabled(false);
            }
        }
        // Runs the timer at once instead of waiting a second; the runnable then reposts itself
        // every 1000 ms.
        customHandler.postDelayed(updateTimerRunnable, 0);


        // Re-drops the start pin because mMap.clear() above removed it.
        if(mWalkAll != null && mWalkAll.points.size() > 0)
            dropStartPin(new LatLng(mWalkAll.points.get(0).lat,mWalkAll.points.get(0).lng));

        // Deleted notes are skipped. The coordinate check also excludes message-style notes, which
        // carry 0,0.
        for (NoteWithPets note : mWalkAll.notes) {
            if (note.note.deleted) continue;
            // Only drop pins for real notes. Messages (kind of a "fake" note) have lat and lng set to 0.
            if ((note.note.lat != 0) && (note.note.lng != 0)) {
                dropNotePin(note.note);
            }
        }

        for (PhotoWithPets pwp : mWalkAll.photos)   {
            if (pwp.photo.deleted) continue;
            // Only drop pins for photos with lat and lng set.
            if ((pwp.photo.lat != 0) && (pwp.photo.lng != 0)) {
                dropPhotoPin(pwp.photo);
            }
        }

        for (VideoWithPets vwp : mWalkAll.videos)   {
            if (vwp.video.deleted) continue;

            // Only drop pins for videos with lat and lng set.
            if ((vwp.video.lat != 0) && (vwp.video.lng != 0)) {
                dropVideoPin(vwp.video);
            }
        }

        // Pee and poo items rely on dropPeePin and dropPooPin to skip zero positions, since no
        // check is done here.
        for(PeeWithPets pwp : mWalkAll.pees) {
            if (pwp.pee.deleted) continue;

            dropPeePin(pwp.pee);
        }

        for(PooWithPets pwp : mWalkAll.poos) {
            if (pwp.poo.deleted) continue;

            dropPooPin(pwp.poo);
        }

        // Redrawn after the clear, so the route appears again on top of the reset map.
        updatePolyline();

        // Setup Walk UI Elements:

        statusImage.setImageResource(R.drawable.stop);
        // The start label is hidden and the timer label shown; hideWalkButton reverses these
        // visibility changes.
        startWalkTextView.setVisibility(View.GONE);
        timerTextView.setVisibility(View.VISIBLE);

        cameraButton.setVisibility(View.VISIBLE);
        notesButton.setVisibility(View.VISIBLE);
        peeButton.setVisibility(View.VISIBLE);
        pooButton.setVisibility(View.VISIBLE);
        checklistButton.setVisibility(View.VISIBLE);
        buttonRow.setVisibility(View.VISIBLE);
        timelineButton.setVisibility(View.VISIBLE);

        // Refreshes the count of pets still on the walk.
        if (mWalkAll != null) setDogsLabel();
    }

    /**
     * Redraws the whole route from mWalkAll.points and moves the camera to the newest point. At
     * least two points are needed: one point makes no line.
     */
    private void updatePolyline() {
        // Draw polyline
        if (mWalkAll != null && mWalkAll.points.size() > 1) {
            // mLastLocation follows the newest recorded point, so setUpMap and later camera moves
            // start from where the walk actually is.
            mLastLocation = new Location("Location");
            Point point = mWalkAll.points.get(mWalkAll.points.size()-1);
            mLastLocation.setLatitude(point.lat);
            mLastLocation.setLongitude(point.lng);
            mLastLocation.setTime(point.osDateTime.getTime());

            // Every point is converted, so the line is rebuilt from scratch; for example, 3 points
            // give a two-segment line that ends at point 3.
            List<LatLng> list = Stream.of(mWalkAll.points)
                    .map(p -> new LatLng(p.lat, p.lng))
                    .toList();

            // 15 px wide in the coral colour resource.
            PolylineOptions options = new PolylineOptions().width(15).color(getResources().getColor(R.color.dl_coral_light));
            options.addAll(list);

            // The old line is removed before a new one is added; otherwise each call would leave
            // another copy on the map.
            if (mPolyline != null) {
                mPolyline.remove();
            }

            if (mMap != null) {
                mPolyline = mMap.addPolyline(options);
            }

            // Zooms to level 16 at the newest point on each redraw, which overrides any zoom the
            // user chose.
            if (mLastLocation != null && mMap != null) {
                Log.d(TAG, "setUpStartedWalk is calling animateCamera...");
                LatLng latestPoint = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latestPoint, ZOOM_LEVEL));
            }
        }
    }

    /**
     * On each resume: handle a pending start-walk request, switch the layout to the walk state,
     * make sure the map is loading, listen for positions, refresh labels and camera, and refresh
     * pets and user data when online.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume.");

        // Runs on every resume; the "START_WALK" extra is removed once handled, which stops the
        // dialog from repeating.
        parsePetDataExtras();

        // When mWalkAll is null the else branch runs, and setUpStartedWalk logs and returns
        // without changing the layout.
        if(mWalkAll != null && !mWalkAll.walk.isStarted()) {
            hideWalkButton();
            // Start Pos Service Here (not during walk) , just to get location caching and not set Notification.
            if (shouldTrackLocation()) {
                Log.d(TAG, "Starting UpdatePositionService, not as a foreground service because no walk is in progress.");
                try {
                    startService(getPositionServiceIntent());
                } catch(Exception e) {
                    Log.e(TAG, "Caught exception trying to start UpdatePositionService while no walk was in progress.", e);
                }
            }
        }
        else setUpStartedWalk();

        //check if GoogleMap is installed and up to date
        setUpMapIfNeeded();

        // Paired with the unregister in onPause. RECEIVER_NOT_EXPORTED restricts delivery to
        // broadcasts from this app, such as the position service's updates.
        ContextCompat.registerReceiver(
                this,
                broadcastReceiver,
                new IntentFilter("updatepositions"),
                ContextCompat.RECEIVER_NOT_EXPORTED
        );  // Listen for position updates

        // The label is refreshed here as well, because pets may have changed while another screen
        // was open.
        setDogsLabel();
        centerOnLatestPoint();
        // Skipped when offline or when a refresh is already running; the callback clears the flag
        // on success and on failure.
        if (WalkHttpService.isOnline(this) && !mQueryingDogs) {
            mQueryingDogs = true; // only query if we're not already in the process.
            ICallback updatePetsCallback = new ICallback() {
                @Override
                public void onSuccess(Object o) {
                    mQueryingDogs = false;
                }

                @Override
                public void onFailure() {
                    mQueryingDogs = false;
                }
            };
            PetService.refreshDogList(getApplicationContext(), updatePetsCallback);
            UserService.refreshUserInfo(getApplicationContext(),null);
        }
    }

    /**
     * The service keeps running through onPause only during a started walk. The receiver is
     * dropped, so the map stops following positions until onResume registers it again.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause.");
        super.onPause();
        // Stop the position service when no walk is in progress.
        if (mWalkAll == null || !mWalkAll.walk.isStarted()) {
            // The service is stopped here, but during a walk it continues so positions keep being
            // recorded in the background.
            stopService(getPositionServiceIntent());
        }
        try { // Stop the receiver.
            // If the receiver was never registered, unregisterReceiver throws
            // IllegalArgumentException, which is caught below so onPause completes.
            unregisterReceiver(broadcastReceiver);
        } catch(java.lang.IllegalArgumentException e) {
            // ignore any exceptions about the receiver not already being registered
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop.");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        super.onDestroy();
    }

    /**
     * Self-rescheduling timer. It stops rescheduling as soon as the walk is gone or not started,
     * so ending a walk also stops the ticks.
     */
    private Runnable updateTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWalkAll == null || mWalkAll.walk == null || !mWalkAll.walk.isStarted()) {
                return; // Walk has been cancelled or ended.
            }

            // Update timer
            Date now = new Date();
            // For example, a walk that started 5 minutes 30 seconds ago gives 330000 ms, which
            // getTimerString formats for the label.
            timeInMilliseconds = now.getTime() - mWalkAll.walk.startDateTime.getTime();
            timerTextView.setText(DateFormatter.getTimerString(timeInMilliseconds));
            // Reposts itself one second later; hideWalkButton cancels the pending run.
            customHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Each "updatepositions" broadcast is handed to updateLocation, which reads the position from
     * the intent extras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLocation(intent);
        }
    };

    /**
     * Returns the screen to the idle state: the map is cleared of pins and route, the timer is
     * stopped and reset, and the walk controls are hidden.
     */
    private void hideWalkButton() {
        if (mMap != null) {
            // Removes the previous walk's pins and polyline so an idle map starts empty.
            mMap.clear();
        }
        // Cancels the pending timer tick so the label is not updated after the walk ends.
        if (customHandler != null) {
            customHandler.removeCallbacks(updateTimerRunnable);
        }

        startWalkButtonLayout.setVisibility(View.GONE);
        // Reset so a stale elapsed time is not carried into the next walk.
        timeInMilliseconds = 0;

        statusImage.setImageResource(R.drawable.start_lg);
        startWalkTextView.setVisibility(View.GONE);
        timerTextView.setVisibility(View.GONE);
        cameraButton.setVisibility(View.GONE);
        notesButton.setVisibility(View.GONE);
        peeButton.setVisibility(View.GONE);
        pooButton.setVisibility(View.GONE);
        checklistButton.setVisibility(View.GONE);
        buttonRow.setVisibility(View.GONE);
        timelineButton.setVisibility(View.GONE);
    }

    /**
     * Cases: a started, unended regular walk gives true; a check-in walk gives true only while it
     * has 0 points, since one position is enough for a visit; no walk, an unstarted walk or an
     * ended walk gives false.
     */
    private boolean shouldTrackLocation() {
        // Is there currently a walk
        return (mWalkAll != null && mWalkAll.walk.isStarted() && !mWalkAll.walk.isEnded()) &&
                (!mWalkAll.walk.checkInMode || mWalkAll.points.size() == 0);
    }

    /**
     * Pans to the newest walk point without changing the zoom; with no points, or before the map
     * loads, nothing moves.
     */
    private void centerOnLatestPoint() {
        if (mWalkAll != null) {
            LatLng latest = UIUtil.getLatestPointAsLatLng(mWalkAll.points);
            if (latest != null && mMap != null) {
                // newLatLng keeps the current zoom, unlike the newLatLngZoom calls elsewhere.
                mMap.animateCamera(CameraUpdateFactory.newLatLng(latest));
            }
        }
    }

    /**
     * Shows how many pets are still walking, for example "2". With none, the count is blanked and
     * the add-dogs text is set instead.
     */
    private void setDogsLabel() {
        // Set Buttons
        if (mWalkAll != null) {
            List<PetOnWalkWithPet> stillWalking = mWalkAll.findPetsStillWalking();
            // The add-dogs text is not changed in this branch, so it keeps whatever it was set to
            // before.
            if (mWalkAll != null && stillWalking != null && stillWalking.size() > 0) {
                petCountTextView.setText(String.valueOf(stillWalking.size()));
            } else {
                addDogsTextView.setText(R.string.add_dogs);
                petCountTextView.setText("");
            }
        }
    }

    /**
     * Asks the view model for finished walks that were never saved, then prompts for the first one
     * on the main thread. The done flag is set as soon as the query starts, not when it finishes,
     * so a failed query is not retried for this activity.
     */
    private void checkForUnSavedWalks() {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Both callbacks may run off the UI thread, so the UI work in onSuccess is posted to
        // mainHandler; a failure shows nothing.
        mMapActivityViewModel.findUnsavedFinishedWalks(new ICallback<List<WalkWithPetsAndTaggables>>() {
            @Override
            public void onSuccess(List<WalkWithPetsAndTaggables> unsavedWalks) {
                // Only the first unsaved walk is handled; any others are left for a later check.
                if (unsavedWalks != null && unsavedWalks.size() > 0) {
                    // The list type is WalkWithPetsAndTaggables, but the code needs a WalkAll, so
                    // the element is cast.
                    final WalkAll walkAll = (WalkAll) unsavedWalks.get(0);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Prompting to save unfinished walk");
                            // Check if the walk has been cancelled.
                            if (walkAll.walk.cancelled) {
                                // A cancelled walk is saved without asking; any other unsaved walk
                                // gets the Send / Ignore / Delete prompt.
                                forceSaveUnfinishedWalk(walkAll);
                            } else {
                                promptForUnSavedWalk(walkAll);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure() {

            }
        });

        // Set here, not in the callback, so the observer will not start a second check while this
        // query runs.
        mDidCheckForUnsavedWalks = true;
    }

    /**
     * Offers to send, ignore or delete an unsaved walk. It returns early while a prompt is already
     * open and for walks with no start time. The dialog cannot be cancelled, so one of the three
     * buttons closes it and clears the open flag.
     */
    private void promptForUnSavedWalk(final WalkAll walkAll) {
        if (mShowingSaveUnsavedWalkAlert || walkAll == null || walkAll.walk == null) {
            return;
        }

        // A walk with no start time cannot be ended or dated here, so it is skipped.
        if(walkAll.walk.startDateTime == null) {
            Log.w(TAG, "Walk was never started, ignoring.");
            return;
        }

        Log.d(TAG, "*** Found an unsaved walk.");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.no_notification_title));
        dialog.setIcon(R.drawable.mail);

        // Display a list of dogs exercised in this walk.
        String msg = "";
        // Builds a list of pet names. For example, pets Rex and Bella give "Rex, Bella, ", and the
        // trailing separator is trimmed below to "Rex, Bella"; pets with null records are skipped.
        for (PetOnWalkWithPet pow : walkAll.petsOnWalk) {
            if (pow.pet != null) {
                msg += pow.pet.name + ", ";
            }
        }

        // Remove trailing comma+space.
        if (msg.endsWith(", ")) {
            msg = msg.substring(0, msg.length()-2);
        }

        Log.d(TAG, "Alert message: "+ msg);
        // The walk's start date goes on a second line under the names.
        msg += "\n" + DateFormatter.getDateStr(walkAll.walk.startDateTime);
        dialog.setMessage(msg);

        // Send saves the walk: it is ended first if needed, then uploaded through
        // forceSaveUnfinishedWalk.
        dialog.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "*** User chose to send the walk email.");
                dialog.dismiss();
                mShowingSaveUnsavedWalkAlert = false;
                forceSaveUnfinishedWalk(walkAll);
            }
        });

        // Ignore leaves the walk unsaved; the next activity instance that runs the check will find
        // it again.
        dialog.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "*** User chose to ignore the walk.");
                dialog.dismiss();
                mShowingSaveUnsavedWalkAlert = false;
            }
        });
        // Delete removes the walk through the view model.
        dialog.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "*** User chose to delete the walk.");
                        dialog.dismiss();
                        mShowingSaveUnsavedWalkAlert = false;
                        mMapActivityViewModel.deleteWalk(walkAll.walk);
                    }
                });


        // The flag is set before show so that a second call arriving meanwhile returns early.
        mShowingSaveUnsavedWalkAlert = true;

        dialog.show();
    }

    /***** Map Methods *****/

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Check that the Play Services APK is available and up-to-date on this device:
            checkGooglePlayVersion();
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);
        }
    }

    /**
     * Stores the map and configures it. A walk already in progress is redrawn here, because its
     * pins and route could not be drawn while mMap was null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady called.");
        // Once set, setUpMapIfNeeded stops requesting the map again.
        mMap = googleMap;
        if (mMap != null) {
            setUpMap();

            // Handles the case where the walk value arrived before the map did.
            if(mWalkAll != null && mWalkAll.walk.isStarted()) {
                setUpStartedWalk();
            }
        } else {
            // The margins mentioned here are applied by checkGooglePlayVersion, which shrinks the
            // map view when Play services are unavailable.
            Log.e(TAG, "Couldn't initialize map!  Possible outdated Google Play Services. Setting margins to show possible error message.");
        }
    }

    /**
     * Installs a custom info window, sets the location layer according to whether the service is
     * tracking, and moves the camera to mLastLocation at zoom 16. The location layer and the
     * camera move are skipped without fine location permission.
     */
    private void setUpMap() {
        // Set Center to user location, with zoom
        if (mMap != null) {
            // Returning null from getInfoWindow keeps the default bubble, and getInfoContents
            // supplies what goes inside it: a bold, centred black title and an optional gray
            // snippet, which is how a note body appears below its time.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                // Use default InfoWindow frame
                @Override
                public View getInfoWindow(Marker marker) {
                    // null here makes the map use its default window frame and call
                    // getInfoContents below for the contents.
                    return null;
                }

                // Defines the contents of the InfoWindow
                @Override
                public View getInfoContents(Marker marker) {

                    // A fresh vertical layout is built for each shown marker; a marker without a
                    // title or snippet gets an empty layout.
                    LinearLayout linearLayout = new LinearLayout(MapActivity.this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    if(marker.getTitle() != null){
                        TextView title = new TextView(MapActivity.this);
                        title.setTextColor(Color.BLACK);
                        title.setGravity(Gravity.CENTER);
                        title.setTypeface(null, Typeface.BOLD);
                        title.setText(marker.getTitle());
                        linearLayout.addView(title);
                    }

                    // Displaying the snippet
                    if(marker.getSnippet() != null) {
                        TextView snippet = new TextView(MapActivity.this);
                        snippet.setTextColor(Color.GRAY);
                        snippet.setText(marker.getSnippet());
                        linearLayout.addView(snippet);
                    }

                    return linearLayout;
                }
            });
            // The location layer and the camera jump need fine location; without it the map keeps
            // its default camera.
            if (hasLocationPermissions()) {

                // While the service is tracking, the built-in blue dot is turned off; otherwise
                // the map's native location layer is shown.
                if (shouldTrackLocation()) {
                    Log.d(TAG, "setUpMap is setting map as location enabled.");
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Use UpdatePositionService in this case.
                        mMap.setMyLocationEnabled(false);
                    } else
                        return;
                } else {
                    // Log text and comment describe the two branches the other way round; the code
                    // enables the blue dot in this branch.
                    Log.d(TAG, "setUpMap is setting map to NOT location enabled.");
                    // Use native location blue-dot
                    mMap.setMyLocationEnabled(true);
                }

                // Go to point
                if (mLastLocation != null) {
                    // moveCamera jumps without animation, which suits the first placement when the
                    // map loads.
                    LatLng latestPoint = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latestPoint, ZOOM_LEVEL));
                }
            }
        }
    }

    /***** Buttons *****/

    public void goToSettings(View view) {
        // The settings screen receives whether a walk is running as the "isWalkInProgress" extra;
        // a null walk counts as not walking.
        Intent intent = new Intent(this, SettingsActivity.class);

        // Pass in whether they are walking.
        intent.putExtra("isWalkInProgress", (mWalkAll != null && mWalkAll.walk != null && mWalkAll.walk.isStarted()));

        startActivity(intent);
    }

    public void goToTimeline(View view) {
        // Reads mWalkAll.walk.id directly, so it expects a walk to be loaded; the id is passed as
        // a string under "walkGUID".
        Intent intent = new Intent(this, TimelineActivity.class);

        Log.d(TAG, "Walk ID: " + this.mWalkAll.walk.id);
        intent.putExtra("walkGUID", this.mWalkAll.walk.id.toString());

        startActivity(intent);
    }

    public void showPetScreen(View view) {
        // Opens the pet list; no walk state is passed.
        Intent intent = new Intent(this, PetListActivity.class);
        startActivity(intent);
    }

    public void endWalkButtonPress(View view) {
        // Asks for confirmation before ending. The title follows check-in mode, End calls endWalk,
        // and Resume just closes the dialog.
        Log.d(TAG, "Pressed stop walk button.");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Reads mWalkAll without a null check, so the button must only be reachable during a walk.
        if(mWalkAll.walk.checkInMode)
            builder.setTitle(R.string.end_visit_alert);
        else
            builder.setTitle(R.string.end_walk_alert);

        builder.setIcon(R.drawable.badge_walk);

        // Only this button ends the walk; dismissing the dialog keeps the walk running.
        builder.setPositiveButton(R.string.end, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "Pressed Confirm End Walk Button.");
                endWalk();
            }
        });

        // Resume has an empty handler, so the dialog simply closes and the walk continues.
        builder.setNegativeButton(R.string.resume, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Order matters: the service is stopped first so no more points are added, the walk is ended
     * with the current time, local state is cleared, and then the summary opens.
     */
    private void endWalk() {
        // Stopping the service before ending the walk keeps new positions from being recorded
        // after the end time.
        stopService(getPositionServiceIntent());

        // End the walk with now as the end time.
        WalkWithPetsAndTaggables walkAll = mWalkAll;
        // The end time is taken once and passed to the view model.
        Date now = new Date();
        mMapActivityViewModel.endWalk(mWalkAll, now);
        // mWalkAll is cleared, so the local walkAll reference above is what goToSummaryActivity
        // uses to get the walk id.
        mWalkAll = null;
        hideWalkButton();

        // Opens the summary for the walk that just ended, with saving set to true.
        goToSummaryActivity(walkAll.walk);
    }

    /*** Photos ***/

    public void takePhoto(View view){
        // Gathers what the later result callbacks need, stores it in mLatestTagInfo, and then
        // offers camera, library, video or cancel in a dialog without a title.
        Log.d(TAG, "Tapped photo button.");

        // Can be null when the walk has no points yet; the tag info then keeps its default
        // coordinates.
        Point latestPoint = getLatestPoint();

        // The walk id, position and pet list are captured now, so a photo taken later is still
        // tied to this moment's walk and position.
        TagInfo taginfo = new TagInfo();
        taginfo.walkID = mWalkAll.walk.id;

        // With no points, lat and lng keep their default values, which the pin helpers treat as
        // "no position" when they are 0.
        if(latestPoint!=null) {
            taginfo.lng = latestPoint.lng;
            taginfo.lat = latestPoint.lat;
        }
        // The pets offered for tagging are fixed when the dialog opens, even if pets join or leave
        // the walk afterwards.
        taginfo.taggable = mWalkAll.findPetsTaggable();
        // Counts videos that have not been deleted. The library callback adds to this count as it
        // accepts new videos, enforcing the same per-walk limit as the recorder.
        int videosCount = 0;
        for(VideoWithPets vwp : mWalkAll.videos)
            if (!vwp.video.deleted) videosCount++;
        taginfo.lastVideoCount = videosCount;

        // Stored in a field, and in the bundle, because results arrive in separate callbacks,
        // possibly after the activity has been recreated.
        mLatestTagInfo = taginfo;

        // A plain dialog using the add-photo layout. Each button dismisses it before starting its
        // own flow.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_photo_dialog);

        Button takePhotoButton = dialog.findViewById(R.id.take_photo_button);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Without camera permission the request launcher runs first, and its callback
                // opens the camera if permission is granted.
                if (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                } else {
                    launchCameraIntent();
                }
            }
        });

        Button existingPhotoButton = dialog.findViewById(R.id.choose_existing_button);
        existingPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the dialog is not left open behind the picker.
                dialog.dismiss();

                // On Android Q and above, no WRITE or READ permission is needed to access media
                if (
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                        (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                         ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ) {
                    // Below Android Q both storage permissions are requested; the callback opens
                    // the picker only if all are granted.
                    requestLibraryPermissionLauncher.launch(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                }
                else  {
                    // Android Q and later reach this line without a storage permission check.
                    launchMediaLibraryPickerIntent();
                }
            }
        });

        Button videoButton = dialog.findViewById(R.id.record_video_button);
        // With video disabled in user settings the record button is hidden, so the recorder cannot
        // be reached from this dialog.
        if (UserDataStore.getEnableVideo(this)) {
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    launchVideoCameraIntentIfNotMaxVideos();
                }
            });
            videoButton.setVisibility(View.VISIBLE);
        } else {
            videoButton.setVisibility(View.GONE);
        }

        // Cancel just closes the dialog; mLatestTagInfo stays set from this tap.
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Creates a file for the picture, shares it with camera apps through a FileProvider URI,
     * records the launch time and starts TakePicture. If the file cannot be created, a toast is
     * shown and nothing launches.
     */
    public void launchCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the receiving camera app read and write the content URI passed in the intent.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        File photoFile = null;
        try {
            // Any exception leaves photoFile null, which leads to the error toast below.
            photoFile = ImageService.createImageFile(MapActivity.this);
            mLatestPhotoOrVideoPath = photoFile.getAbsolutePath();
        } catch (Exception ex) {
            // Error occurred while creating the File
            Log.e(TAG, "Caught exception creating photo path.", ex);
        }

        // do some sanity checks
        if (photoFile != null) {
            // A content URI from the FileProvider is handed to the camera app instead of a raw
            // file path.
            Uri outputFileUri = FileProvider.getUriForFile(
                    MapActivity.this,
                    "com.jalveria.fileprovider",
                    photoFile);

            // Grants URI access to every app that can handle image capture, since it is not known
            // in advance which camera app the user will pick.
            List<ResolveInfo> resInfoList = getBaseContext().getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo: resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getBaseContext().grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // This time is used as the photo time if the picture turns out to have no EXIF date.
            mLatestCameraUse = new Date();
            photoActivityResultLauncher.launch(outputFileUri);
        } else {
            // Reached when file creation failed; the user sees an error toast and no camera opens.
            Log.e(TAG, "Got a null photoFile!");
            Toast.makeText(MapActivity.this, getString(R.string.error_photo_load), Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Counts videos that have not been deleted and refuses at the limit. For example, with 5 such
     * videos and MAX_VIDEOS_PER_WALK at 5 the limit alert is shown; with 4, recording starts.
     */
    public void launchVideoCameraIntentIfNotMaxVideos() {
        int videosCount = 0;
        for(VideoWithPets vwp : mWalkAll.videos)
            if (!vwp.video.deleted) videosCount++;

        // The check is greater-or-equal, so reaching the limit blocks the next recording.
        if (videosCount >= MAX_VIDEOS_PER_WALK) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.video_limit));
            alert.setMessage(Html.fromHtml(String.format(getResources().getString(R.string.max_videos), MAX_VIDEOS_PER_WALK)));

            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //nothing to do, just close the alert.
                }
            });

            alert.setIcon(R.drawable.badge_video);
            alert.show();
        }
        else {
            // Below the limit, the flow continues to file creation and the permission checks.
            launchVideoRecorderIntent();
        }
    }

    /**
     * Creates the target video file first and then checks camera and audio permissions. With both
     * granted the recorder opens; otherwise both are requested and the permission callback opens
     * it.
     */
    public void launchVideoRecorderIntent() {
        File videoFile = null;
        try {
            // The path is stored before the permission request, so the recorder still receives it
            // after the request completes.
            videoFile = ImageService.createVideoFile(MapActivity.this);
            mLatestPhotoOrVideoPath = videoFile.getAbsolutePath();
        } catch (Exception ex) {
            // Error occurred while creating the File
            Log.e(TAG, "Caught exception creating video file.", ex);
        }

        // do some sanity checks
        if (videoFile != null) {
            // Recording needs both camera and microphone; if either is missing, both are requested
            // together.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED))  {
               launchVideoActivity();
            } else  {
                // The permission callback launches the recorder only if every permission in the
                // result is granted.
                requestVideoPermissionLauncher.launch(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                });
            }
        } else {
            // File creation failed, so the user gets an error toast and nothing is recorded.
            Log.e(TAG, "Got a null videoFile!");
            Toast.makeText(MapActivity.this, getString(R.string.error_video_load), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The recorder receives the prepared file path in "FILE_PATH"; the result callback compares
     * the path it gets back with the same field.
     */
    private void launchVideoActivity() {
        Intent intent = new Intent(MapActivity.this, VideoRecorderActivity.class);
        Log.d(TAG, "About to launch Video Activity. FILE_PATH="+ mLatestPhotoOrVideoPath);
        // mLatestPhotoOrVideoPath was set in launchVideoRecorderIntent before any permission
        // request.
        intent.putExtra("FILE_PATH", mLatestPhotoOrVideoPath);
        videoRecorderActivityResultLauncher.launch(intent);
    }

    /**
     * Opens the image picker with at most 15 selections. Videos are included only when enabled in
     * user settings, with a length cap of 10 × 1000 = 10000 ms.
     */
    public void launchMediaLibraryPickerIntent() {
        ImagePickerConfig config = new ImagePickerConfig();
        // Caps one pick at 15 files.
        config.setLimit(15);
        config.setSelectedImages(new ArrayList<>());

        // With video disabled, the picker is configured for images alone.
        if (UserDataStore.getEnableVideo(this)) {
            config.setIncludeVideo(true);
            config.setMaxVideoLengthMillis(VIDEO_MAX_LENGTH_S * 1000L);
        }

        Intent intent = new Intent(MapActivity.this, ImagePickerActivity.class);
        // The picker reads its config from the extra keyed by the config class's simple name.
        intent.putExtra(ImagePickerConfig.class.getSimpleName(), config);
        libraryActivityResultLauncher.launch(intent);
    }

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity reaches the started state. On success this callback builds a
     * Video stamped with the current time and the tag info's walk and position, adds a thumbnail
     * if one could be made, starts pet tagging and optionally asks the media scanner to index the
     * file.
     */
    ActivityResultLauncher<Intent> videoRecorderActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(TAG, "VideoRecorder onActivityResult");
                    // Cancellation and unknown codes are only logged; the prepared video file is
                    // not used.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        Log.d(TAG, "Got result from video recorder activity.");
                        // A mismatch is only logged. The stored field, not the returned path,
                        // becomes the video's local path.
                        String uriExtraPath = data.getStringExtra("VIDEO_URI");
                        if (!uriExtraPath.equals(mLatestPhotoOrVideoPath)) {
                            Log.w(TAG, "VIDEO_URI does not equal mLatestPhotoPath. VIDEO_URI=" + uriExtraPath + " mLatestPhotoPath=" + mLatestPhotoOrVideoPath);
                        }
                        Log.d(TAG, "Video received from camera");

                        // The video is stamped with the time the result arrived, not the recording
                        // start.
                        Date videoDateTime = new Date();
                        UUID videoGuid = UUID.randomUUID();

                        Video video = new Video();
                        video.guid = videoGuid;
                        video.dateTime = videoDateTime;
                        video.date = videoDateTime;
                        video.originalLocalPath = mLatestPhotoOrVideoPath;
                        video.videoSource = Video.VideoSource.CAMERA;
                        video.walkId = mLatestTagInfo.walkID;
                        video.lat = mLatestTagInfo.lat;
                        video.lng = mLatestTagInfo.lng;

                        // Thumbnail creation may fail and return null; the video is still tagged
                        // without a thumbnail path.
                        File videoThumbnailPath = ImageService.createVideoThumbnailFile(getApplicationContext(), video.originalLocalPath, video.guid);
                        if(videoThumbnailPath != null) {
                            video.localThumbnailPath = videoThumbnailPath.getAbsolutePath();
                        }

                        // Tagging works on a list, even for a single item.
                        ArrayList<Taggable> videoToTag = new ArrayList<>(Arrays.asList(video));

                        if (mLatestTagInfo != null) {
                            // Tagging may show a fragment, which cannot be done after the fragment
                            // manager has been destroyed, so tagging is skipped in that case.
                            if (!MapActivity.this.getSupportFragmentManager().isDestroyed()) {
                                PetService.tagPetsIfNeeded(getSupportFragmentManager(), MapActivity.this, mLatestTagInfo.taggable, videoToTag);
                            }
                            else {
                                Log.e(TAG, "VideoRecorder: FragmentManager was destroyed!  We cannot launch a tagging fragment.  Aborting tagging.");
                            }
                        } else {
                            Log.e(TAG, "VideoRecorder:Unexpected Error - missing PhotoTagInfo!  Cannot tag pet.");
                        }

                        // If the user setting is on, the media scanner is asked to index the file
                        // so it appears in the gallery.
                        if (UserDataStore.getPromptForPhotoSave(MapActivity.this)) {
                            Uri uri = Uri.parse("file://" + mLatestPhotoOrVideoPath);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            sendBroadcast(mediaScanIntent);
                        }

                    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        // The user left the recorder without saving; nothing is created.
                        Log.d(TAG, "VideoRecorderActivity canceled. resultCode=" + result.getResultCode());
                    } else {
                        Log.w(TAG, "Got an unknown result from activity. resultCode=" + result.getResultCode());
                    }
                }
            });

    /**
     * TakePicture reports success as a Boolean. The photo time comes from the picture's EXIF date
     * if present, otherwise from mLatestCameraUse, otherwise from the current time. The Photo then
     * gets the stored path and tag info, a thumbnail if possible, and goes to pet tagging.
     */
    ActivityResultLauncher<Uri> photoActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.TakePicture(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    Log.d(TAG, "photoActivityResultLauncher onActivityResult.  Got photo from camera.");

                    // false means the camera did not save a picture, so no Photo is created.
                    if (result) {
                        Date timestamp = new Date();
                        Log.d(TAG, "Doggy Logs got photo : "+ timestamp);

                        // Reads the capture time from the file the camera wrote; null means no
                        // usable EXIF date.
                        Date photoTimestamp = ImageService.getExifDate(new File(mLatestPhotoOrVideoPath));
                        Log.d(TAG, "Photo meta data time : "+ photoTimestamp);
                        // Fallback order: if EXIF is missing, the time the camera was launched is
                        // used; if that is also missing, the current time stays.
                        if (photoTimestamp == null) {
                            if (mLatestCameraUse != null) {
                                Log.w(TAG, "Failed to get photo meta data time.  Using last camera use time instead: " + mLatestCameraUse);
                                timestamp = mLatestCameraUse;
                            } else {
                                Log.e(TAG, "Failed to get photo meta data time, and failed to get last camera use time.  Using current timestamp instead.  This should never happen!");
                            }
                        } else {
                            timestamp = photoTimestamp;
                        }

                        // A recreated activity gets the path back from the bundle; without a path
                        // no Photo can be built.
                        if (mLatestPhotoOrVideoPath != null) {
                            Photo photo = new Photo();
                            photo.guid = UUID.randomUUID();
                            photo.dateTime = timestamp;
                            photo.photoPath = mLatestPhotoOrVideoPath;
                            photo.imageSource = Photo.ImageSource.CAMERA;
                            photo.walkId = mLatestTagInfo.walkID;
                            photo.lat = mLatestTagInfo.lat;
                            photo.lng = mLatestTagInfo.lng;

                            // Thumbnail creation is optional; a null result just leaves the
                            // thumbnail path unset.
                            File photoThumbnailPath = ImageService.createPhotoThumbnailFile(getApplicationContext(), photo.photoPath, photo.guid);
                            if(photoThumbnailPath != null) {
                                photo.localThumbnailPath = photoThumbnailPath.getAbsolutePath();
                            }

                            ArrayList<Taggable> photoToTag = new ArrayList<>(Arrays.asList(photo));

                            if (mLatestTagInfo != null) {
                                // The same destroyed-manager guard as in the video callback.
                                if (!MapActivity.this.getSupportFragmentManager().isDestroyed()) {
                                    PetService.tagPetsIfNeeded(getSupportFragmentManager(), MapActivity.this, mLatestTagInfo.taggable, photoToTag);
                                }
                                else
                                    Log.e(TAG, "photoActivityResultLauncher: FragmentManager was destroyed!  We cannot launch a tagging fragment.  Aborting tagging.");
                            } else {
                                Log.e(TAG, "photoActivityResultLauncher:Unexpected Error - missing PhotoTagInfo!  Cannot tag pet.");
                            }
                        } else {
                            Log.e(TAG, "Got a null mLatestPhotoPath in onActivityResult. Can't save photo!");
                        }

                        // Uses the same user setting as the video path to make the picture visible
                        // to gallery apps.
                        if (UserDataStore.getPromptForPhotoSave(MapActivity.this)) {
                            Uri uri = Uri.parse("file://" + mLatestPhotoOrVideoPath);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            sendBroadcast(mediaScanIntent);
                        }

                    } else {
                        Log.w(TAG,"photoActivityResultLauncher got result = "+result);
                    }
                }
            });

    /**
     * For each picked file: the MIME type is found from the file's extension, the file becomes a
     * Video or a Photo with the tag info's walk and position, and everything is tagged in one
     * batch. Videos beyond the per-walk limit are dropped, and an alert is shown after the loop.
     */
    ActivityResultLauncher<Intent> libraryActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(TAG, "libraryActivityResultLauncher onActivityResult");
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Date timestamp = new Date();
                        ArrayList<Image> images = new ArrayList<>();
                        Intent data = result.getData();
                        // The picker returns its selection under "selectedImages"; one timestamp
                        // is shared by the whole batch.
                        images.addAll(data.getParcelableArrayListExtra("selectedImages"));

                        Log.d(TAG, "Files received from library. Count: " + images.size());

                        ArrayList<Taggable> photosToTag = new ArrayList<>();
                        boolean numVideosExceeded = false;
                        for (Image image : images) {
                            // Each picked file is handled by its file system path, which goes
                            // directly into the Photo or Video.
                            File imageFile = new File(image.getPath());
                            Log.d(TAG, "Library file: " + imageFile.getAbsolutePath());
                            Uri contentUri = Uri.fromFile(imageFile);
                            String imagePath = image.getPath();
                            String mimeType = null;
                            try {
                                // The file URI is URL-encoded before extension lookup, and
                                // MimeTypeMap maps the extension after the last dot, for example a
                                // .mp4 file to a video type and a .jpg file to image/jpeg.
                                String urlName = URLEncoder.encode(contentUri.toString(), Charsets.UTF_8.name());
                                mimeType = MapActivity.this.getMimeType(urlName);
                            } catch (UnsupportedEncodingException e) {
                                Log.e(TAG, "Couldn't url encode: " + contentUri, e);
                            }
                            // A file whose extension has no known MIME type is logged and skipped.
                            if (mimeType != null) {
                                boolean isImage = false;
                                boolean isVideo = false;
                                if (mimeType.contains("image")) {
                                    isImage = true;
                                }
                                if (mimeType.contains("video")) {
                                    isVideo = true;
                                }

                                // Uses the running count from takePhoto. For example, with 4
                                // existing videos and 2 picked, the first is accepted and the
                                // count becomes 5; the second is dropped and triggers the alert
                                // after the loop.
                                if (isVideo && mLatestTagInfo.lastVideoCount >= MAX_VIDEOS_PER_WALK) {
                                    numVideosExceeded = true;
                                } else if (isVideo) {
                                    Log.d(TAG, "It's a video " + mimeType);
                                    Video video = new Video();
                                    video.guid = UUID.randomUUID();
                                    video.dateTime = timestamp;
                                    video.date = timestamp;
                                    video.originalLocalPath = imagePath;
                                    video.videoSource = Video.VideoSource.PHOTO_LIBRARY;
                                    video.walkId = mLatestTagInfo.walkID;
                                    video.lat = mLatestTagInfo.lat;
                                    video.lng = mLatestTagInfo.lng;

                                    File videoThumbnailPath = ImageService.createVideoThumbnailFile(getApplicationContext(), video.originalLocalPath, video.guid);
                                    if (videoThumbnailPath != null) {
                                        video.localThumbnailPath = videoThumbnailPath.getAbsolutePath();
                                    }

                                    // Videos and photos go into one list so that a single tagging
                                    // step covers the whole pick.
                                    photosToTag.add(video);
                                    // Incrementing here makes later videos in the same batch count
                                    // toward the limit.
                                    mLatestTagInfo.lastVideoCount++;
                                }
                                // A separate if, not an else, so image handling does not depend on
                                // the video branches above.
                                if (isImage) {
                                    Log.d(TAG, "It's a photo " + mimeType);
                                    Photo photo = new Photo();
                                    photo.guid = UUID.randomUUID();
                                    photo.dateTime = timestamp;
                                    photo.photoPath = imagePath;
                                    photo.imageSource = Photo.ImageSource.PHOTO_LIBRARY;
                                    photo.walkId = mLatestTagInfo.walkID;
                                    photo.lat = mLatestTagInfo.lat;
                                    photo.lng = mLatestTagInfo.lng;

                                    File photoThumbnailPath = ImageService.createPhotoThumbnailFile(getApplicationContext(), photo.photoPath, photo.guid);
                                    if (photoThumbnailPath != null) {
                                        photo.localThumbnailPath = photoThumbnailPath.getAbsolutePath();
                                    }

                                    // Library photos also get the capture date and GPS position
                                    // read from the file's own EXIF data.
                                    appendEXIF(photo, imageFile);
                                    photosToTag.add(photo);
                                }
                            } else {
                                Log.w(TAG, "Could not determine mime type for uri: " + contentUri);
                            }
                        }
                        // Tagging is launched once for the whole batch, and skipped if nothing
                        // usable was picked.
                        if (mLatestTagInfo != null) {
                            if (photosToTag.size() > 0) {
                                if (!MapActivity.this.getSupportFragmentManager().isDestroyed()) {
                                    PetService.tagPetsIfNeeded(getSupportFragmentManager(), MapActivity.this, mLatestTagInfo.taggable, photosToTag);
                                }
                                else
                                    Log.e(TAG, "libraryActivityResultLauncher: FragmentManager was destroyed!  We cannot launch a tagging fragment.  Aborting tagging.");
                            }
                        } else {
                            Log.e(TAG, "libraryActivityResultLauncher: Unexpected Error - missing PhotoTagInfo!  Cannot tag pet.");
                        }

                        // Shown after tagging has started, so accepted files are still processed
                        // even when some videos were dropped.
                        if (numVideosExceeded) {
                            showTooManyVideosAlert();
                        }

                    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        Log.d(TAG, "Library activity canceled. resultCode=" + result.getResultCode());
                    } else {
                        Log.w(TAG, "Got an unknown result from activity. resultCode=" + result.getResultCode());
                    }
                }
            }
    );

    /**
     * Every entry in the result map must be true for the recorder to open; a single denial shows
     * the permission toast instead.
     */
    private ActivityResultLauncher<String[]> requestVideoPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), grantResults -> {
                        Log.d(TAG, "video permissions result received.");
                        boolean cameraAccepted = true;
                        for (Map.Entry<String,Boolean> perm : grantResults.entrySet()) {
                            if (!perm.getValue()) { // If any is false
                                Log.w(TAG, "Permission denied for "+ perm.getKey());
                                cameraAccepted = false;
                            }
                        }

                        // Uses the mLatestPhotoOrVideoPath set before the request, so the recorder
                        // receives the prepared file.
                        if (cameraAccepted) {
                            launchVideoActivity();
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.video_permission), Toast.LENGTH_LONG).show();
                        }
            });


    /**
     * Like the video request: the picker opens only when every requested storage permission is
     * granted, otherwise a toast explains the need.
     */
    private ActivityResultLauncher<String[]> requestLibraryPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), grantResults -> {
                Log.d(TAG, "Library permissions result recieved.");
                boolean readGranted = true;
                for (Map.Entry<String,Boolean> perm : grantResults.entrySet()) {
                    if (!perm.getValue()) { // If any is false
                        Log.w(TAG, "Permission denied for "+ perm.getKey());
                        readGranted = false;
                    }
                }

                // A single denied permission in the map leads to the toast instead of the picker.
                if (readGranted) {
                    launchMediaLibraryPickerIntent();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.library_permission), Toast.LENGTH_LONG).show();
                }
            });

    /**
     * Opens the camera after a grant; a denial is only logged, with no message to the user.
     */
    private ActivityResultLauncher<String> requestCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        if (isGranted) {
                            launchCameraIntent();
                        } else {
                            Log.w(TAG, "Permission denied for camera");
                        }
                    });


    /**
     * Launched from onCreate when fine location is missing. A grant runs map setup and then reads
     * the last known fix.
     */
    private ActivityResultLauncher<String> requestFineLocationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        if (isGranted) {
                            Log.d(TAG, "GPS permission granted (MapActivity).");
                            // setUpMap does nothing while the map has not loaded; onMapReady
                            // repeats it when the map arrives.
                            setUpMap();
                            initLastLocation();
                        } else {
                            Log.w(TAG, "GPS permission denied (MapActivity).");
                        }
                    });

    /*** Tags ***/

    public void takePoo(View view){
        // Builds a Poo at the newest walk point, which may be null when there are no points, with
        // the current time. It is handed to tagging with the pets that can be tagged;
        // onTaggingComplete then saves and pins it.
        Log.d(TAG, "Poo.");
        // Drop a poo pin on the map
        Point latestPoint = getLatestPoint();
        // Requires a loaded walk, since mWalkAll is read without a null check.
        Poo poo = new Poo(mWalkAll.walk.id, latestPoint, new Date());
        PetService.tagPetsIfNeeded(getSupportFragmentManager(), this, mWalkAll.findPetsTaggable(), new ArrayList<>(Arrays.asList(poo)));
    }

    public void takePee(View view){
        Log.d(TAG, "Pee.");
        // Drop a pee pin on the map
        Point latestPoint = getLatestPoint();
        // Same flow as takePoo, for a Pee.
        Pee pee = new Pee(mWalkAll.walk.id, latestPoint, new Date());
        PetService.tagPetsIfNeeded(getSupportFragmentManager(), this, mWalkAll.findPetsTaggable(), new ArrayList<>(Arrays.asList(pee)));
    }


    /**
     * Sets the large badge matching the item's type, then fades it from fully opaque to
     * transparent over 1200 ms. The view stays VISIBLE with alpha 0, so the next flash starts
     * again at full opacity.
     */
    public void flashBadge(Taggable t) {

        if (t instanceof Pee) {
            badgeFlashImage.setImageResource(R.drawable.badge_pee_big);
        }
        else if (t instanceof Poo) {
            badgeFlashImage.setImageResource(R.drawable.badge_poo_big);
        }
        else if (t instanceof Photo) {
            badgeFlashImage.setImageResource(R.drawable.badge_photo_big);
        }
        else if (t instanceof Note) {
            badgeFlashImage.setImageResource(R.drawable.badge_note_big);
        }
        else if (t instanceof Video) {
            badgeFlashImage.setImageResource(R.drawable.badge_video_big);
        }
        badgeFlashImage.setVisibility(View.VISIBLE);

        // The animator starts at alpha 1.0, so the badge is fully visible even if a previous fade
        // left it at 0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(badgeFlashImage, View.ALPHA, 1.0f, 0.0f);
        anim.setDuration(1200);
        anim.start();
    }

    /**
     * No callback is passed, so showChecklist only shows the dialog.
     */
    public void takeChecklist(View view) {
        Log.d(TAG, "Showing checklist...");
        showChecklist(this, null);
    }

    /**
     * Fills the photo's exifDate, exifLat and exifLng from the file's EXIF tags. Positions that
     * cannot be read stay 0.0 and dates that cannot be parsed stay null. If EXIF cannot be opened
     * at all, the photo is left unchanged.
     */
    private void appendEXIF(Photo untaggedPhoto, File fIn){

        Date exifDate = null;
        double lat = 0.0;
        double lng= 0.0;

        ExifInterface exifInterface = null;

        try {
            exifInterface = new ExifInterface(fIn.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, "Caught Exception reading EXIF data.", e);
        }

        // The three EXIF fields are written only when the file's EXIF could be read.
        if (exifInterface != null) {
            String dateTimeExifStr = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);

            String exifLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String exifLatitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String exifLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String exifLogitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);


            // Date Time
            if (dateTimeExifStr != null) {
                // EXIF date-times use colons between year, month and day as well as between time
                // parts, which this pattern matches; the device's default time zone is assumed.
                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                try {
                    exifDate = format.parse(dateTimeExifStr);
                } catch (ParseException e) {
                    Log.e(TAG, "Could not parse date from EXIF tag. " + dateTimeExifStr, e);
                }
            }

            // Lat Lng
            if(exifLatitude != null && exifLongitude != null) {

                try {

                    // A missing reference tag makes equals throw, and the catch below leaves the
                    // value at 0.0. A reference other than N gives a negative latitude: for
                    // example, "S" with a converted 33.5 yields -33.5.
                    if (exifLatitudeRef.equals("N")) {
                        lat = GpsUtil.convertToDegree(exifLatitude);
                    } else {
                        lat = 0 - GpsUtil.convertToDegree(exifLatitude);
                    }

                    if (exifLogitudeRef.equals("E")) {
                        lng = GpsUtil.convertToDegree(exifLongitude);
                    } else {
                        lng = 0 - GpsUtil.convertToDegree(exifLongitude);
                    }
                } catch(Exception e) {
                    // A failure part-way through can leave the latitude set while the longitude is
                    // still 0.0.
                    Log.e(TAG, "Could not parse GPS location from EXIF tag. " + dateTimeExifStr, e);
                }
            }

            // Written even when parsing failed, so the photo carries null or 0.0 instead of values
            // left over from elsewhere.
            untaggedPhoto.exifDate = exifDate;
            untaggedPhoto.exifLat = lat;
            untaggedPhoto.exifLng = lng;
        } else {
            Log.w(TAG, "No EXIF data for photo");
        }
    }

    /**
     * Maps a URL's file extension to a MIME type through MimeTypeMap; an unknown or absent
     * extension gives null.
     */
    public String getMimeType(String url) {
        String type = null;
        // getFileExtensionFromUrl looks at the part after the last dot of the last path segment
        // and returns an empty string when there is none.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. When the query
     * returns no cursor, or the column is empty, it falls back to the URI's own path.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // A null cursor means the provider could not be queried, so the URI's path is the only
        // option.
        if (cursor == null) return uri.getPath();
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndexOrThrow(projection[0]);
        String path=cursor.getString(column_index);
        cursor.close();
        // Some providers leave DATA empty, so the URI's path is used instead.
        if (path == null || path.isEmpty()) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Opens the note dialog; its buttons come back through onNotePositiveClick or
     * onNoteNegativeClick on this activity.
     */
    public void takeNote(View view){
        Log.d(TAG, "takeNote");

        // Create an instance of the dialog fragment and show it
        NoteDialogFragment dialog = new NoteDialogFragment();
        // The tag name lets the fragment manager find the dialog again after recreation.
        dialog.show(getSupportFragmentManager(), "NoteDialogFragment");
    }

    /**
     * Returns the last recorded point, or null when there is no walk or no points; callers pass a
     * null point on to the item constructors.
     */
    private Point getLatestPoint() {
        Point latestPoint = null;
        if (mWalkAll != null && mWalkAll.points.size() > 0) {
            latestPoint = mWalkAll.points.get(mWalkAll.points.size() - 1);
        }
        return latestPoint;
    }

    /**
     * Builds a Note from the entered text at the newest point and the current time, and starts
     * tagging before the dialog closes.
     */
    @Override
    public void onNotePositiveClick(DialogFragment dialog, String noteBody, TimelineItem ti) {
        Log.d(TAG, "Got note: "+ noteBody);
        Point latestPoint = getLatestPoint();
        // Needs a loaded walk, because mWalkAll is read without a null check.
        Note note = new Note(mWalkAll.walk.id, latestPoint, new Date(), noteBody);
        PetService.tagPetsIfNeeded(getSupportFragmentManager(), this, mWalkAll.findPetsTaggable(), new ArrayList<>(Arrays.asList(note)));
        // The dialog is dismissed after tagging starts, so tagging does not depend on it staying
        // open.
        dialog.dismiss();
    }

    @Override
    public void onNoteNegativeClick(DialogFragment dialog) {
        Log.d(TAG, "Note cancelled.");
        dialog.dismiss();
    }

    /*** UI ***/

    private void updateLocation(@NonNull Intent intent) {
        // Create a new geo location object based on the Intent extras.
        double lat = intent.getDoubleExtra("lat", 0);
        // Missing extras default to 0. mLastLocation is replaced even then, but the camera moves
        // only when both latitude and longitude are nonzero.
        double lng = intent.getDoubleExtra("lng", 0);
        long time = intent.getLongExtra("time", 0);
        mLastLocation = new Location("");
        mLastLocation.setLatitude(lat);
        mLastLocation.setLongitude(lng);
        mLastLocation.setTime(time);

        // A broadcast with 0 for latitude or longitude counts as no fix, so the map does not move.
        if (lat != 0 && lng != 0) {
            Log.v(TAG, "updateLocation got new point! Calling animateCamera...");
            updateMapView(new LatLng(lat, lng));
        }
    }

    /**
     * Updates the map view with the given LatLng location
     * Changes the map zoom level based on the previous zoom level of the map when the point was received
     * @param newLocation the location to move the camera to
     */
    private void updateMapView(LatLng newLocation) {
        // Before the map loads nothing happens; the camera position comes from setUpMap instead.
        if (mMap != null) {
            float currentZoom = mMap.getCameraPosition().zoom;
            float minZoom = mMap.getMinZoomLevel();
            // A zoom of 3 or less means the map is still at the world view, so it zooms in to
            // level 16; otherwise it pans and keeps the user's zoom. For example, zoom 2 becomes
            // 16 at the new point, and zoom 14 stays 14.
            if (currentZoom <= 3) {
                Log.d(TAG, "At very low zoom level. currentZoom: " + currentZoom + ". minZoom: " + minZoom);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLocation, ZOOM_LEVEL));
            } else {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(newLocation));
            }
        }
    }

    /**
     * Warns when Play services are missing or outdated and shrinks the map view with margins so
     * there is room to show an error. NETWORK_ERROR counts as usable and gets no warning.
     */
    private void checkGooglePlayVersion() {
        // Check that the Play Services APK is available and up-to-date on this device:
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // Only statuses other than SUCCESS and NETWORK_ERROR lead to a toast and the margin
        // change.
        if (resultCode != ConnectionResult.SUCCESS && resultCode != ConnectionResult.NETWORK_ERROR) {
            Log.w(TAG, "Google Play services are not available! Status=" + resultCode);

            if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                Toast.makeText(this, getString(R.string.update_gservices), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.download_gservices), Toast.LENGTH_LONG).show();
            }

            // dp are converted to pixels with rounding: at density 2.0, 50 dp gives (int)(100.5) =
            // 100 px on each side and 200 dp gives 400 px at the top.
            float scale = getResources().getDisplayMetrics().density;
            int leftRightMarginPxs = (int) (50 * scale + 0.5f);
            int topMarginPxs = (int) (200 * scale + 0.5f);

            // The margins go on the map fragment's own view through new RelativeLayout parameters
            // that fill the parent.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(leftRightMarginPxs, topMarginPxs, leftRightMarginPxs, 0);
            fragment.getView().setLayoutParams(layoutParams);
        }
    }

    /**
     * Makes sure an unsaved walk has an end time and then asks WalkHttpService to save it. The end
     * time is the last point's time when points exist, or the current time for a started walk
     * without points. Exceptions are logged and not rethrown.
     */
    private void forceSaveUnfinishedWalk(WalkAll walkAll) {
        try {
            // A walk that already has an end time goes straight to saving.
            if (walkAll.walk.endDateTime == null) {
                Point firstPoint = null;
                Point lastPoint = null;
                if (walkAll.points.size() > 0) {
                    firstPoint = walkAll.points.get(0);
                    lastPoint = walkAll.points.get(walkAll.points.size() - 1);
                }

                Date endDate = null;
                // With points, the end is the OS time of the last point, so the saved duration
                // matches the recorded route instead of the time the prompt was answered.
                if (lastPoint != null && firstPoint != null) {
                    endDate = lastPoint.osDateTime;
                } else {
                    // No points and no start time means there is nothing to date, so nothing is
                    // saved.
                    if (walkAll.walk.startDateTime == null) {
                        Log.e(TAG, "*** Walk has no start time! Aborting.");
                        return;
                    }
                    endDate = new Date();
                }

                mMapActivityViewModel.endWalk(walkAll, endDate);
            }

            // The true argument is passed the same way as in the checklist Done button.
            WalkHttpService.getInstance(getApplication()).trySaveWalk(walkAll, true);
        } catch (Exception e){
            Log.e(TAG, "forceSaveUnfinishedWalk caught an exception for walk id: " + walkAll.walk.id, e);
        }
    }

    /**
     * Opens the walk summary for the given walk id as a string, with "saving" set to true.
     */
    private void goToSummaryActivity(Walk walk) {
        Intent intent = new Intent(this, WalkSummaryActivity.class);

        // The id is passed as a string; the summary screen receives it under "walkId".
        intent.putExtra("walkId", walk.id.toString());
        intent.putExtra("saving", true);

        startActivity(intent);
    }

    /**
     * Builds the checklist dialog for pets still on the walk. With no items for any pet it shows
     * an explanation instead, which differs by user role. Otherwise it lists a header per pet
     * followed by that pet's items, pre-checked from the pet-on-walk record, and taps write
     * through to the view model.
     */
    public void showChecklist(final Context context, final ICallback callback) {
        List<PetOnWalkWithPet> petsOnWalk = mWalkAll.findPetsStillWalking();
        // The generated map is keyed by pet id, and the header loop below looks up each pet's
        // items with pow.pet.petId.
        HashMap<Long, List<String>> checklists = ChecklistService.generateChecklist(this, PetUtil.petsOnWalkToPets(petsOnWalk));
        boolean hasChecklistItems = false;
        // Check if we have any checklist items for any pets on the walk.
        for (List<String> items : checklists.values()) {
            // Null lists and empty lists both count as having no items.
            if (items != null) {
                if (items.size() > 0) {
                    hasChecklistItems = true;
                }
            }
        }
        // With no items, no list dialog opens; the walker role gets a plain OK alert, and others
        // also get a button that opens the checklist page on the web.
        if (!hasChecklistItems) {
            String role = UserDataStore.getUserRoleName(context);
            // Compared case-insensitively, so "role_dog_walker" also selects the walker message.
            if (role != null && role.equalsIgnoreCase("ROLE_DOG_WALKER")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.no_checklist_title);
                alert.setMessage(R.string.no_checklist_walker_text);
                alert.setPositiveButton(R.string.ok, null);
                alert.show();
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.no_checklist_title);
                alert.setMessage(R.string.no_checklist_text);
                alert.setPositiveButton(R.string.ok, null);
                alert.setNeutralButton(R.string.no_checklist_go_to_web, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIUtil.launchJalveRiaWebsiteActivity(MapActivity.this, "/checklist/show");
                    }
                });
                alert.show();
            }
        } else {
            // A flat list of headers and children for the adapter; each child keeps its pet so a
            // tap can be routed back to the right pet on the walk.
            ArrayList<CheckListItem> checks = new ArrayList<>();
            for (PetOnWalkWithPet pow : petsOnWalk) {
                // The pet's header row comes first, so its items appear grouped under it.
                CheckListHeader chListHead = new CheckListHeader(pow.pet);
                checks.add(chListHead);
                for (String item : checklists.get(pow.pet.petId)) {
                    CheckListChild chListChild = new CheckListChild(item, pow.pet);
                    // Items already saved on this pet's walk record start out checked.
                    if (ChecklistService.isItemInList(item, pow.pow.checklist)) {
                        chListChild.setIsChecked(true);
                    }
                    checks.add(chListChild);
                }
            }
            // The list is built with the given context, not necessarily this activity.
            final Dialog dialog = new Dialog(context);
            // The dialog cannot be cancelled, so Done, which also saves the walk, is the way out.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_checklist_items);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button btnDone = dialog.findViewById(R.id.btndialog);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Individual ticks were already stored through the view model; Done
                    // additionally asks WalkHttpService to save the walk, if one is loaded.
                    dialog.dismiss();

                    if (mWalkAll != null) {
                        WalkHttpService.getInstance(getApplication()).trySaveWalk(mWalkAll, true);
                    }
                }
            });

            ListView lv = dialog.findViewById(R.id.listview);
            final CheckListAdapter adapter = new CheckListAdapter(context, checks);
            lv.setAdapter(adapter);
            // A tap toggles the row's checkmark and background and stores the new state. Rows
            // without a checkmark view, such as pet headers, are ignored.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ImageView select_dog_checkmark = view.findViewById(R.id.select_dog_checkmark);
                    if (select_dog_checkmark == null) return;
                    // The new state is the opposite of what is shown: a hidden (INVISIBLE) mark
                    // means the tap checks the item.
                    boolean isChecked = select_dog_checkmark.getVisibility() == View.INVISIBLE;
                    if (isChecked) {
                        select_dog_checkmark.setVisibility(View.VISIBLE);
                        view.setBackgroundColor(context.getResources().getColor(R.color.dl_row_highlight));
                    } else {
                        select_dog_checkmark.setVisibility(View.INVISIBLE);
                        view.setBackgroundColor(context.getResources().getColor(R.color.dl_button_text_white));
                    }

                    // Update DB
                    GilroyRegularTextView itemName = view.findViewById(R.id.cell_item_name);
                    // The item text is read from the tapped row and used as the key for the stored
                    // check.
                    String item = String.valueOf(itemName.getText());

                    // Only child rows reach this point, because header rows returned early, so the
                    // cast to CheckListChild holds here.
                    CheckListItem chkItem = (CheckListItem) adapter.getItem(position);
                    ((CheckListChild) chkItem).setIsChecked(isChecked);
                    long petId = chkItem.getPetId();
                    Log.d(TAG, "Updating checklist item: " + item + ". For pet id: " + petId + ". Setting checked = " + isChecked);

                    // The pet id is used to find the pet's record on the walk; if the pet is no
                    // longer on it, the tick only changes the dialog.
                    Optional<PetOnWalkWithPet> potentialPetOnWalk = mWalkAll.findPetOnWalk(petId);

                    if (potentialPetOnWalk.isPresent()) {
                        PetOnWalkWithPet petOnWalk = potentialPetOnWalk.get();
                        // Persists the tick or untick for this pet on this walk through the view
                        // model.
                        mMapActivityViewModel.checkItemForPetOnWalk(item, petOnWalk, isChecked);
                    } else {
                        Log.e(TAG, "Could check item since we cannot find pet on walk with id " + petId);
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Only fine location counts as permission here; coarse location alone returns false.
     */
    private boolean hasLocationPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called when tagging finishes. The items are saved with the chosen pets against the current
     * walk, and the first item flashes its badge and gets a map pin.
     */
    @Override
    public void onTaggingComplete(ArrayList<Taggable> taggableArray, ArrayList<Pet> taggedPets) {

        Log.d(TAG, "Tagging Complete! "+taggedPets.size()+" tagged : "+ taggedPets);
        // Saving goes through the view model; the pin is drawn right away below.
        mMapActivityViewModel.saveTaggable(taggableArray, mWalkAll, taggedPets);

        // Only the first item gets a badge and pin here, so a multi-file library pick shows a
        // single new pin at this point.
        Taggable taggable = taggableArray.get(0);
        flashBadge(taggable);
        dropPin(taggable);
    }
}
