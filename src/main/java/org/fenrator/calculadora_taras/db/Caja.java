package org.fenrator.calculadora_taras.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A box type: its name and its weight in Kg. Serializable, so the screen that modifies it keeps it
 * when the activity is recreated.
 */
@Entity(tableName = "cajas")
public class Caja implements Serializable {

    /**
     * A new Caja keeps id 0 until Room assigns one on insert. update() matches rows by id, so a
     * box being modified must keep the id it was read with.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String nombre;
    private double peso;

    public Caja(String nombre, double peso) {
        this.nombre = nombre;
        this.peso = peso;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public double getPeso() {
        return peso;
    }

    public void setPeso(double peso) {
        this.peso = peso;
    }

}
