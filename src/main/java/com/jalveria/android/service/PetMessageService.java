package com.jalveria.android.service;

import android.content.Context;
import android.os.AsyncTask;

import com.jalveria.android.async.ApiAsyncTask;
import com.jalveria.android.model.entity.Pet;

/**
 * Tells a dog's owner, through the server, that the walker picked the dog up or dropped it off.
 */
public class PetMessageService {

    public static void sendPickUpNotification(Pet pet, Context context) {
        send("api/pet/pickup", pet, context);
    }

    public static void sendDropOffNotification(Pet pet, Context context) {
        send("api/pet/dropoff", pet, context);
    }

    private static void send(String path, Pet pet, Context context) {
        new ApiAsyncTask(context, path, ApiAsyncTask.json("petId", pet.petId), null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
