// Stand-in for the esafirm image picker's ImagePickerActivity: lists the device's images from
// MediaStore (and its videos up to the configured length when asked), newest first, in a list built
// in code; the user ticks up to the limit and "Done" returns them as RESULT_OK with the
// ParcelableArrayList extra "selectedImages" (nothing ticked, or back: RESULT_CANCELED).
// Reads its ImagePickerConfig from the extra "ImagePickerConfig".
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerActivity extends Activity {
    public static final String EXTRA_SELECTED_IMAGES = "selectedImages";

    private final List<Image> items = new ArrayList<>();
    private final Map<Image, Long> dateAdded = new HashMap<>();
    private ImagePickerConfig config;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = getIntent().getParcelableExtra(ImagePickerConfig.class.getSimpleName());
        if (config == null) {
            config = new ImagePickerConfig();
        }
        load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        if (config.isIncludeVideo()) {
            long max = config.getMaxVideoLengthMillis();
            load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, max > 0 ? MediaStore.Video.Media.DURATION + " <= ?" : null,
                    max > 0 ? new String[]{String.valueOf(max)} : null);
        }
        items.sort((a, b) -> Long.compare(dateAdded.get(b), dateAdded.get(a)));

        List<String> names = new ArrayList<>();
        for (Image image : items) {
            names.add(image.getName());
        }
        boolean single = config.getLimit() == 1;
        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        // Rows show only each item's display name, with no thumbnail, whereas the library's picker
        // shows a grid of image previews.
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.getCheckedItemCount() > config.getLimit()) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "You can pick up to " + config.getLimit(), Toast.LENGTH_SHORT).show();
            }
        });
        for (Image selected : config.getSelectedImages()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getPath() != null && items.get(i).getPath().equals(selected.getPath())) {
                    listView.setItemChecked(i, true);
                }
            }
        }
        TextView empty = new TextView(this);
        empty.setText("No images");
        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(v -> done());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(empty);
        root.addView(doneButton);
        listView.setEmptyView(empty);
        setContentView(root);
    }

    private void load(Uri collection, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor c = getContentResolver().query(collection, projection, selection, selectionArgs, null)) {
            while (c != null && c.moveToNext()) {
                Image image = new Image(c.getLong(0), c.getString(1), c.getString(2), ContentUris.withAppendedId(collection, c.getLong(0)));
                items.add(image);
                dateAdded.put(image, c.getLong(3));
            }
        }
    }

    private void done() {
        ArrayList<Image> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (checked.get(i)) {
                picked.add(items.get(i));
            }
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_SELECTED_IMAGES, picked));
        }
        finish();
    }
}
