package com.jalveria.android.async;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.jalveria.android.callback.ICallback;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.service.PetService;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Adds a dog to the account, with its photo (sent as Base64 JPEG) when there is one. The dog the
 * server gives back goes into the local pet table, so it shows in the list right away.
 */
public class NewDogAsyncTask extends ApiAsyncTask {

    private final Bitmap mPhoto;

    public NewDogAsyncTask(String dogName, String ownerFirstName, String ownerLastName, String ownerEmail, Bitmap photo, Context context, ICallback callback) {
        super(context, "api/pet/add", json("dogName", dogName, "ownerFirstName", ownerFirstName,
                "ownerLastName", ownerLastName, "ownerEmail", ownerEmail), callback);
        mPhoto = photo;
    }

    @Override
    protected JSONObject body() throws Exception {
        JSONObject body = super.body();
        if (mPhoto != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            mPhoto.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            body.put("photo", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        }
        return body;
    }

    @Override
    protected void onAnswer(JSONObject answer) throws Exception {
        Pet pet = PetService.petFromJSON(answer);
        new PetRepository((Application) mContext.getApplicationContext()).insert(pet);
    }
}
