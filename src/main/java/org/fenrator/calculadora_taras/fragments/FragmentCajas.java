/*
 * Shows the saved boxes in a scrolling list and gates the add-box screen. The list is fed by the
 * live list from a CajaViewModel scoped to the host activity, so every change to that data reaches
 * the adapter without a manual refresh. Tapping the floating button starts a background count of
 * boxes. Back on the UI thread, five or fewer opens FragmentModeloCaja in "ADD" mode, while more
 * than five opens it only when the premium check returns true, and otherwise shows a notice and
 * FragmentPublicidad.
 */
package org.fenrator.calculadora_taras.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.fenrator.calculadora_taras.CajasListAdapter;
import org.fenrator.calculadora_taras.Calculadora;
import org.fenrator.calculadora_taras.R;
import org.fenrator.calculadora_taras.Utils;
import org.fenrator.calculadora_taras.db.Caja;
import org.fenrator.calculadora_taras.db.CajaViewModel;

public class FragmentCajas extends Fragment {

    /**
     * Obtained from the activity's ViewModelProvider, so fragments of the same activity share this
     * instance; both the list observer and the count task read it.
     */
    private CajaViewModel mViewModel;
    private RecyclerView rv_cajas;
    private FloatingActionButton fb_addCaja;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cajas, container, false);
        inicializarUI(view);

        fb_addCaja.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // A new task object is needed per click, since an
                                              // AsyncTask can be executed only once.
                                              new ComprobarPremium().execute();
                                          }
                                      }
        );

        return view;
    }

    private void inicializarUI(View v) {
        rv_cajas = v.findViewById(R.id.rv_ListadoCajas);
        fb_addCaja = v.findViewById(R.id.fB_ModelCaja);

        // Starts empty; rows appear when the observer below first delivers the list.
        final CajasListAdapter adapter = new CajasListAdapter(getActivity());
        rv_cajas.setAdapter(adapter);
        rv_cajas.setLayoutManager(new LinearLayoutManager(getActivity()));

        mViewModel = new ViewModelProvider(getActivity()).get(CajaViewModel.class);
        // The list is observed with this fragment's view as lifecycle owner, so the observer goes
        // away with the view.
        mViewModel.getmTodasCajas().observe(getViewLifecycleOwner(), new Observer<List<Caja>>() {
            @Override
            public void onChanged(List<Caja> cajas) {
                adapter.setCajas(cajas);
            }
        });
    }

    /**
     * Runs numCajas off the UI thread and makes the navigation choice with its result on the UI
     * thread. Example: 5 boxes goes straight to the add form, while 6 boxes without premium shows
     * the toast and the advert fragment.
     */
    private class ComprobarPremium extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            return mViewModel.numCajas();
        }

        @Override
        protected void onPostExecute(Integer numCajas) {
            if (numCajas <= 5) {
                Fragment fanadir = new FragmentModeloCaja("ADD");
                Utils.displayFragment((Calculadora) getActivity(), fanadir);
            } else if (numCajas > 5) {
                if (Calculadora.getPagoPremium().getPurchaseValueFromPref()) {
                    Fragment fanadir = new FragmentModeloCaja("ADD");
                    Utils.displayFragment((Calculadora) getActivity(), fanadir);
                } else {
                    Toast.makeText(getActivity(), "No eres premium.", Toast.LENGTH_LONG).show();

                    Fragment fpublicidad = new FragmentPublicidad();
                    Utils.displayFragment((Calculadora) getActivity(), fpublicidad);
                }
            }
        }
    }

}
