/*
 * Room access to the cajas table: the same id-ordered listing read once or as LiveData that Room
 * refreshes on changes, plus a row count, an insert and an update.
 */
package org.fenrator.calculadora_taras.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface CajaDAO {

    @Query("SELECT * FROM cajas ORDER BY id")
    List<Caja> getAllCajas();

    @Query("SELECT * FROM cajas ORDER BY id")
    LiveData<List<Caja>> getTodasCajas();

    @Query("SELECT COUNT(*) FROM cajas")
    int numCajas();

    @Insert
    void insert(Caja caja);

    @Update
    void update(Caja caja);

}
