package com.jalveria.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalveria.android.R;
import com.jalveria.android.async.NewDogAsyncTask;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.service.ImageService;
import com.jalveria.android.util.ButtonHighlighterOnTouchListener;
import com.jalveria.android.util.HttpUtil;
import com.jalveria.android.util.Log;
import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.model.Image;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Form for adding a dog with owner details and an optional photo. NewDogAsyncTask submits it and
 * reports back through ICallback. imageBitmap stays null until a photo loads, and null is what
 * saveDog sends without one.
 */
public class NewDogActivity extends JalveRiaActionBarActivity implements ICallback {

    private static final String TAG = NewDogActivity.class.getSimpleName();

    // The dogs name.
    private EditText dogName;

    // The dog owners first name.
    private EditText ownerfirstName;

    // The dog owners last name.
    private EditText ownerlastName;

    // The dog owners email.
    private EditText owneremail;

    // Whether validation found an error.
    private Boolean error;

    // The dog name validation message.
    private TextView dogNameError;

    // The owner first name validation message.
    private TextView ownerfirstNameError;

    // The owner last name validation message.
    private TextView ownerlastNameError;

    // The owner email validation message.
    private TextView owneremailError;

    // The invalid owner email message.
    private TextView ownerEmailInvalid;

    // The validation error if the user is offline.
    private TextView internetError;

    // The save button layout(for setting enabled/disabled)
    private RelativeLayout saveDogButton;

    // The dog image.
    private CircleImageView newDogImage;

    // The validation error if the add dog is unsuccessful.
    private TextView addDogError;

    // The progress bar for saving the dog.
    private ProgressBar progressBar;

    // The path to the photo taken by the camera.
    private String mLatestPhotoPath = null;

    // The bitmap image to save.
    private Bitmap imageBitmap = null;

    // Key to save the photo path in case we need to restore.
    static final String LATEST_PHOTO_PATH_KEY = "LATEST_PHOTO_PATH_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView to apply to the inflated
        // layout.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dog);

        // Set the app title.
        getSupportActionBar().setTitle(R.string.title_activity_new_dog);

        // Restore any running state.
        updateValuesFromBundle(savedInstanceState);

        // EditText Fields
        dogName = findViewById(R.id.dogName_editText);
        ownerfirstName = findViewById(R.id.ownerFirst_editText);
        ownerlastName = findViewById(R.id.ownerLast_editText);
        owneremail = findViewById(R.id.ownerEmail_editText);

        // TextViews
        dogNameError = findViewById(R.id.dogs_name_error);
        ownerfirstNameError = findViewById(R.id.owner_firstname_error);
        ownerlastNameError = findViewById(R.id.owner_lastname_error);
        owneremailError = findViewById(R.id.owner_email_error);
        ownerEmailInvalid = findViewById(R.id.owner_email_invalid);
        internetError = findViewById(R.id.connection_error);
        addDogError = findViewById(R.id.addDogError);
        progressBar = findViewById(R.id.newDog_progressBar);

        // Image
        newDogImage = findViewById(R.id.new_dog_image);

        // Buttons
        saveDogButton = findViewById(R.id.save_dog_button);

        saveDogButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(saveDogButton));
        newDogImage.setOnTouchListener(new ButtonHighlighterOnTouchListener(newDogImage));

    }

     /**
      * Each choice dismisses the dialog first, so it does not stay over a permission prompt or the
      * launched camera or picker.
      */
     public void cameraOptions(View v) {

        final Dialog photoDialog = new Dialog(this);

        photoDialog.setContentView(R.layout.add_photo_dialog);

         Button takePhotoButton = photoDialog.findViewById(R.id.take_photo_button);
         takePhotoButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 photoDialog.dismiss();

                 // Check if camera permission has been granted. If its not granted, ask for permission.
                 if (ContextCompat.checkSelfPermission(NewDogActivity.this,
                         Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                     // On grant, requestCameraPermissionLauncher launches the camera itself.
                     // Returning here avoids launching before permission exists.
                     requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                     return;
                 }

                 launchCamera();
             }
         });

        Button chooseExistingButton = photoDialog.findViewById(R.id.choose_existing_button);
        chooseExistingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();

                // Below Android 10 the storage permissions are needed to read the photo library.
                // If the permission has not been granted, ask for it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Both read and write must be held. If either is missing, both are requested
                    // together.
                    if ((ContextCompat.checkSelfPermission(NewDogActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(NewDogActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestLibraryPermissionLauncher.launch(permissions);
                        return;
                    }

                    // Launch the photo picker and let the user choose a set of images.
                    launchPhotoLibrary();
                } else {
                    // Launch the photo picker and let the user choose a set of images.
                    launchPhotoLibrary();
                }
            }
        });

        Button chooseExistingVideo = photoDialog.findViewById(R.id.record_video_button);
        // Disabled and hidden, so video is never offered from this dialog.
        chooseExistingVideo.setEnabled(false);
        chooseExistingVideo.setVisibility(View.GONE);

        Button cancelButton = photoDialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });

        photoDialog.show();
    }


    // Registers a photo picker activity launcher in single-select mode.
    ActivityResultLauncher<Intent> libraryActivityResultLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            // These launchers are registered in field initializers so registration happens before
            // the activity is started, as registerForActivityResult requires.
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.d(TAG, "libraryActivityResultLauncher onActivityResult");
                // Callback is invoked after the user selects a media item or closes the
                // photo picker.
                if (result.getResultCode() == RESULT_OK) {
                    try {
                        // There should be only a single selected image.
                        ArrayList<Image> images = new ArrayList<>();
                        // With the picker limited to one image, only index 0 is read. Missing
                        // data, a missing extra or an empty list throws, and the catch below only
                        // logs it.
                        images.addAll(result.getData().getParcelableArrayListExtra("selectedImages"));
                        Image image = images.get(0);
                        Log.d(TAG, "Image received from library. File: " + image.getUri());
                        // createMugshotBitmap takes a file path, so the picker's URI is resolved
                        // to one first.
                        String filePath = ImageService.getRealPathFromURI(NewDogActivity.this, image.getUri());
                        imageBitmap = ImageService.createMugshotBitmap(filePath);
                        // A null bitmap means decoding failed. imageBitmap is then null, so a
                        // later save sends no photo.
                        if (imageBitmap != null) {
                            newDogImage.setImageBitmap(imageBitmap);
                        } else {
                            Toast.makeText(NewDogActivity.this, getString(R.string.cdnt_load_photo), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Failures are only logged. Unlike a null bitmap, this path shows the user
                        // no toast.
                        Log.e(TAG, "Caught exception loading existing image.", e);
                    }
                } else if (result.getResultCode() == RESULT_CANCELED) {
                    // The user aborted or something else happened.
                    Log.d(TAG, "Library activity canceled. resultCode=" + result.getResultCode());
                } else {
                    Log.w(TAG, "Got an unknown result from activity. resultCode=" + result.getResultCode());
                }
            }
        });

    // Registers a camera activity launcher to take a photo with the camera.
    ActivityResultLauncher<Uri> cameraActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    Log.d(TAG, "photoActivityResultLauncher onActivityResult.  Got photo from camera.");
                    // True means the camera wrote to the URI given at launch. mLatestPhotoPath
                    // still holds that file even if the activity was recreated, because it is
                    // saved and restored through the bundle.
                    if (result) {
                        Log.d(TAG, "Took a photo with the camera: " + mLatestPhotoPath);
                        try {
                            imageBitmap = ImageService.createMugshotBitmap(mLatestPhotoPath);
                            if (imageBitmap != null) {
                                newDogImage.setImageBitmap(imageBitmap);
                            } else {
                                Toast.makeText(NewDogActivity.this, getString(R.string.cdnt_load_photo), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Caught exception loading existing image.", e);
                        }
                    } else {
                        Log.w(TAG, "photoActivityResultLauncher got result = " + result);
                    }
                }
            });

    // Contract for getting camera permission results.
    private ActivityResultLauncher<String> requestCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    launchCamera();
                } else {
                    Log.w(TAG, "Permission denied for camera");
                }
            });

    // Contract for getting library permission results.
    private ActivityResultLauncher<String[]> requestLibraryPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                Log.d(TAG, "Library permissions result recieved.");
                boolean allGranted = true;
                for (Map.Entry<String,Boolean> entry : result.entrySet()) {
                    if (!entry.getValue()) {
                        allGranted = false;
                    }
                    if (!allGranted) {
                        Log.w(TAG, "Permission denied for " + entry.getKey());
                    }
                }

                // The library is opened only if every requested permission was granted.
                if (allGranted) {
                    launchPhotoLibrary();
                } else {
                    // Explain to the user that the feature is unavailable because the
                    // permission was denied.
                    Toast.makeText(this, R.string.library_permission, Toast.LENGTH_LONG).show();
                }
            });

    public void launchPhotoLibrary() {
        ImagePickerConfig config = new ImagePickerConfig();
        // Single selection with nothing preselected, matching the index-0 read in the result
        // callback.
        config.setLimit(1);
        config.setSelectedImages(new ArrayList<>());
        Intent intent = new Intent(NewDogActivity.this, ImagePickerActivity.class);
        intent.putExtra(ImagePickerConfig.class.getSimpleName(), config);
        libraryActivityResultLauncher.launch(intent);
    }

    public void launchCamera() {
        // Launches the camera to take a photo into a new image file.

        // Prepare an Intent to launch the camera
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Create a file for the photo and remember its path for decoding the bitmap later.
        File photoFile = null;
        try {
            photoFile = ImageService.createImageFile(NewDogActivity.this);
            // The path is stored before launching so the result callback knows which file to
            // decode.
            mLatestPhotoPath = photoFile.getAbsolutePath();
        } catch (Exception ex) {
            Log.e(TAG, "Caught exception creating photo path.", ex);
        }

        // Grant the camera apps access to the photo Uri so they can save the photo there.
        if (photoFile != null) {
            // The authority string must match the FileProvider declared for this app, or
            // getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(NewDogActivity.this,
                    "com.jalveria.fileprovider", photoFile);
           // Any of these apps may handle the capture, so each one is granted read and write on
           // the photo URI.
           List<ResolveInfo> resInfoList = getBaseContext().getPackageManager().queryIntentActivities(
                    cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getBaseContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // TakePicture writes the full image to photoURI. The callback receives only a success
            // flag.
            cameraActivityResultLauncher.launch(photoURI);
        } else {
            Log.e(TAG, "Got a null photoFile!");
            Toast.makeText(NewDogActivity.this, getString(R.string.error_photo_load), Toast.LENGTH_LONG).show();
        }
    }

    public void saveDog(View v) {
        // Reset on every attempt. No check returns early, so every missing field shows its error
        // at once.
        error = false;
        // First off we will clear any previous errors from the previous attempt.
        clearErrors();

        // Now we check all of the fields to make sure they have values.
        if (dogName.getText().toString().equals("")) {
            dogNameError.setVisibility(View.VISIBLE);
            error = true;
        }

        if (ownerfirstName.getText().toString().equals("")) {
            ownerfirstNameError.setVisibility(View.VISIBLE);
            error = true;
        }

        if (ownerlastName.getText().toString().equals("")) {
            ownerlastNameError.setVisibility(View.VISIBLE);
            error = true;
        }

        if (owneremail.getText().toString().equals("")) {
            owneremailError.setVisibility(View.VISIBLE);
            error = true;
        } else if (!isEmailValid(owneremail.getText().toString())) {
            ownerEmailInvalid.setVisibility(View.VISIBLE);
            error = true;
        }

        if (!error) {
            // All the required fields have values so we continue with the process.

            // Check if online and display error message if offline
            if (!HttpUtil.isOnline(this)) {
                internetError.setVisibility(View.VISIBLE);
                return;
            }

            // display progress bar and disable the save button (to prevent double posting)
            progressBar.setVisibility(View.VISIBLE);
            // Re-enabled in both onSuccess and onFailure, so the button stays off only while a
            // save is in flight.
            saveDogButton.setEnabled(false);

            // Save the new dog.
            NewDogAsyncTask newDogAsyncTask = new NewDogAsyncTask(dogName.getText().toString(), ownerfirstName.getText().toString(),
                    ownerlastName.getText().toString(), owneremail.getText().toString(), imageBitmap, getBaseContext(), this);
            newDogAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void clearErrors() {
        addDogError.setVisibility(View.GONE);
        ownerEmailInvalid.setVisibility(View.GONE);
        internetError.setVisibility(View.GONE);
        dogNameError.setVisibility(View.GONE);
        ownerfirstNameError.setVisibility(View.GONE);
        ownerlastNameError.setVisibility(View.GONE);
        owneremailError.setVisibility(View.GONE);

    }

    boolean isEmailValid(CharSequence email) {
        // matches() requires the whole string to fit the pattern, not just a substring.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onSuccess(Object result) {
        // re-enable the save button
        saveDogButton.setEnabled(true);
        // hide the progress bar
        progressBar.setVisibility(View.GONE);

        // Show an alert letting them know their new dog was added.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Not cancelable, so the only way out is OK, which leaves the screen through
        // onBackPressed.
        dialog.setCancelable(false);
        dialog.setTitle(R.string.added_dog_success_title);
        dialog.setMessage(R.string.added_dog_success_alert);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    @Override
    public void onFailure() {
        // re-enable the save button
        saveDogButton.setEnabled(true);
        // hide the progress bar
        progressBar.setVisibility(View.GONE);
        System.out.println("Failure");
        addDogError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState.");
        // Saved only once launchCamera has created a photo file. Otherwise the key is absent.
        if (mLatestPhotoPath != null) {
            outState.putString(LATEST_PHOTO_PATH_KEY, mLatestPhotoPath);
        }
        super.onSaveInstanceState(outState);
    }

    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // Update the value of mLatestPhotoPath from the Bundle, if it is present.
        if (savedInstanceState != null) {
            Log.d(TAG, "updateValuesFromBundle restoring MapActivity from savedInstanceState.");
            // If the key is absent, mLatestPhotoPath stays null.
            if (savedInstanceState.keySet().contains(LATEST_PHOTO_PATH_KEY)) {
                mLatestPhotoPath = savedInstanceState.getString(LATEST_PHOTO_PATH_KEY);
            }
        }
    }
}
