/*
 * Binds the stored boxes to a RecyclerView, one fila_caja row per box showing its name and its
 * weight with a " Kg." suffix. The list is empty until setCajas hands one in, after which every
 * row is redrawn. A tap on a row opens FragmentModeloCaja in MODIFICAR mode for that box through
 * Utils.displayFragment, so the Context given to the constructor must be the Calculadora activity.
 */
package org.fenrator.calculadora_taras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.fenrator.calculadora_taras.db.Caja;
import org.fenrator.calculadora_taras.fragments.FragmentModeloCaja;

/**
 * The list of stored boxes; tapping one opens it for modifying.
 */
public class CajasListAdapter extends RecyclerView.Adapter<CajasListAdapter.CajaViewHolder> {

    private final Context mContext;
    private List<Caja> mCajas;

    public CajasListAdapter(Context context) {
        mContext = context;
    }

    public void setCajas(List<Caja> cajas) {
        mCajas = cajas;
        notifyDataSetChanged();
    }

    @Override
    public CajaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CajaViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fila_caja, parent, false));
    }

    @Override
    public void onBindViewHolder(CajaViewHolder holder, int position) {
        final Caja caja = mCajas.get(position);
        holder.tv_nombre.setText(caja.getNombre());
        // The weight is joined as a double, so 1.5 shows as "1.5 Kg." and 1 as "1.0 Kg.".
        holder.tv_peso.setText(caja.getPeso() + " Kg.");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.displayFragment((Calculadora) mContext, new FragmentModeloCaja("MODIFICAR", caja));
            }
        });
    }

    @Override
    public int getItemCount() {
        // mCajas is null before the first setCajas, so the RecyclerView sees zero rows instead of
        // failing.
        return mCajas == null ? 0 : mCajas.size();
    }

    static class CajaViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_nombre, tv_peso;

        CajaViewHolder(View itemView) {
            super(itemView);
            tv_nombre = itemView.findViewById(R.id.tV_NombreFila);
            tv_peso = itemView.findViewById(R.id.tV_PesoFila);
        }
    }

}
