package org.fenrator.calculadora_taras.db;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * The boxes for the screens. Counting, inserting and updating block, so they are called off the
 * main thread.
 */
public class CajaViewModel extends AndroidViewModel {

    private final CajaDAO mCajaDAO;
    private final LiveData<List<Caja>> mTodasCajas;

    public CajaViewModel(Application application) {
        super(application);
        mCajaDAO = CajasDatabase.getInstance(application).cajaDAO();
        // A single LiveData is built per view model and shared by everyone who observes it.
        mTodasCajas = mCajaDAO.getTodasCajas();
    }

    public LiveData<List<Caja>> getmTodasCajas() {
        return mTodasCajas;
    }

    /**
     * Blocks; Room refuses this call on the main thread.
     */
    public int numCajas() {
        return mCajaDAO.numCajas();
    }

    public void insert(Caja caja) {
        mCajaDAO.insert(caja);
    }

    public void update(Caja caja) {
        mCajaDAO.update(caja);
    }

}
