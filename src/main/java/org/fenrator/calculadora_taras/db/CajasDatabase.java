/*
 * Builds the Room database file cajas_database once per process and hands that instance to every
 * caller.
 */
package org.fenrator.calculadora_taras.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database of boxes, one instance for the whole app.
 */
@Database(entities = {Caja.class}, version = 1, exportSchema = false)
public abstract class CajasDatabase extends RoomDatabase {

    private static CajasDatabase INSTANCE;

    public abstract CajaDAO cajaDAO();

    // Synchronized so two threads cannot both see null and build two instances; the application
    // context keeps the instance from holding an activity.
    public static synchronized CajasDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), CajasDatabase.class, "cajas_database").build();
        }
        return INSTANCE;
    }

}
