/*
 * Feeds a spinner with Caja rows, using the platform's simple spinner layouts for both the closed
 * view and the drop-down list. Both view paths go through conNombre, which replaces the default
 * toString() text with getNombre(), so the two always show the same label.
 */
package org.fenrator.calculadora_taras;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.fenrator.calculadora_taras.db.Caja;

/**
 * The calculator's choice of box: each entry shows the box's name, and its item is the box.
 */
public class CajaSpinnerAdapter extends ArrayAdapter<Caja> {

    public CajaSpinnerAdapter(Context context, List<Caja> cajas) {
        super(context, android.R.layout.simple_spinner_item, cajas);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return conNombre(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return conNombre(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * ArrayAdapter built with only a layout already requires that layout to be a TextView, so the
     * cast holds; it overwrites the text super set from toString().
     */
    private View conNombre(View view, int position) {
        ((TextView) view).setText(getItem(position).getNombre());
        return view;
    }

}
