package org.fenrator.calculadora_taras.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.fenrator.calculadora_taras.Calculadora;
import org.fenrator.calculadora_taras.R;

/**
 * Fragment de la pantalla que ofrece al Usuario la opción de compra de la funcionalidad PREMIUM.
 *
 * El evento de los botones de la pantalla se obtiene de OnClickListener.
 *
 */
public class FragmentPublicidad extends Fragment implements View.OnClickListener {

    private Button btn_comprar; //Instancia de la botón de compra
    private Button btn_cancelar; //Instancia de la botón de cancelación

    /**
     * The view is inflated with attachToRoot false because the Fragment attaches the returned view
     * itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_publicidad, container, false);

        //Se llama al método de inicialización de la UI
        inicializarUI(view);

        return view;
    }

    private void inicializarUI(View v){

        //Instancia de los componentes de la pantalla presentados en la vista
        btn_comprar = v.findViewById(R.id.btn_ComprarPublicidad);
        btn_cancelar = v.findViewById(R.id.btn_CancelarPublicidad);

        // Both buttons share this fragment as listener, and onClick tells them apart by view id.
        btn_comprar.setOnClickListener(this);
        btn_cancelar.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_ComprarPublicidad:
                //Se inicia la compra de la funcionalidad PREMIUM
                Calculadora.getPagoPremium().purchase();
                break;

            case R.id.btn_CancelarPublicidad:
                //Se regresa a la pantalla anterior
                getActivity().onBackPressed();
                break;

        }

    }

}
