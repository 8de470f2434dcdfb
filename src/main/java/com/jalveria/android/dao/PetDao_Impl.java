/*
 * Maps Pet objects to rows of the pet table and back. Each write hands one of three adapters to
 * WalkDao_Impl's transaction helpers. Each read builds a RoomSQLiteQuery, runs it through
 * WalkDao_Impl.query or liveData, and turns the cursor into pets with readPets. WalkDao_Impl also
 * uses readPets on joined cursors for pets on walks and tagged rows, so it has to cope with
 * columns beyond the pet ones.
 */
package com.jalveria.android.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalveria.android.model.entity.Pet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Written by hand in the style Room 2.4 generates for PetDao (no annotation processor runs in this
 * build). The shared adapter, query and binding helpers are in WalkDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PetDao_Impl implements PetDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Pet> __insertionAdapterOfPet;

  private final EntityDeletionOrUpdateAdapter<Pet> __deletionAdapterOfPet;

  private final EntityDeletionOrUpdateAdapter<Pet> __updateAdapterOfPet;

  public PetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list has to follow the argument order in bindPet, because bindArgs fills the
    // placeholders by position.
    this.__insertionAdapterOfPet = WalkDao_Impl.inserter(__db, "INSERT OR REPLACE INTO `pet` (`petId`,`name`,`breed`,`male`,`ownerName`,`address`,`checklist`,`pic`) VALUES (?,?,?,?,?,?,?,?)", PetDao_Impl::bindPet);
    // Deletion binds only petId; the other fields of the passed pet are ignored.
    this.__deletionAdapterOfPet = WalkDao_Impl.changer(__db, "DELETE FROM `pet` WHERE `petId` = ?", (stmt, value) -> stmt.bindLong(1, value.petId));
    // bindPet fills placeholders 1 to 8, and petId is bound again at 9 for the WHERE clause. The
    // SET writes the same petId back, so the row keeps its key. A constraint conflict aborts the
    // statement.
    this.__updateAdapterOfPet = WalkDao_Impl.changer(__db, "UPDATE OR ABORT `pet` SET `petId` = ?,`name` = ?,`breed` = ?,`male` = ?,`ownerName` = ?,`address` = ?,`checklist` = ?,`pic` = ? WHERE `petId` = ?", (stmt, value) -> {
      bindPet(stmt, value);
      stmt.bindLong(9, value.petId);
    });
  }

  private static void bindPet(SupportSQLiteStatement stmt, Pet value) {
    // Position 1 on, in column order: petId, name, breed, male, ownerName, address, checklist,
    // pic. male binds as 0/1 or NULL.
    WalkDao_Impl.bindArgs(stmt, 1, value.petId, value.name, value.breed, value.male, value.ownerName, value.address, value.checklist, value.pic);
  }

  @Override
  public void insert(final Pet obj) {
    WalkDao_Impl.insert(__db, __insertionAdapterOfPet, obj);
  }

  @Override
  public void update(final Pet obj) {
    WalkDao_Impl.handle(__db, __updateAdapterOfPet, obj);
  }

  @Override
  public void delete(final Pet obj) {
    WalkDao_Impl.handle(__db, __deletionAdapterOfPet, obj);
  }

  @Override
  public LiveData<List<Pet>> getAllPetsLD() {
    // The LiveData watches only the pet table and reruns the query whenever it changes.
    return WalkDao_Impl.liveData(__db, new String[] {"pet"}, WalkDao_Impl.statement("SELECT * FROM pet"), false, PetDao_Impl::readPets);
  }

  @Override
  public List<Pet> getAllPets() {
    return WalkDao_Impl.query(__db, WalkDao_Impl.statement("SELECT * FROM pet"), false, PetDao_Impl::readPets);
  }

  @Override
  public List<Pet> getPetsByIds(final List<? extends Number> ids) {
    return WalkDao_Impl.query(__db, byIds(ids), false, PetDao_Impl::readPets);
  }

  @Override
  public LiveData<List<Pet>> getPetsByIdsLD(final List<? extends Number> ids) {
    return WalkDao_Impl.liveData(__db, new String[] {"pet"}, byIds(ids), false, PetDao_Impl::readPets);
  }

  private static RoomSQLiteQuery byIds(List<? extends Number> ids) {
    // Each id gets one placeholder. For example, ids [3, 7] give "SELECT * FROM pet WHERE petId IN
    // (?,?)", and bindArgs binds each id as a long.
    return WalkDao_Impl.statement(WalkDao_Impl.inSql("SELECT * FROM pet WHERE petId", ids.size(), ""), ids.toArray());
  }

  /**
   * Reads every row of a cursor holding the pet columns (extra columns are ignored).
   */
  static List<Pet> readPets(Cursor _cursor) {
    // getColumnIndexOrThrow looks every index up once and fails before any row is read if a pet
    // column is missing.
    final int _cursorIndexOfPetId = CursorUtil.getColumnIndexOrThrow(_cursor, "petId");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfBreed = CursorUtil.getColumnIndexOrThrow(_cursor, "breed");
    final int _cursorIndexOfMale = CursorUtil.getColumnIndexOrThrow(_cursor, "male");
    final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
    final int _cursorIndexOfChecklist = CursorUtil.getColumnIndexOrThrow(_cursor, "checklist");
    final int _cursorIndexOfPic = CursorUtil.getColumnIndexOrThrow(_cursor, "pic");
    final List<Pet> _result = new ArrayList<Pet>(_cursor.getCount());
    // Reading starts from the cursor's current position. A fresh cursor starts before the first
    // row, and readTaggedPets rewinds the cursor after this loop has consumed it.
    while (_cursor.moveToNext()) {
      final Pet _item = new Pet();
      _item.petId = _cursor.getLong(_cursorIndexOfPetId);
      _item.name = _cursor.getString(_cursorIndexOfName);
      _item.breed = _cursor.getString(_cursorIndexOfBreed);
      final Integer _tmpMale = WalkDao_Impl.getInteger(_cursor, _cursorIndexOfMale);
      // male has three values: NULL stays null, 0 is false, and any other number is true.
      _item.male = _tmpMale == null ? null : _tmpMale != 0;
      _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
      _item.address = _cursor.getString(_cursorIndexOfAddress);
      _item.checklist = _cursor.getString(_cursorIndexOfChecklist);
      _item.pic = _cursor.getString(_cursorIndexOfPic);
      _result.add(_item);
    }
    return _result;
  }

  // No Room type converters are declared; bindArgs and the cursor readers do every conversion by
  // hand.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
