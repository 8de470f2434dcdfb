/*
 * Sets up process-wide services when the app starts and owns the single Flutter engine that the
 * Dart side talks to. onCreate stores the singleton, starts logging, notification channels and the
 * Koin context, then builds the engine. The engine runs the default Dart entrypoint, is cached
 * under a fixed key, and gets a method channel. Over that channel Dart can ask for the user config
 * as JSON, or ask to start a service: this looks the pet up by id, starts a walk through
 * PetRepository and then opens MapActivity. restartFlutterEngine tears the engine down and builds
 * a new one through the same path.
 */
package com.jalveria.android;

import android.content.Intent;

import androidx.multidex.MultiDexApplication;

import com.jalveria.android.activity.MapActivity;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.interfaces.CameraModuleKt;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.service.UserService;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.NotificationUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.List;

import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;

public class JalveRiaApplication extends MultiDexApplication {
  private static String TAG = "JalveRiaApplication";

  private static JalveRiaApplication sInstance;

  private FlutterEngine flutterEngine;

  private PetRepository petRepository;

  public void onCreate() {
    super.onCreate();
    // Set before anything else so later steps and other callers can reach the application through
    // getInstance, which returns null until onCreate has run.
    JalveRiaApplication.sInstance = this;
    Log.d(TAG, "JalveRiaApplication onCreate");
    Log.initLoggersIfNecessary(getApplicationContext());
    NotificationUtil.createNotificationChannels(getApplicationContext());
    // Starts the global Koin context with the camera module before the Flutter engine is created.
    GlobalContext.start(KoinApplication.create().modules(CameraModuleKt.getCameraModule()));
    initFlutterEngine();
  }

  public static JalveRiaApplication getInstance() {
    return sInstance;
  }

  private void initFlutterEngine() {
    Log.d(TAG, "initFlutterEngine");
    // Keeps at most one engine; restartFlutterEngine depends on tearDownFlutterEngine having set
    // the field back to null so this check lets a new engine be built.
    if (flutterEngine == null) {
      initFlutterEngineWithDate(null);
    }
  }

  private void initFlutterEngineWithDate(String nextDate) {
    Log.d(TAG, "initFlutterEngineWithDate: " + nextDate);
    // A new repository is made with each engine, so after a restart the channel handler below uses
    // the fresh repository through the field.
    petRepository = new PetRepository(this);
    flutterEngine = new FlutterEngine(this);
    flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    FlutterEngineCache.getInstance().put("doggy_logs_flutter_engine", flutterEngine);
    Log.d(TAG, "Flutter engine initialized and cached doggy_logs_flutter_engine: " + flutterEngine.toString());
    Log.d(TAG, "configureFlutterEngine MethodChannel");
    final JalveRiaApplication context = this;
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.jalveria.native/config")
        .setMethodCallHandler(
            (call, result) -> {
              Log.d(TAG, "Got MethodChannel call: " + call.method);
              if (call.method.equals("getJalveRiaConfig")) {
                String configJSON = UserService.generateUserConfigJSON(context);
                Log.d(TAG, "configJSON: " + configJSON);
                result.success(configJSON);
              } else if (call.method.equals("startService")) {
                // These arguments come back null if Dart leaves them out; a null petID still goes
                // into the single-element id list passed to getPetsByIds.
                final Integer appointmentID = call.argument("appointmentID");
                final Integer serviceTypeID = call.argument("serviceTypeID");
                final Integer petID = call.argument("petID");
                final String gpsMode = call.argument("gpsMode");
                Log.d(TAG, "Starting Service: ");
                Log.d(TAG, "appointmentID: " + appointmentID);
                Log.d(TAG, "serviceTypeID: " + serviceTypeID);
                Log.d(TAG, "petID        : " + petID);
                Log.d(TAG, "gpsMode       : " + gpsMode);
                final ICallback startedWalkCb = new ICallback() {
                  @Override
                  public void onSuccess(Object object) {
                    Log.d(TAG, "Started walk for pet, now launching MapActivity. ");
                    Intent intent = new Intent(context, MapActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than an activity, and CLEAR_TASK removes any activities
                    // already in that task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                  }

                  @Override
                  public void onFailure() {
                    Log.e(TAG, "Failed to start walk for pet.");
                  }
                };
                final ICallback getPetsCb = new ICallback() {
                  @Override
                  public void onSuccess(Object object) {
                    Log.d(TAG, "Got pets by id. " + object);
                    List<Pet> pets = (List<Pet>) object;
                    // The walk starts only when exactly one pet comes back; a null, empty or
                    // longer list just logs an error.
                    if (pets != null && pets.size() == 1) {
                      Pet pet = pets.get(0);
                      Log.d(TAG, "Starting the walk with " + pet.name);
                      petRepository.startWalkForPet(pet, serviceTypeID, appointmentID, gpsMode, startedWalkCb);
                    } else {
                      Log.e(TAG, "Could not get pet from object.");
                    }
                  }

                  @Override
                  public void onFailure() {
                    Log.e(TAG, "Failed to get pets by id.");
                  }
                };
                petRepository.getPetsByIds(Collections.singletonList(petID), getPetsCb);
                // Replies before the pet lookup and walk finish, so a failure in either never
                // reaches the Dart caller through this result.
                result.success("Ok");
              } else {
                result.notImplemented();
              }
            }
        );

  }

  public void restartFlutterEngine() {
    // Tearing down first clears the field, so initFlutterEngine's null check lets it build a new
    // engine.
    tearDownFlutterEngine();
    initFlutterEngine();
  }

  public void tearDownFlutterEngine() {
    Log.d(TAG, "tearDownFlutterEngine");
    if (flutterEngine != null) {
      // Removed under the same key used in initFlutterEngineWithDate, so nothing can get the
      // engine from the cache after it is destroyed.
      FlutterEngineCache.getInstance().remove("doggy_logs_flutter_engine");
      if (flutterEngine != null) {
        flutterEngine.destroy();
        flutterEngine = null;
      }
      Log.d(TAG, "Flutter engine torn down.");
    }
  }

  /**
   * Returns null after tearDownFlutterEngine until restartFlutterEngine builds a new engine.
   */
  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}
