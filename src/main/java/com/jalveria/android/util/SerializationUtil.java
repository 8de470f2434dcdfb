/*
 * Writes one object to a file with Java serialization and reads it back. Both calls find the file
 * through getFile, so a read with the same file and directory names as an earlier write opens the
 * same file. The I/O and class errors are left for the caller to handle.
 */
package com.jalveria.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores one object per file with Java serialization, in the app directory context.getDir(dirName).
 */
public class SerializationUtil {

    public static void serialize(Object object, String fileName, String dirName, Context context) throws IOException {
        // FileOutputStream replaces any file already under this name. Try-with-resources closes
        // both streams even when writeObject throws.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(fileName, dirName, context)))) {
            out.writeObject(object);
        }
    }

    public static Object deserialize(String fileName, String dirName, Context context) throws IOException, ClassNotFoundException {
        // With nothing written under this name yet, FileInputStream throws FileNotFoundException,
        // which is an IOException.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFile(fileName, dirName, context)))) {
            return in.readObject();
        }
    }

    public static File getFile(String fileName, String dirName, Context context) {
        // getDir creates the directory when it is missing; the file itself is only created by a
        // write.
        return new File(context.getDir(dirName, Context.MODE_PRIVATE), fileName);
    }
}
