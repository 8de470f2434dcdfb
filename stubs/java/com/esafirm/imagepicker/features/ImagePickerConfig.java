// Stand-in for the esafirm image picker's ImagePickerConfig: how many items may be picked, which
// are preselected, and whether videos (up to a maximum length) are listed too.
package com.esafirm.imagepicker.features;

import android.os.Parcel;
import android.os.Parcelable;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePickerConfig implements Parcelable {
    private int limit = Integer.MAX_VALUE;
    private ArrayList<Image> selectedImages = new ArrayList<>();
    private boolean includeVideo;
    private long maxVideoLengthMillis; // 0: no maximum

    public ImagePickerConfig() {
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(ArrayList<Image> selectedImages) {
        this.selectedImages = selectedImages;
    }

    public boolean isIncludeVideo() {
        return includeVideo;
    }

    public void setIncludeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
    }

    public long getMaxVideoLengthMillis() {
        return maxVideoLengthMillis;
    }

    public void setMaxVideoLengthMillis(long maxVideoLengthMillis) {
        this.maxVideoLengthMillis = maxVideoLengthMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(limit);
        dest.writeTypedList(selectedImages);
        dest.writeInt(includeVideo ? 1 : 0);
        dest.writeLong(maxVideoLengthMillis);
    }

    public static final Creator<ImagePickerConfig> CREATOR = new Creator<ImagePickerConfig>() {
        @Override
        public ImagePickerConfig createFromParcel(Parcel in) {
            ImagePickerConfig config = new ImagePickerConfig();
            config.limit = in.readInt();
            config.selectedImages = in.createTypedArrayList(Image.CREATOR);
            config.includeVideo = in.readInt() != 0;
            config.maxVideoLengthMillis = in.readLong();
            return config;
        }

        @Override
        public ImagePickerConfig[] newArray(int size) {
            return new ImagePickerConfig[size];
        }
    };
}
