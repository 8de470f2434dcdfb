package com.jalveria.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalveria.android.R;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.fragment.NoteDialogFragment;
import com.jalveria.android.fragment.TagPetDialogFragment;
import com.jalveria.android.model.NoteWithPets;
import com.jalveria.android.model.PeeWithPets;
import com.jalveria.android.model.PhotoWithPets;
import com.jalveria.android.model.PooWithPets;
import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.VideoWithPets;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Point;
import com.jalveria.android.model.entity.Video;
import com.jalveria.android.model.timeline.TimelineItem;
import com.jalveria.android.service.PetService;
import com.jalveria.android.service.WalkHttpService;
import com.jalveria.android.util.ButtonHighlighterOnTouchListener;
import com.jalveria.android.util.DateFormatter;
import com.jalveria.android.util.GpsUtil;
import com.jalveria.android.util.HttpUtil;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.PetUtil;
import com.jalveria.android.util.UIUtil;
import com.jalveria.android.viewmodel.WalkSummaryViewModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * Summary screen for one walk or check-in visit, identified by the "walkId" extra. It shows the
 * walk's details, its route and markers on the map and its save status, and it lets the user add
 * notes after the walk.
 */
public class WalkSummaryActivity extends JalveRiaActionBarActivity implements ICallback, OnMapReadyCallback, NoteDialogFragment.NoteDialogListener, TagPetDialogFragment.Callbacks {

	private static String TAG = "WalkSummaryActivity";
	private GoogleMap mMap;
	private WalkAll mWalkAll;
	private TextView walkInformation, walkDate, walkTime, walkDuration, walkDistance, pooIcon, peeIcon, photoIcon, videoIcon, notesIcon;
	private ImageButton notesButton;
	private RelativeLayout savingNotice, noInternet, errorNotice, retrySaveWalkLayout;
	private LinearLayout activitiesLayout, noGPS;
	private TextView txtSavingWalk;
	private BroadcastReceiver saveCompleteBroadcastReceiver;
	public static final String SAVE_COMPLETE_ACTION = "DL_SAVE_COMPLETE_ACTION";
	private boolean mIsSaveWalkReq;
	public final static String KEY_IS_SAVE_WALK_REQ = "KEY_IS_SAVE_WALK_REQ";
	private boolean mIsSaveComplete;
	public final static String KEY_IS_SAVE_COMPLETE = "KEY_IS_SAVE_COMPLETE";
	private WalkSummaryViewModel mWalkSummaryViewModel;
	Menu mMenu;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// propagate theme to this sub activity needed for whole application wide theme change
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		// inflate UI widgets
		setContentView(R.layout.activity_walk_summary);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_activity_walks_map);

		// restore from last known state if activity is killed by Android
		updateValuesFromBundle(savedInstanceState);

		mWalkSummaryViewModel = new ViewModelProvider(this).get(WalkSummaryViewModel.class);

		// In case we're reconstructing this app after losing state due to
		// low memory, restore state from ViewModel if mWalkAll is null.
		if (mWalkAll == null && mWalkSummaryViewModel.getObservedCurrentWalkAll() != null) {
			Log.i(TAG, "Restoring a null CurrentWalkAll.");
			mWalkAll = mWalkSummaryViewModel.getObservedCurrentWalkAll();
		}

		// Get all layout views
		noGPS = findViewById(R.id.no_gps_screen);
		walkDate = findViewById(R.id.walk_date);
		walkInformation = findViewById(R.id.walk_info);
		walkTime = findViewById(R.id.walk_time);
		walkDuration = findViewById(R.id.walk_duration);
		walkDistance = findViewById(R.id.walk_distance);
		notesButton = findViewById(R.id.notes_button);
		savingNotice = findViewById(R.id.saving_walk_message);
		noInternet = findViewById(R.id.no_internet_walk_message);
		errorNotice = findViewById(R.id.error_walk_message);
		txtSavingWalk = findViewById(R.id.saving_walk_text);
		retrySaveWalkLayout = findViewById(R.id.retry_save_walk_layout);
		retrySaveWalkLayout.setOnTouchListener(new ButtonHighlighterOnTouchListener(retrySaveWalkLayout));
		activitiesLayout = findViewById(R.id.activities_layout);
		pooIcon = findViewById(R.id.poo_icon);
		peeIcon = findViewById(R.id.pee_icon);
		photoIcon = findViewById(R.id.photo_icon);
		videoIcon = findViewById(R.id.video_icon);
		notesIcon = findViewById(R.id.notes_icon);
		notesButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(notesButton));

		// Get intent parameters
		Intent intent = getIntent();
		// The launch intent is kept when the activity is recreated, so this sets the flag again
		// even after the bundle has been restored above.
		if (intent.getBooleanExtra("saving", false)) {
			mIsSaveWalkReq = true;
		}

		savingNotice.setVisibility(View.GONE);
		retrySaveWalkLayout.setVisibility(View.INVISIBLE);

		if (intent != null) {

			// "walkId" is required. UUID.fromString throws if it is missing or is not a valid
			// UUID.
			UUID walkGUID = UUID.fromString(intent.getStringExtra("walkId"));
			// The lambda parameter shadows the field. Inside the observer, "mWalkAll" is the
			// freshly observed value, so the field has to be assigned through this.mWalkAll.
			// LiveData can fire more than once, and each time the text, icons and map markers are
			// rebuilt.
			mWalkSummaryViewModel.getWalkAll(walkGUID).observe(this, mWalkAll -> {
				Log.d(TAG, "WalkAll has been observed.");
				// A null emission is ignored, so the screen keeps whatever it last showed until a
				// real walk arrives.
				if (mWalkAll == null) {
					Log.d(TAG, "WalkAll is null.  Doing nothing and waiting until we observe the real thing.");
					return;
				}

				// Keeping it in the ViewModel lets a recreated activity restore mWalkAll before
				// this observer fires again.
				mWalkSummaryViewModel.setObservedCurrentWalkAll(mWalkAll);
				this.mWalkAll = mWalkAll;
				if (mWalkAll.walk.checkInMode) {
					setTitle(getString(R.string.title_activity_walks_map_visit));
					txtSavingWalk.setText(getString(R.string.saving_visit));
				} else {
					setTitle(getString(R.string.title_activity_walks_map));
					txtSavingWalk.setText(getString(R.string.saving_walk));
				}

				// Both flags are restored from the bundle on recreation. A rotation during an
				// unfinished save therefore shows the saving notice again rather than the retry
				// button.
				if (mIsSaveWalkReq && !mIsSaveComplete) {
					// this activity was just launched from MapActivity with "saving" = true
					retrySaveWalkLayout.setVisibility(View.INVISIBLE);

					// A walk that is already synced is not saved twice, even when the launch asked
					// for a save.
					if (mWalkAll.walk.remoteSyncComplete) {
						Log.d(TAG, "onCreate called with 'saving' == true when the walk has already been saved.  Not saving again.");
						mIsSaveComplete = true;
						savingNotice.setVisibility(View.INVISIBLE);
					} else {
						// roll up your sleeves pup, you mean business! Or you have no friggen internet.
						if (HttpUtil.isOnline(this)) {
							savingNotice.setVisibility(View.VISIBLE);
						} else {
							showNoInternetNotice();
							// Going offline counts as complete, so later emissions take the branch
							// below and show the retry button instead of the saving notice.
							mIsSaveComplete = true;
							// An ended walk may never be emitted again, so its retry shows now.
							if (mWalkAll.walk.isEnded()) retrySaveWalkLayout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					savingNotice.setVisibility(View.INVISIBLE);
					// Retry is offered only for a walk that has ended and has not synced yet. A
					// walk still in progress (endDateTime null) never shows it.
					if (mWalkAll.walk.remoteSyncComplete || mWalkAll.walk.endDateTime == null) {
						// the walk is already saved or has not ended yet
						retrySaveWalkLayout.setVisibility(View.INVISIBLE);
					} else {
						retrySaveWalkLayout.setVisibility(View.VISIBLE);
					}
				}
				// display info about this walk on screen
				walkDate.setText(DateFormatter.getDateStrOrToday(this, mWalkAll.walk.startDateTime));
				walkInformation.setText(getWalkInformationString());
				walkTime.setText(DateFormatter.getTimeStr(mWalkAll.walk.startDateTime, UserDataStore.getUse24hClock(this)));
				walkDuration.setText(DateFormatter.formatDuration(this, mWalkAll.walk.startDateTime, mWalkAll.walk.endDateTime));

				// set up activity icons and counts
				setUpActivitiesLayout();

				// display total walk distance on screen calculated from GPS points
				walkDistance.setText(GpsUtil.formatDistanceStr(UserDataStore.getDistanceUnit(getApplicationContext()), mWalkAll.points));

				// load the Google Map
				setUpMapIfNeeded();

				// show activities and walk route on the map
				markUpMap();
			});
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_walk_summary, menu);
		mMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.walk_summary_go_to_web) {
			if (mWalkAll != null) {
				UIUtil.launchJalveRiaWebsiteActivity(this, "/walk/show/" + mWalkAll.walk.remoteId);
			} else {
				Log.e(TAG, "Couldn't go to web.  mWalkAll is null.");
			}
		}

		return super.onOptionsItemSelected(item);
	}

	private String getWalkInformationString() {
		String dogNames = PetUtil.getPetsOnWalkStr(mWalkAll, null);
		int numPets = mWalkAll.petsOnWalk.size();
		// Counts of 0 and 1 both use the singular word, for example "1 <pet>: Rex". With 3 pets it
		// reads "3 <dogs>: " followed by the names.
		return String.format("%d %s: %s",
				numPets, numPets > 1 ? getResources().getString(R.string.dogs) : getResources().getString(R.string.pet), dogNames);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		setUpLocalBroadcastReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(saveCompleteBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Restores the activity to the state it was in before it was destroyed by Android.
	 *
	 * @param savedInstanceState Bundled saved by Android.
	 */
	private void updateValuesFromBundle(Bundle savedInstanceState) {
		// A flag is only overwritten when its key is present, so a bundle without it keeps the
		// field's current value.
		if (savedInstanceState != null) {
			Log.d(TAG, "updateValuesFromBundle: restoring WalkSummaryActivity from savedInstanceState.");
			// Update the value of save under certain conditions.
			if (savedInstanceState.keySet().contains(KEY_IS_SAVE_WALK_REQ)) {
				mIsSaveWalkReq = savedInstanceState.getBoolean(KEY_IS_SAVE_WALK_REQ, false);
			}
			if (savedInstanceState.keySet().contains(KEY_IS_SAVE_COMPLETE)) {
				mIsSaveComplete = savedInstanceState.getBoolean(KEY_IS_SAVE_COMPLETE, true);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		Log.w(TAG, "onSaveInstanceState.");

		// Save the user's current status.
		savedInstanceState.putBoolean(KEY_IS_SAVE_WALK_REQ, mIsSaveWalkReq);
		savedInstanceState.putBoolean(KEY_IS_SAVE_COMPLETE, mIsSaveComplete);

		super.onSaveInstanceState(savedInstanceState);
	}

	private void setUpLocalBroadcastReceiver() {
		// One receiver for the screen's whole life, registered at its first resume and released in
		// onDestroy.
		if (saveCompleteBroadcastReceiver != null) {
			return;
		}
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		IntentFilter broadcastFilter = new IntentFilter(SAVE_COMPLETE_ACTION);
		saveCompleteBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Extract data included in the Intent
				Log.d(TAG, "Received save complete broadcast message.");

				// The receiver handles both outcomes. Completion is recorded before success is
				// checked, so a failed save also counts as finished and the saving notice does not
				// return on the next observation.
				savingNotice.setVisibility(View.GONE);
				mIsSaveComplete = true;

				// A broadcast without the "success" extra is treated as a failure.
				boolean isSuccess = intent.getBooleanExtra("success", false);
				if (!isSuccess) {
					showErrorNotice();
				}

			}
		};
		broadcastManager.registerReceiver(saveCompleteBroadcastReceiver, broadcastFilter);
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.walks_map);
			fragment.getMapAsync(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.google.android.gms.maps.OnMapReadyCallback#onMapReady(com.google.android.gms.maps.GoogleMap)
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		Log.d(TAG, "onMapReady called.");
		mMap = googleMap;
		// The map and the walk arrive independently. markUpMap runs both here and in the observer,
		// so whichever arrives second draws the markers.
		if (mMap != null && mWalkAll != null) {
			markUpMap();
		}
	}

	/**
	 * Add markers to the map for a walk in a performant, smooth & visually logical order.
	 */
	private void markUpMap() {
		// Does nothing until both the map and the walk are present.
		if (mMap == null || mWalkAll == null) {
			return;
		}
		// Each call draws the whole walk afresh, so what an earlier call drew is removed first.
		mMap.clear();

		// Without GPS points, nothing is drawn at all, not even notes, media, pee or poo markers.
		// The no-GPS screen is shown instead.
		if (mWalkAll.walk != null && mWalkAll.points != null && mWalkAll.points.size() > 0) {
			noGPS.setVisibility(View.GONE);
		} else {
			noGPS.setVisibility(View.VISIBLE);
			return;
		}

		// custom info window showing the marker's title and snippet
		GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoContents(Marker marker) {
				LinearLayout info = new LinearLayout(WalkSummaryActivity.this);
				info.setOrientation(LinearLayout.VERTICAL);
				if (marker.getTitle() != null) {
					TextView title = new TextView(WalkSummaryActivity.this);
					title.setTextColor(Color.BLACK);
					title.setGravity(Gravity.CENTER);
					title.setTypeface(null, Typeface.BOLD);
					title.setText(marker.getTitle());
					info.addView(title);
				}
				if (marker.getSnippet() != null) {
					TextView snippet = new TextView(WalkSummaryActivity.this);
					snippet.setTextColor(Color.GRAY);
					snippet.setText(marker.getSnippet());
					info.addView(snippet);
				}
				return info;
			}

			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default info window frame and uses getInfoContents for
				// its body.
				return null;
			}
		};
		mMap.setInfoWindowAdapter(infoWindowAdapter);

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		int zoomPadding = 5;
		// After the loop this holds the last route point. A non-null value means the bounds
		// builder has at least one point, which build() requires.
		LatLng latLng = null;
		if (mWalkAll.points != null && mWalkAll.points.size() > 0) {
			// draw the line
			ArrayList<LatLng> points = new ArrayList<>();
			PolylineOptions polyOptions = new PolylineOptions()
					.width(15)
					.color(getResources().getColor(R.color.dl_coral_light));
			for (int i = 0; i < mWalkAll.points.size(); i++) {
				latLng = new LatLng(mWalkAll.points.get(i).lat, mWalkAll.points.get(i).lng);
				points.add(latLng);
				builder.include(latLng);
			}
			polyOptions.addAll(points);
			mMap.addPolyline(polyOptions);

			// draw start marker
			LatLng startPointLatLng = new LatLng(mWalkAll.points.get(0).lat, mWalkAll.points.get(0).lng);
			MarkerOptions startMarker = new MarkerOptions().position(startPointLatLng).title("Start");
			if (mWalkAll.walk.checkInMode) {
				startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_check_in));
			} else {
				startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_start));
			}
			mMap.addMarker(startMarker);
		}

		// A check-in visit shows only the route and a start marker with the check-in pin. Notes,
		// media, pee, poo and the end marker are drawn for walks only.
		if (!mWalkAll.walk.checkInMode) {

			// mark notes on the map
			if (mWalkAll.notes != null && mWalkAll.notes.size() > 0) {
				for (int i = 0; i < mWalkAll.notes.size(); i++) {
					Note note = mWalkAll.notes.get(i).note;
					// Deleted items stay in the lists but are never drawn. setUpActivitiesLayout
					// skips them the same way when counting.
					if (note.deleted) {
						continue;
					}
					LatLng notePointLatLng = new LatLng(note.lat, note.lng);
					MarkerOptions noteMarker = new MarkerOptions().position(notePointLatLng);

					String noteTimeStr = DateFormatter.getTimeStr(note.dateTime, UserDataStore.getUse24hClock(this));
					noteMarker.title(noteTimeStr);
					noteMarker.snippet(note.body);
					noteMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_note));
					mMap.addMarker(noteMarker);
				}
			}

			// mark photos on the map
			if (mWalkAll.photos != null && mWalkAll.photos.size() > 0) {
				for (int i = 0; i < mWalkAll.photos.size(); i++) {
					Photo photo = mWalkAll.photos.get(i).photo;
					if (photo.deleted) {
						continue;
					}
					String photoDateTimeStr = DateFormatter.getTimeStr(photo.dateTime, UserDataStore.getUse24hClock(this));
					MarkerOptions photoMarker = new MarkerOptions().position(new LatLng(photo.lat, photo.lng)).title(photoDateTimeStr);
					photoMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_photo));
					mMap.addMarker(photoMarker);
				}
			}

			// mark videos on the map
			if (mWalkAll.videos != null && mWalkAll.videos.size() > 0) {
				for (int i = 0; i < mWalkAll.videos.size(); i++) {
					Video video = mWalkAll.videos.get(i).video;
					if (video.deleted) {
						continue;
					}
					String videoDateTimeStr = DateFormatter.getTimeStr(video.dateTime, UserDataStore.getUse24hClock(this));
					MarkerOptions videoMarker = new MarkerOptions().position(new LatLng(video.lat, video.lng)).title(videoDateTimeStr);
					videoMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_video));
					mMap.addMarker(videoMarker);
				}
			}

			// mark pees on the map
			for (PeeWithPets pee : mWalkAll.pees) {
				if (pee.pee.deleted) {
					continue;
				}
				String peeDateTimeStr = DateFormatter.getTimeStr(pee.pee.dateTime, UserDataStore.getUse24hClock(this));
				MarkerOptions peeMarker = new MarkerOptions().position(new LatLng(pee.pee.lat, pee.pee.lng)).title(peeDateTimeStr);
				peeMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_pee));
				mMap.addMarker(peeMarker);
			}

			// mark poos on the map
			for (PooWithPets poo : mWalkAll.poos) {
				if (poo.poo.deleted) {
					continue;
				}
				String pooDateTimeStr = DateFormatter.getTimeStr(poo.poo.dateTime, UserDataStore.getUse24hClock(this));
				MarkerOptions pooMarker = new MarkerOptions().position(new LatLng(poo.poo.lat, poo.poo.lng)).title(pooDateTimeStr);
				pooMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_poo));
				mMap.addMarker(pooMarker);
			}

			// draw end marker
			if (mWalkAll.points != null && mWalkAll.points.size() > 0) {
				MarkerOptions endMarker = new MarkerOptions().position(new LatLng(mWalkAll.points.get(mWalkAll.points.size() - 1).lat, mWalkAll.points.get(mWalkAll.points.size() - 1).lng)).title("End");
				endMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_stop));
				mMap.addMarker(endMarker);
			}
		}

		if (latLng != null) {
			// center the map
			LatLngBounds bounds = builder.build();
			// Explicit 600 x 600 px dimensions with 5 px padding let the camera move even if the
			// map view has not been laid out yet. The two-argument form would throw in that case.
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 600, 600, zoomPadding));
		}
	}

	/**
	 * Displays the user activity counts such as # of pee, poos etc in a well
	 * aligned LinearLayout.
	 */
	private void setUpActivitiesLayout() {
		if (mWalkAll == null) {
			return;
		}

		int poos = 0;
		// These loops iterate all five lists directly, so none of them may be null here.
		for (PooWithPets poo : mWalkAll.poos) {
			if (!poo.poo.deleted) {
				poos++;
			}
		}
		int pees = 0;
		for (PeeWithPets pee : mWalkAll.pees) {
			if (!pee.pee.deleted) {
				pees++;
			}
		}
		int photos = 0;
		for (PhotoWithPets photo : mWalkAll.photos) {
			if (!photo.photo.deleted) {
				photos++;
			}
		}
		int videos = 0;
		for (VideoWithPets video : mWalkAll.videos) {
			if (!video.video.deleted) {
				videos++;
			}
		}
		int notes = 0;
		for (NoteWithPets note : mWalkAll.notes) {
			if (!note.note.deleted) {
				notes++;
			}
		}

		// show activity icons if the user did that activity at least once
		if (poos == 0 && pees == 0 && photos == 0 && notes == 0 && videos == 0) {
			activitiesLayout.setVisibility(View.GONE);

		} else {
			// Shown again each time, since an earlier walk emission may have hidden them.
			activitiesLayout.setVisibility(View.VISIBLE);

			if (poos == 0) {
				pooIcon.setVisibility(View.GONE);
			} else {
				pooIcon.setVisibility(View.VISIBLE);
				pooIcon.setText(getString(R.string.activity_count, poos));
			}

			if (pees == 0) {
				peeIcon.setVisibility(View.GONE);
			} else {
				peeIcon.setVisibility(View.VISIBLE);
				peeIcon.setText(getString(R.string.activity_count, pees));
			}

			if (photos == 0) {
				photoIcon.setVisibility(View.GONE);
			} else {
				photoIcon.setVisibility(View.VISIBLE);
				photoIcon.setText(getString(R.string.activity_count, photos));
			}

			if (videos == 0) {
				videoIcon.setVisibility(View.GONE);
			} else {
				videoIcon.setVisibility(View.VISIBLE);
				videoIcon.setText(getString(R.string.activity_count, videos));
			}

			if (notes == 0) {
				notesIcon.setVisibility(View.GONE);
			} else {
				notesIcon.setVisibility(View.VISIBLE);
				notesIcon.setText(getString(R.string.activity_count, notes));
			}
		}
	}

	/**
	 * Display the "There was an error" UI
	 */
	private void showErrorNotice() {
		// The error notice appears only while the walk is still unsynced, and it hides itself
		// after 5000 ms.
		if (mWalkAll != null && !mWalkAll.walk.remoteSyncComplete) {
			errorNotice.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					errorNotice.setVisibility(View.GONE);
				}
			}, 5000L);
		}
	}

	private void showNoInternetNotice() {
		noInternet.setVisibility(View.VISIBLE);
	}

	/**
	 * Called when a save has completed successfully.
	 */
	@Override
	public void onSuccess(Object param) {
		// A null result is ignored, so the saving notice stays as it is.
		if (param == null) {
			return;
		}
		savingNotice.setVisibility(View.GONE);
		mIsSaveComplete = true;
	}

	/**
	 * User tapped the 'take note' button.
	 *
	 * @param view Current view
	 */
	public void takeNote(View view) {
		if (!WalkHttpService.isOnline(this)) {
			Toast.makeText(this, getString(R.string.send_note), Toast.LENGTH_LONG).show();
			return;
		}
		NoteDialogFragment noteDialogFragment = new NoteDialogFragment();
		noteDialogFragment.show(getSupportFragmentManager(), "NoteDialogFragment");
	}

	// record what the user typed as a note with the location they recorded it
	@Override
	public void onNotePositiveClick(DialogFragment dialog, String note, TimelineItem ti) {
		Log.d(TAG, "Got after walk note: " + note);

		// pt is null when the walk has no GPS points, and it is passed to the Note constructor as
		// is.
		Point pt = getLatestPointOrEmpty();
		Note myNote = new Note(mWalkAll.walk.id, pt, new Date(), note);

		// The note is not saved here. It goes through pet tagging first and is saved in
		// onTaggingComplete.
		PetService.tagPetsIfNeeded(getSupportFragmentManager(), this, mWalkAll.findPetsTaggable(),
				new ArrayList<>(Arrays.asList(myNote)));

		dialog.dismiss();
	}

	// User touches the negative button
	@Override
	public void onNoteNegativeClick(DialogFragment dialog) {
		Log.d(TAG, "Note cancelled.");
		dialog.dismiss();
	}

	public void retrySaveWalk(View view) {
		Log.d(TAG, "Retry save walk tapped.");
		if (HttpUtil.isOnline(this)) {
			// These flags make the observer and the save-complete receiver treat this as an active
			// save. mIsSaveComplete stays false until the broadcast or onSuccess arrives.
			mIsSaveWalkReq = true;
			mWalkSummaryViewModel.retrySaveWalk(mWalkAll);
			mIsSaveComplete = false;
			retrySaveWalkLayout.setVisibility(View.INVISIBLE);
			savingNotice.setVisibility(View.VISIBLE);
		} else {
			// Offline, the retry button is replaced by the no-internet notice, and no save is
			// attempted.
			retrySaveWalkLayout.setVisibility(View.INVISIBLE);
			showNoInternetNotice();
		}
	}

	/**
	 * Get the most recent location of the walk.
	 *
	 * @return the most recent Point, or null if the walk has no points.
	 */
	Point getLatestPointOrEmpty() {
		// grab the latest GPS location we have on hand
		if (mWalkAll.points.size() > 0) {
			return mWalkAll.points.get(mWalkAll.points.size() - 1);
		}
		return null;
	}

	/**
	 * Launch the TimeLineActivity from this point.
	 * Android XML onClick handler.
	 *
	 * @param view Current view.
	 */
	public void goToTimeline(View view) {
		Intent timeIntent = new Intent(this, TimelineActivity.class);
		// The timeline reads the walk's local id, not its remote id.
		timeIntent.putExtra("walkGUID", mWalkAll.walk.id.toString());
		startActivity(timeIntent);
	}

	@Override
	public void onTaggingComplete(ArrayList<Taggable> objectsToBeTagged, ArrayList<Pet> pets) {
		Log.d(TAG, "Tagging after-walk note complete! Tagged " + pets.size() + " pets:");
		for (Pet pet : pets) {
			Log.d(TAG, pet.name);
		}
		// The ViewModel saves the tagged items together with the chosen pets.
		mWalkSummaryViewModel.saveTaggable(objectsToBeTagged, mWalkAll, pets);
	}

	@Override
	public Intent getSupportParentActivityIntent() {
		// Up navigation follows the original launch. A launch that was saving a walk goes back to
		// MapActivity, and any other launch goes to RecentWalksActivity.
		if (getIntent().getBooleanExtra("saving", false)) {
			// use our default back destination of MapActivity if the above condition is met
			return new Intent(this, MapActivity.class);
		}
		// user wants to go back to RecentWalksActivity to see the massive list of their walks
		return new Intent(this, RecentWalksActivity.class);
	}

	@Override
	public void onFailure() {
		// An offline failure shows the no-internet notice. Any other failure shows the timed error
		// notice.
		if (!HttpUtil.isOnline(this)) {
			showNoInternetNotice();
		} else {
			showErrorNotice();
		}
		mWalkSummaryViewModel.mIsSaving = false;
		Log.e(TAG, "Failed to save walk or photo.");
		savingNotice.setVisibility(View.GONE);
	}

}
