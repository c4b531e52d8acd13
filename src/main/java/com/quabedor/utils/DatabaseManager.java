/*
 * Stores one DatabaseInformation in a private app file with Java serialization; each read returns
 * a new object, and each write replaces the whole file.
 */
package com.quabedor.utils;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the DatabaseInformation in one app-private file.
 */
public class DatabaseManager {

    private static final String FILE_NAME = "database_information.dat";

    public static DatabaseInformation ReadDatabaseInformation(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME))) {
            // Any failure, whether a missing file, an incompatible class or a wrong type, lands in
            // the catch below.
            return (DatabaseInformation) in.readObject();
        } catch (Exception e) {
            // Nothing saved yet, or unreadable: start afresh.
            return new DatabaseInformation();
        }
    }

    public static void WriteDatabaseInformation(Context context, DatabaseInformation databaseInformation) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeObject(databaseInformation);
        } catch (Exception e) {
            // The caller is not told of a failed write.
            e.printStackTrace();
        }
    }
}
