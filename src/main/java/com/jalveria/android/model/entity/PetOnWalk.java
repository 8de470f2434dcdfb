/*
 * Room row linking one pet to one walk. The key is the pair walkId and petId, so a pet can appear
 * at most once per walk. Deleting the parent Walk row removes its rows through the cascading
 * foreign key. Each row carries its own start and end times, service and appointment ids, GPS mode
 * and checklist, so pets on the same walk can start and end separately.
 */
package com.jalveria.android.model.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Each key column also gets its own index, so lookups by walkId alone or by petId alone can each
 * use an index.
 */
@Entity(tableName = "dog_on_walk_table",
        primaryKeys = {"walkId", "petId"},
        indices = {@Index("petId"), @Index("walkId")},
        foreignKeys = {@ForeignKey(
                entity = Walk.class,
                parentColumns = "id",
                childColumns = "walkId",
                onDelete = ForeignKey.CASCADE
        )})
public class PetOnWalk implements Serializable {

    // Must match an existing Walk id, or the foreign key rejects the insert.
    @ColumnInfo(name = "walkId")
    @NonNull
    public UUID walkId;

    @ColumnInfo(name = "petId")
    public long petId;

    @ColumnInfo(name = "endSynced")
    public boolean endSynced;

    @ColumnInfo(name = "startSynced")
    public boolean startSynced;

    @ColumnInfo(name = "startDateTime")
    public Date startDateTime;

    @ColumnInfo(name = "endDateTime")
    public Date endDateTime;

    @ColumnInfo(name = "gpsMode")
    public String gpsMode;

    @ColumnInfo(name = "serviceTypeId")
    public Integer serviceTypeId;

    @ColumnInfo(name = "appointmentId")
    public Integer appointmentId;

    @ColumnInfo(name = "checklist")
    public String checklist;

    @ColumnInfo(name = "checklistLastSyncd")
    public Date checklistLastSyncd;

    @ColumnInfo(name = "checklistLastUpdated")
    public Date checklistLastUpdated;

    public PetOnWalk() {
    }

    // A pet has finished its part of the walk once endDateTime is set; a null value means still
    // walking or not yet started.
    public boolean isEnded() {
        return this.endDateTime != null;
    }

    public boolean isStarted() {
        return this.startDateTime != null;
    }

}
