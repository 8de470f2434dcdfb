/*
 * Tests the walk database through WalkRepository and PetRepository, with the network switched off
 * before each test so saves stay local. It covers a first open (a current walk plus a one-time
 * import of legacy walk files), opening older schema files through the migrations, a two-dog
 * walk's end and tag deletion, retagging, finding unsaved finished walks, and marking points
 * saved. openRepositories creates the repositories and stores Rex (id 1) and Bo (id 2).
 * startWalkWithPoints calls it, starts a walk and feeds three fixes, so every walk test begins at
 * latitudes 10, 11 and 12.
 */
package com.jalveria.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;

import com.annimon.stream.Stream;
import com.jalveria.android.AppHarness;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.dao.JalveRiaDatabase;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.datastore.legacy.WalkDataStore;
import com.jalveria.android.model.DLDog;
import com.jalveria.android.model.DLDogOnWalk;
import com.jalveria.android.model.DLLatLng;
import com.jalveria.android.model.DLNote;
import com.jalveria.android.model.DLPee;
import com.jalveria.android.model.DLPhoto;
import com.jalveria.android.model.DLPoo;
import com.jalveria.android.model.DLWalk;
import com.jalveria.android.model.PeeWithPets;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.entity.Pee;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Point;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.util.DateFormatter;
import com.jalveria.android.util.DbMigrationUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;

/** The walk database as the repositories use it: first run, legacy import, migrations, a walk's life. */
public class WalkDatabaseTest extends AppHarness {

    /**
     * Two fixed instants exactly one hour apart (3,600,000 ms), used for legacy and raw rows so
     * dates compare exactly.
     */
    private static final Date START = new Date(1_700_000_000_000L), END = new Date(1_700_003_600_000L);
    /**
     * Ids 1 and 2 match the DLDog numbers and the raw pet rows used below.
     */
    private final Pet rex = pet(1, "Rex"), bo = pet(2, "Bo");
    private WalkRepository walks;
    private PetRepository pets;

    @Before
    public void offline() {
        // Saves that the repositories trigger stay local, so nothing here depends on the server.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Settling after the inserts ensures both pets are stored before any walk refers to them.
     */
    private void openRepositories() {
        walks = new WalkRepository(app());
        pets = new PetRepository(app());
        pets.insert(rex);
        pets.insert(bo);
        settle();
    }

    @Test
    public void newDatabaseGetsACurrentWalkAndImportsLegacyWalksOnce() throws Exception {
        // The legacy finished walk has two dogs (Rex with checklist "leash"), two points, a pee of
        // Rex, a poo of Bo, a note of both, a camera photo of Bo and a backup location. An
        // unfinished legacy walk, number 4, is also saved.
        UUID id = UUID.randomUUID();
        DLDog dRex = new DLDog(1), dBo = new DLDog(2);
        DLWalk legacy = legacyWalk(id, 3);
        legacy.dogsOnWalk.add(new DLDogOnWalk(dRex, START, END, "leash"));
        legacy.dogsOnWalk.add(new DLDogOnWalk(dBo, START, END, null));
        legacy.addPoint(new DLLatLng(1, 2, api(START), 0));
        legacy.addPoint(new DLLatLng(3, 4, api(END), 0));
        DLPee pee = new DLPee(1, 2, api(START));
        pee.dogs.add(dRex);
        legacy.pees.add(pee);
        DLPoo poo = new DLPoo(3, 4, api(END));
        poo.dogs.add(dBo);
        legacy.poos.add(poo);
        DLNote note = new DLNote("good dogs", 3, 4, api(END));
        note.dogs.addAll(Arrays.asList(dRex, dBo));
        legacy.notes.add(note);
        DLPhoto photo = new DLPhoto(api(END), 3, 4, "/pics/a.jpg");
        photo.setSource(DLPhoto.ImageSource.CAMERA);
        photo.dogs.add(dBo);
        legacy.photos.add(photo);
        legacy.setBackupPoorAccuracyLocation(new Location("gps"));
        WalkDataStore.saveFinishedWalk(app(), legacy);
        WalkDataStore.saveUnfinishedWalk(app(), legacyWalk(UUID.randomUUID(), 4));

        // Opening the repositories on a new database runs the import.
        openRepositories();
        Walk current = onDb(walks::getCurrentWalk);
        // The new database gets an unstarted current walk.
        assertFalse(current.isStarted());
        WalkAll w = onDb(() -> walks.getWalkAll(id));
        // Remote id 77 comes from legacyWalk's setId, and the imported walk counts as synced.
        assertEquals(Long.valueOf(77), w.walk.remoteId);
        assertEquals(END, w.walk.endDateTime);
        assertTrue(w.walk.remoteSyncComplete);
        // Points keep their legacy order, shown by latitudes 1.0 and 3.0.
        assertEquals(Arrays.asList(1.0, 3.0), Stream.of(w.points).map(p -> p.lat).toList());
        assertEquals(2, w.petsOnWalk.size());
        assertEquals("leash", w.findPetOnWalk(1).get().pow.checklist);
        assertEquals(Collections.singletonList(rex), w.pees.get(0).pets);
        assertEquals(Collections.singletonList(bo), w.poos.get(0).pets);
        assertEquals("good dogs", w.notes.get(0).note.body);
        assertEquals(2, w.notes.get(0).pets.size());
        assertEquals(UUID.fromString(photo.getGuid()), w.photos.get(0).photo.guid);
        assertEquals(Photo.ImageSource.CAMERA, w.photos.get(0).photo.imageSource);
        assertEquals(Collections.singletonList(bo), w.photos.get(0).pets);
        // After the import the flag is set and the two legacy directories together list no files.
        assertTrue(UserDataStore.getDbImportComplete(app()));
        assertEquals(0, app().getDir("walks", 0).list().length + app().getDir("unsaved_walks", 0).list().length);

        // Once only: a legacy file that shows up later is not imported.
        UUID lateId = UUID.randomUUID();
        WalkDataStore.saveFinishedWalk(app(), legacyWalk(lateId, 5));
        // Running the migration check again leaves the late file unimported.
        onDb(() -> { DbMigrationUtil.getInstance(app()).performDbMigrationIfNecessary(); return null; });
        settle();
        assertNull(onDb(() -> walks.getWalkAll(lateId)));
    }

    @Test
    public void olderDatabaseFilesOpenThroughTheMigrationsWithTheirRows() throws Exception {
        // A current (v7) file with a walk in it is cut back to each older schema by dropping what each migration adds.
        File file = app().getDatabasePath(JalveRiaDatabase.DATABASE_NAME), v7 = new File(file.getPath() + ".v7");
        // A first query creates the current file. Closing the database lets it be copied intact as
        // the v7 master.
        onDb(() -> JalveRiaDatabase.getDatabase(app()).walkDao().getCurrentWalk());
        settle();
        closeDatabase();
        Files.copy(file.toPath(), v7.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Each down[i] undoes one migration, and applying down[0..v] gives versions[v]. v=0 gives
        // 6 (pet_on_walk's three columns dropped), v=1 gives 5 (walk.cancelled too), v=2 gives 4
        // (thumbnail paths too), v=3 gives 1 (video tables and the deleted flags too).
        String[][] down = {
                {"ALTER TABLE pet_on_walk DROP COLUMN serviceTypeId", "ALTER TABLE pet_on_walk DROP COLUMN appointmentId",
                        "ALTER TABLE pet_on_walk DROP COLUMN gpsMode"},
                {"ALTER TABLE walk DROP COLUMN cancelled"},
                {"ALTER TABLE video DROP COLUMN localThumbnailPath", "ALTER TABLE photo DROP COLUMN localThumbnailPath"},
                {"DROP TABLE video", "DROP TABLE pet_video_cross_ref", "ALTER TABLE poo DROP COLUMN deleted",
                        "ALTER TABLE pee DROP COLUMN deleted", "ALTER TABLE photo DROP COLUMN deleted", "ALTER TABLE note DROP COLUMN deleted"}};
        int[] versions = {6, 5, 4, 1};
        for (int v = 0; v < versions.length; v++) {
            // Every round starts again from the v7 copy, so the cuts never stack across rounds.
            Files.copy(v7.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            UUID walkId = UUID.randomUUID(), peeId = UUID.randomUUID();
            // Rows go into the full v7 schema before the cut, so values in dropped columns vanish.
            // The checks then expect cancelled and deleted to read false.
            old.execSQL("INSERT INTO walk (id, remoteId, startDateTime, endDateTime, distance, checkInMode, cancelled, localSyncComplete,"
                    + " remoteSyncComplete) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[] {walkId.toString(), 9, START.getTime(), END.getTime(), 1.5, 0, 0, 1, 1});
            old.execSQL("INSERT INTO pet (petId, name) VALUES (?, ?)", new Object[] {1, "Rex"});
            old.execSQL("INSERT INTO pet_on_walk (petId, walkId, startDateTime, startSynced, endSynced) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {1, walkId.toString(), START.getTime(), 1, 0});
            old.execSQL("INSERT INTO pee (peeId, walkId, lat, lng, dateTime, saved, deleted) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[] {peeId.toString(), walkId.toString(), 5, 6, END.getTime(), 1, 0});
            old.execSQL("INSERT INTO pet_pee_cross_ref (peeId, petId) VALUES (?, ?)", new Object[] {peeId.toString(), 1});
            for (int step = 0; step <= v; step++) {
                for (String sql : down[step]) old.execSQL(sql);
            }
            // Setting the older version number makes the next open run the migrations from that
            // version.
            old.setVersion(versions[v]);
            old.close();

            WalkAll w = onDb(() -> JalveRiaDatabase.getDatabase(app()).walkDao().getWalkAll(walkId));
            // The message names the version whose round failed.
            assertEquals("v" + versions[v], Long.valueOf(9), w.walk.remoteId);
            assertEquals(END, w.walk.endDateTime);
            assertFalse(w.walk.cancelled);
            assertEquals(START, w.petsOnWalk.get(0).pow.startDateTime);
            assertEquals(peeId, w.pees.get(0).pee.peeId);
            assertFalse(w.pees.get(0).pee.deleted);
            assertEquals(Collections.singletonList(rex), w.pees.get(0).pets);
            // Closing releases the file so the next round can overwrite it.
            closeDatabase();
        }
    }

    @Test
    public void walkWithTwoDogsEndsWithItsPointsAndTagsAndANewCurrentWalk() throws Exception {
        WalkAll walk = startWalkWithPoints(rex, bo);
        Pee pee = new Pee(walk.walk.id, walk.points.get(2), new Date());
        // The pee sits on the third point and belongs to Rex only.
        walks.insertPee(pee, Collections.singletonList(rex));
        settle();
        walks.endWalk(onDb(walks::getCurrentWalkWPOW), new Date());
        settle();

        WalkAll ended = onDb(() -> walks.getWalkAll(walk.walk.id));
        // The ended walk keeps its three points and the pee, and both dogs on it are ended with
        // their pet attached.
        assertTrue(ended.walk.isEnded());
        assertEquals(Arrays.asList(10.0, 11.0, 12.0), Stream.of(ended.points).map(p -> p.lat).toList());
        assertEquals(1, ended.pees.size());
        assertEquals(Collections.singletonList(rex), ended.pees.get(0).pets);
        assertEquals(2, ended.petsOnWalk.size());
        assertTrue(Stream.of(ended.petsOnWalk).allMatch(p -> p.pow.isEnded() && p.pet != null));
        Walk current = onDb(walks::getCurrentWalk);
        // Ending creates a new current walk with a different id that is not started.
        assertNotEquals(walk.walk.id, current.id);
        assertFalse(current.isStarted());

        // Deleting a tag keeps its row, marked deleted and unsaved.
        walks.deleteTaggable(pee);
        settle();
        List<PeeWithPets> pees = onDb(() -> walks.getWalkAll(walk.walk.id)).pees;
        assertEquals(1, pees.size());
        assertTrue(pees.get(0).pee.deleted);
        assertFalse(pees.get(0).pee.saved);
    }

    @Test
    public void retaggingChangesOnlyTheDogsThatDifferAndMarksTheTagUnsaved() throws Exception {
        WalkAll walk = startWalkWithPoints(rex, bo);
        Pee pee = new Pee(walk.walk.id, null, new Date());
        walks.insertPee(pee, Collections.singletonList(rex));
        settle();
        markPeeSaved(walk.walk.id);

        // Retagging with the same dog set leaves the pee saved.
        walks.updateTagsPee(pee, Collections.singletonList(rex));
        settle();
        assertTrue(peeOf(walk.walk.id).pee.saved);
        // Adding Bo makes the ids [1, 2], because petIds sorts them whatever the order passed, and
        // marks the pee unsaved.
        walks.updateTagsPee(pee, Arrays.asList(bo, rex));
        settle();
        assertEquals(Arrays.asList(1L, 2L), petIds(peeOf(walk.walk.id)));
        assertFalse(peeOf(walk.walk.id).pee.saved);
        markPeeSaved(walk.walk.id);
        // Once marked saved again, cutting the tag to Bo alone gives [2] and marks it unsaved.
        walks.updateTagsPee(pee, Collections.singletonList(bo));
        settle();
        assertEquals(Collections.singletonList(2L), petIds(peeOf(walk.walk.id)));
        assertFalse(peeOf(walk.walk.id).pee.saved);
    }

    @Test
    public void unsavedFinishedWalksAreFoundOnlyWhileNoWalkIsInProgress() throws Exception {
        // The first walk is ended and never synced. The second is ended and then marked synced.
        UUID unsaved = startWalkWithPoints(rex).walk.id;
        walks.endWalk(onDb(walks::getCurrentWalkWPOW), new Date());
        settle();
        pets.startWalkForPets(Collections.singletonList(rex), null);
        settle();
        UUID saved = onDb(walks::getCurrentWalk).id;
        walks.endWalk(onDb(walks::getCurrentWalkWPOW), new Date());
        settle();
        onDb(() -> { walks.markWalkRemoteSyncComplete(saved); return null; });

        AtomicReference<List<WalkAll>> found = new AtomicReference<>();
        walks.findUnsavedFinishedWalks(new ICallback<List<WalkAll>>() {
            public void onSuccess(List<WalkAll> result) { found.set(result); }
            public void onFailure() { }
        });
        settle();
        // Only the unsynced walk is found.
        assertEquals(Collections.singletonList(unsaved), Stream.of(found.get()).map(w -> w.walk.id).toList());

        // found is reset to null, so a callback that does not run leaves it null.
        found.set(null);
        pets.startWalkForPets(Collections.singletonList(bo), null);
        settle();
        walks.findUnsavedFinishedWalks(new ICallback<List<WalkAll>>() {
            public void onSuccess(List<WalkAll> result) { found.set(result); }
            public void onFailure() { }
        });
        settle();
        // With Bo's walk in progress no result is delivered.
        assertNull(found.get());
    }

    @Test
    public void markedPointsAreNoLongerUnsaved() throws Exception {
        WalkAll walk = startWalkWithPoints(rex);
        // With the first two points marked saved, only the third is unsaved, matched by id.
        onDb(() -> { walks.markPointsAsSaved(walk.points.subList(0, 2)); return null; });
        List<Point> unsaved = onDb(walks::getCurrentWalkAll).findUnsavedPoints();
        assertEquals(1, unsaved.size());
        assertEquals(walk.points.get(2).id, unsaved.get(0).id);
    }

    // ---------------------------------------------------------------------------------------------

    /** Starts the current walk with the dogs as the map does and feeds three fixes as the location service does. */
    private WalkAll startWalkWithPoints(Pet... dogs) throws Exception {
        openRepositories();
        pets.startWalkForPets(Arrays.asList(dogs), null);
        settle();
        for (int i = 0; i < 3; i++) {
            Location fix = new Location("gps");
            fix.setLatitude(10 + i);
            fix.setLongitude(20 + i);
            // Fixes are one second apart, with latitude 10+i and longitude 20+i.
            fix.setTime(START.getTime() + i * 1000);
            walks.saveLocationToWalkIfNeeded(fix);
            settle();
        }
        return onDb(walks::getCurrentWalkAll);
    }

    private PeeWithPets peeOf(UUID walkId) throws Exception {
        return onDb(() -> walks.getWalkAll(walkId)).pees.get(0);
    }

    private void markPeeSaved(UUID walkId) throws Exception {
        PeeWithPets pee = peeOf(walkId);
        // Only the pee list is passed, with the other event lists null. The assertion ensures
        // later steps start from a saved pee.
        onDb(() -> { walks.markEventsAsSaved(null, Collections.singletonList(pee), null); return null; });
        assertTrue(peeOf(walkId).pee.saved);
    }

    private static List<Long> petIds(PeeWithPets pee) {
        return Stream.of(pee.pets).map(p -> p.petId).sorted().toList();
    }

    private static DLWalk legacyWalk(UUID id, int number) {
        DLWalk w = new DLWalk();
        // All legacy walks share remote id 77 and differ by local walk number and unique id.
        w.setId(77);
        w.setLocalWalkNumber(number);
        w.setUniqueID(id.toString());
        w.setStartTimeMills(START.getTime());
        w.setEndDateTime(api(END));
        return w;
    }

    private static String api(Date date) {
        // The legacy models carry dates as API-formatted strings.
        return DateFormatter.formatApiDate(date);
    }

    private static Pet pet(long id, String name) {
        Pet p = new Pet();
        p.petId = id;
        p.name = name;
        return p;
    }
}
