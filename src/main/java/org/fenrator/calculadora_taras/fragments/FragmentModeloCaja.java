package org.fenrator.calculadora_taras.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import org.fenrator.calculadora_taras.R;
import org.fenrator.calculadora_taras.db.Caja;
import org.fenrator.calculadora_taras.db.CajaViewModel;

/**
 * FragmentModeloCaja.java
 *
 * Fragment de la pantalla de añadir una nueva caja al sistema. También se utiliza para editar una
 * caja, ya que contiene todas las funcionalidades necesarias para modificar los datos de una caja
 * en la base de datos.
 *
 * Al iniciarse este fragment se requiere el parámetro de la acción a realizar ("ADD" para añadir,
 * cualquier otro valor para modificar). Si la acción es de modificar se requiere también la
 * instancia de la caja a editar.
 *
 * La implementación de los métodos y funcionalidad de Fragment se obtiene de la librería Fragment y
 * el evento de los botones de la pantalla se obtiene de OnClickListener.
 *
 */
public class FragmentModeloCaja extends Fragment implements View.OnClickListener {

    /**
     * The value is compared case-sensitively with "ADD". Any other value, including a lower-case
     * "add", selects modify mode.
     */
    private String mAccion; //Acción a implementar, "ADD" para añadir; otro valor para modificar
    private Caja mCaja; //Instancia de la caja

    private EditText et_nombre; //Instancia de la caja de texto de nombre
    private EditText et_peso; //Instancia de la caja de texto de peso
    private Button btn_aceptar; //Instancia del botón Aceptar

    private CajaViewModel mCajaViewModel; //Instancia de ViewModel de la caja

    public FragmentModeloCaja(){

        //Constructor con el que el sistema recrea el fragment; la acción y la caja vuelven en onCreate

    }

    public FragmentModeloCaja(String accion){

        //Constructor que se usará cuando se añade una nueva caja
        mAccion = accion;

    }

    /**
     * Modify mode needs this caja, because the form is filled from it and ModificarCajaTask writes
     * the new values into this same instance.
     */
    public FragmentModeloCaja(String accion, Caja caja){

        //Constructor que se utilizará cuando se modifica una caja
        mAccion = accion;
        mCaja = caja;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null){
            mAccion = savedInstanceState.getString("accion");
            mCaja = (Caja) savedInstanceState.getSerializable("caja");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("accion", mAccion);
        outState.putSerializable("caja", mCaja);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_modelo_caja, container, false);

        //Instanciamiento del ViewModel
        mCajaViewModel = new ViewModelProvider(this).get(CajaViewModel.class);

        //Se llama al método de inicialización de la UI
        inicializarUI(view);

        return view;

    }

    private void inicializarUI(View v){

        //Instancia de los componentes de la pantalla presentados en la vista
        et_nombre = v.findViewById(R.id.eT_NomCajaModel);
        et_peso = v.findViewById(R.id.eT_PesoCajaModel);
        btn_aceptar = v.findViewById(R.id.btn_AceptarCajaModel);

        btn_aceptar.setOnClickListener(this);

        // This check must run after the views are bound. In modify mode the text fields are filled
        // before the user can press the button.
        if (mAccion.equals("ADD")){

            //Si la acción es de añadir, el botón se pone con el texto de añadir
            btn_aceptar.setText(R.string.anadir);

        }else {

            //Si la acción es de modificar, se pone el valor del botón como MODIFICAR

            btn_aceptar.setText(R.string.modificar);

            //Se muestran los valores actuales de la caja en las cajas de texto
            et_nombre.setText(mCaja.getNombre());
            // The weight is shown with String.valueOf, so a double like 2.0 appears as "2.0".
            et_peso.setText(String.valueOf(mCaja.getPeso()));

        }

    }

    //Eventos click de la pantalla
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_AceptarCajaModel:

                if (mAccion.equals("ADD")){ //Si la acción es a AÑADIR

                    // The emptiness check uses the untrimmed text. The values sent to the task are
                    // trimmed afterwards.
                    if (et_nombre.getText().toString().isEmpty() || et_peso.getText().toString().isEmpty()){

                        Toast.makeText(getActivity(), "Faltan datos por introducir.", Toast.LENGTH_LONG).show();

                    }else{

                        // Name and weight are passed in that order as varargs. The task reads them
                        // by position: [0] is the name and [1] is the weight.
                        new AltaCajaTask().execute(et_nombre.getText().toString().trim(), et_peso.getText().toString().trim());

                    }

                }else { //Si la acción es a MODIFICAR

                    if (et_nombre.getText().toString().isEmpty() || et_peso.getText().toString().isEmpty()){

                        Toast.makeText(getActivity(), "Faltan datos por introducir.", Toast.LENGTH_LONG).show();

                    }else{

                        new ModificarCajaTask().execute(et_nombre.getText().toString().trim(), et_peso.getText().toString().trim());

                    }

                }

                break;

        }

    }

    /**
     * Implementación de un AsynTask in para realizar el ingreso de la caja nueva de forma asincrona
     */
    public class AltaCajaTask extends AsyncTask<String, Void, Integer>{

        /**
         * This runs on a background thread, so the database insert does not block the UI thread.
         * The weight text is turned into a double here with Double.parseDouble; a text that is not
         * a number returns -1, which onPostExecute shows as an error.
         */
        @Override
        protected Integer doInBackground(String... datos) {

            //Se crea una instancia para la caja y se inicializan los valores de nombre y peso
            Caja c;
            try {
                c = new Caja(datos[0], Double.parseDouble(datos[1]));
            } catch (NumberFormatException e) {
                return -1;
            }
            mCajaViewModel.insert(c); //Se ingresa en la base de datos llamando al ViewModel

            // It returns 1 once insert has returned, and onPostExecute treats 1 as success.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer mensaje) {
            // onPostExecute runs on the UI thread, so Toasts and view changes are allowed here.
            if (mensaje == 1){
                Toast.makeText(getActivity(), R.string.mensaje_correcto_caja, Toast.LENGTH_LONG).show();
                View view = getActivity().getCurrentFocus();

                //Si existe un teclado de pantalla, se oculta
                if (view != null){
                    // Focus is cleared before the keyboard is hidden, using the window token of
                    // the view that had focus. This is done before going back so the keyboard does
                    // not stay open over the previous screen.
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                //Se regresa a la pestaña anterior
                getActivity().onBackPressed();

            }else if (mensaje == 0){
                Toast.makeText(getActivity(), R.string.mensaje_mas_cinco, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getActivity(), R.string.mensaje_error, Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Implementación de un AsynTask in para realizar la modificación de la caja de forma asincrona
     */
    public class ModificarCajaTask extends AsyncTask<String, Void, Integer>{

        /**
         * The new values are written into the mCaja object itself, so any holder of that same
         * reference sees them, and it is then passed to update.
         */
        @Override
        protected Integer doInBackground(String... datos) {

            //Se obtienen los nuevos valores para la caja y se actualizan en el objeto; un peso que
            //no es un número deja la caja como estaba
            double peso;
            try {
                peso = Double.parseDouble(datos[1]);
            } catch (NumberFormatException e) {
                return -1;
            }
            mCaja.setNombre(datos[0]);
            mCaja.setPeso(peso);

            //Se actualiza la caja en la base de datos
            mCajaViewModel.update(mCaja);

            return 1;
        }

        @Override
        protected void onPostExecute(Integer mensaje) {
            // On success the screen closes through the activity's back action, the same path the
            // insert task uses, though without hiding the keyboard first.
            if (mensaje == 1){
                Toast.makeText(getActivity(), "Caja modificada correctamente.", Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }else {
                Toast.makeText(getActivity(), R.string.mensaje_error, Toast.LENGTH_LONG).show();
            }
        }

    }

}
