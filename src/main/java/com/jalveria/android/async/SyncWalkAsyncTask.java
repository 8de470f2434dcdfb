/*
 * Builds the save request for one walk and then settles the local rows. body() reads the walk and
 * keeps its unsaved points, events and media in fields; onAnswer() marks exactly those lists
 * saved, so body() has to run before onAnswer(). onError() records a connection failure for I/O
 * errors. onPostExecute() unregisters the task from WalkHttpService and broadcasts the outcome.
 * The static helpers turn dates and tagged rows into the JSON shapes the request uses.
 */
package com.jalveria.android.async;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.annimon.stream.Stream;
import com.jalveria.android.activity.WalkSummaryActivity;
import com.jalveria.android.model.NoteWithPets;
import com.jalveria.android.model.PeeWithPets;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.PhotoWithPets;
import com.jalveria.android.model.PooWithPets;
import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.VideoWithPets;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.Point;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.repository.PhotoRepository;
import com.jalveria.android.repository.WalkRepository;
import com.jalveria.android.service.WalkHttpService;
import com.jalveria.android.util.DateFormatter;
import com.jalveria.android.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Saves a walk on the server: the walk, its pets with their checklists, and whatever is not saved
 * yet (points, pees, poos, notes, photos and videos, each with its pets). The walk is read from the
 * database when the task runs. A walk that already has a remote id sends it, so the server updates
 * that walk. Afterwards what was sent is marked saved, and SAVE_COMPLETE_ACTION tells how it went.
 */
public class SyncWalkAsyncTask extends ApiAsyncTask {

    private final UUID mWalkId;
    private final WalkRepository mWalkRepository;
    /**
     * Filled by body() and read again by onAnswer(), which marks saved from these lists instead of
     * rereading the database. A point, pee or note recorded while the request is in flight is
     * therefore not in them, so it stays unsaved for the next sync.
     */
    private WalkAll mWalkAll;
    private List<Point> mPoints;
    private List<PeeWithPets> mPees;
    private List<PooWithPets> mPoos;
    private List<NoteWithPets> mNotes;
    private List<PhotoWithPets> mPhotos;
    private List<VideoWithPets> mVideos;

    public SyncWalkAsyncTask(UUID walkId, Application application) {
        super(application, "api/walk/save", null, null);
        mWalkId = walkId;
        mWalkRepository = new WalkRepository(application);
    }

    public UUID getWalkId() {
        return mWalkId;
    }

    @Override
    protected JSONObject body() throws Exception {
        // The walk is loaded when the body is built, not when the task is created, so the request
        // carries the rows as they are at that moment.
        mWalkAll = mWalkRepository.getWalkAll(mWalkId);
        Walk walk = mWalkAll.walk;
        mPoints = mWalkAll.findUnsavedPoints();
        // Rows deleted through WalkDao have saved reset to 0, so they pass these filters and reach
        // the server with deleted set to true.
        mPees = Stream.of(mWalkAll.pees).filter(p -> !p.pee.saved).toList();
        mPoos = Stream.of(mWalkAll.poos).filter(p -> !p.poo.saved).toList();
        mNotes = Stream.of(mWalkAll.notes).filter(n -> !n.note.saved).toList();
        mPhotos = Stream.of(mWalkAll.photos).filter(p -> !p.photo.saved).toList();
        mVideos = Stream.of(mWalkAll.videos).filter(v -> !v.video.saved).toList();

        JSONArray pets = new JSONArray();
        // Unlike the lists above, pets on walk are not filtered; every one of them is sent on each
        // sync.
        for (PetOnWalkWithPet powp : mWalkAll.petsOnWalk) {
            // date() keeps a missing date missing, so a null endDateTime is sent as null rather
            // than formatted.
            pets.put(json("petId", powp.pow.petId, "startDateTime", date(powp.pow.startDateTime),
                    "endDateTime", date(powp.pow.endDateTime), "checklist", powp.pow.checklist,
                    "serviceTypeId", powp.pow.serviceTypeId, "appointmentId", powp.pow.appointmentId,
                    "gpsMode", powp.pow.gpsMode));
        }
        JSONArray points = new JSONArray();
        for (Point p : mPoints) {
            points.put(json("lat", p.lat, "lng", p.lng, "osDateTime", date(p.osDateTime), "gpsDateTime", date(p.gpsDateTime)));
        }
        JSONArray pees = new JSONArray(), poos = new JSONArray(), notes = new JSONArray(),
                photos = new JSONArray(), videos = new JSONArray();
        for (PeeWithPets p : mPees) {
            pees.put(taggableJSON(p.pee, p.pee.peeId, p.pets));
        }
        for (PooWithPets p : mPoos) {
            poos.put(taggableJSON(p.poo, p.poo.pooId, p.pets));
        }
        for (NoteWithPets n : mNotes) {
            notes.put(noteJSON(n));
        }
        for (PhotoWithPets p : mPhotos) {
            // HttpUtil.readFileBase64 reads the file at photoPath, and its content goes into the
            // body as "data". Every unsaved photo's whole file is therefore part of the request;
            // videos do the same with originalLocalPath.
            photos.put(taggableJSON(p.photo, p.photo.guid, p.pets).put("exifDate", date(p.photo.exifDate))
                    .put("exifLat", p.photo.exifLat).put("exifLng", p.photo.exifLng)
                    .put("source", p.photo.imageSource).put("data", HttpUtil.readFileBase64(p.photo.photoPath)));
        }
        for (VideoWithPets v : mVideos) {
            videos.put(taggableJSON(v.video, v.video.guid, v.pets).put("date", date(v.video.date))
                    .put("exifDate", date(v.video.exifDate)).put("source", v.video.videoSource)
                    .put("fileSize", v.video.fileSize).put("width", v.video.width).put("height", v.video.height)
                    .put("failed", v.video.failed).put("data", HttpUtil.readFileBase64(v.video.originalLocalPath)));
        }
        // walkId is remoteId, the server's id from an earlier answer, while guid is the local
        // UUID. onAnswer stores the returned walkId as remoteId, so later syncs of the same walk
        // send it.
        return json("walk", json("walkId", walk.remoteId, "guid", walk.id.toString(),
                        "startDateTime", date(walk.startDateTime), "endDateTime", date(walk.endDateTime),
                        "distance", walk.distance, "checkInMode", walk.checkInMode, "cancelled", walk.cancelled),
                "petsOnWalk", pets, "points", points, "pees", pees, "poos", poos, "notes", notes,
                "photos", photos, "videos", videos);
    }

    @Override
    protected void onAnswer(JSONObject answer) throws Exception {
        // getLong throws a JSONException when the answer has no walkId, and onAnswer then stops
        // before anything is marked saved.
        mWalkRepository.saveRemoteIdForWalk(answer.getLong("walkId"), mWalkId);
        mWalkRepository.markPointsAsSaved(mPoints);
        // Rows whose pet is gone are left out: markEventsAsSaved reads the pet's id.
        mWalkRepository.markEventsAsSaved(mPoos, mPees, Stream.of(mWalkAll.petsOnWalk).filter(p -> p.pet != null).toList());
        for (NoteWithPets n : mNotes) {
            mWalkRepository.markNoteAsSaved(n.note.noteId);
        }
        PhotoRepository photoRepository = new PhotoRepository((Application) mContext);
        photoRepository.markPhotosAsSaved(Stream.of(mPhotos).map(p -> p.photo.guid).toList());
        photoRepository.markVideosAsSaved(Stream.of(mVideos).map(v -> v.video.guid).toList());
        // Only an ended walk gets both completion flags. A walk still in progress keeps
        // remoteSyncComplete at 0, so it is sent again on later syncs, and WalkDao's
        // findUnsavedFinishedWalks picks up only walks whose flag is still 0.
        if (mWalkAll.walk.isEnded()) {
            mWalkRepository.markWalkLocalSyncComplete(mWalkId);
            mWalkRepository.markWalkRemoteSyncComplete(mWalkId);
        }
    }

    @Override
    protected void onError(Exception e) {
        // Only I/O errors record a failure time; any other exception leaves WalkHttpService's
        // connection state as it was.
        if (e instanceof IOException) {
            WalkHttpService.setConnectionFailure(new Date());
        }
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // The task is removed from WalkHttpService first, before the broadcast, whether the save
        // succeeded or not.
        WalkHttpService.removeCompletedTask(this);
        Intent intent = new Intent(WalkSummaryActivity.SAVE_COMPLETE_ACTION);
        // Receivers of SAVE_COMPLETE_ACTION learn the outcome only from this boolean, which is
        // whatever isAccepted reports for the answer.
        intent.putExtra("success", isAccepted(answer));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Null-safe: a null date becomes a null JSON value instead of being formatted.
     */
    static String date(Date date) {
        return date == null ? null : DateFormatter.formatApiDate(date);
    }

    /**
     * Holds the fields every tagged row shares. petIds holds the tagged pets' ids and is an empty
     * array when none are tagged. guid must not be null, since toString is called on it.
     */
    static JSONObject taggableJSON(Taggable t, UUID guid, List<Pet> pets) {
        return json("guid", guid.toString(), "lat", t.lat, "lng", t.lng, "dateTime", date(t.dateTime),
                "deleted", t.deleted, "petIds", new JSONArray(Stream.of(pets).map(p -> p.petId).toList()));
    }

    static JSONObject noteJSON(NoteWithPets noteWithPets) throws Exception {
        Note note = noteWithPets.note;
        // JSONObject.put returns the same object, so body is added to the object taggableJSON
        // built. A note's noteId serves as its guid.
        return taggableJSON(note, note.noteId, noteWithPets.pets).put("body", note.body);
    }
}
