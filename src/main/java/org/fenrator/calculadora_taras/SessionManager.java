package org.fenrator.calculadora_taras;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's name and photo URL, kept in the app's SharedPreferences.
 */
public class SessionManager {

    /**
     * This file is separate from the one PagoPremium writes the premium flag to.
     */
    private static final String PREFS = "sesion";
    private static final String NOMBRE = "nombre";
    private static final String PHOTO_URL = "photoUrl";

    private final SharedPreferences mPrefs;

    public SessionManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setNombre(String nombre) {
        // apply() writes asynchronously; a following getNombre already sees the new value.
        mPrefs.edit().putString(NOMBRE, nombre).apply();
    }

    public String getNombre() {
        // Null when no one has signed in on this device.
        return mPrefs.getString(NOMBRE, null);
    }

    /**
     * Null removes the photo, so the home screen keeps its default image.
     */
    public void setPhotoUrl(String photoUrl) {
        mPrefs.edit().putString(PHOTO_URL, photoUrl).apply();
    }

    public String getPhotoUrl() {
        // Null when the account had no photo.
        return mPrefs.getString(PHOTO_URL, null);
    }

}
