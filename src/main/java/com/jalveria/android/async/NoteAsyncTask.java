package com.jalveria.android.async;

import android.app.Application;

import com.jalveria.android.model.NoteWithPets;
import com.jalveria.android.repository.WalkRepository;

import org.json.JSONObject;

/**
 * Sends one note written after the walk ended to that walk on the server, then marks it saved.
 * A walk the server does not have yet (no remote id) is saved whole instead, note included.
 */
public class NoteAsyncTask extends ApiAsyncTask {

    private final Long mRemoteWalkId;
    private final NoteWithPets mNoteWithPets;
    private final WalkRepository mWalkRepository;

    public NoteAsyncTask(Application application, Long remoteWalkId, NoteWithPets noteWithPets) {
        super(application, "api/walk/note", null, null);
        mRemoteWalkId = remoteWalkId;
        mNoteWithPets = noteWithPets;
        mWalkRepository = new WalkRepository(application);
    }

    @Override
    protected JSONObject body() throws Exception {
        if (mRemoteWalkId == null) {
            mWalkRepository.trySaveWalkOnMainThread(mNoteWithPets.note.walkId);
            return null;
        }
        return json("walkId", mRemoteWalkId, "note", SyncWalkAsyncTask.noteJSON(mNoteWithPets));
    }

    @Override
    protected void onAnswer(JSONObject answer) {
        mWalkRepository.markNoteAsSaved(mNoteWithPets.note.noteId);
    }
}
