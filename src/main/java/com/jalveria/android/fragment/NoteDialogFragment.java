package com.jalveria.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.jalveria.android.R;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.timeline.TimelineItem;

/**
 * Dialog for typing a new note, or for editing the body of the note of a timeline item. The host
 * activity implements NoteDialogListener and dismisses the dialog itself.
 */
public class NoteDialogFragment extends DialogFragment {

    /**
     * ti is null for a new note, and the edited item otherwise.
     */
    public interface NoteDialogListener {
        void onNotePositiveClick(DialogFragment dialog, String noteText, TimelineItem ti);

        void onNoteNegativeClick(DialogFragment dialog);
    }

    private TimelineItem mTimelineItem;

    public void setTimelineItem(TimelineItem ti) {
        mTimelineItem = ti;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_note, container, false);
        final EditText noteText = v.findViewById(R.id.note_text);
        // Edit mode starts from the note's current body.
        if (mTimelineItem != null && savedInstanceState == null) {
            noteText.setText(((Note) mTimelineItem.getTaggable()).body);
        }
        v.findViewById(R.id.note_ok_button).setOnClickListener(b ->
                ((NoteDialogListener) requireActivity()).onNotePositiveClick(this, noteText.getText().toString(), mTimelineItem));
        v.findViewById(R.id.note_cancel_button).setOnClickListener(b ->
                ((NoteDialogListener) requireActivity()).onNoteNegativeClick(this));
        return v;
    }
}
