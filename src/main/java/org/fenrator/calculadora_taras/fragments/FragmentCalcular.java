/*
 * Weighs a load as gross minus tare. The user types weights that are added to or subtracted from a
 * running gross total, which is kept as the text of a result view. The user then picks a box type
 * from a spinner filled by a background database read and enters a box count; calculating
 * multiplies the box's weight by the count and subtracts that from the gross to give the net.
 * Results are rounded to three decimals and shown with a " Kg." suffix, which is stripped again by
 * splitting on the space whenever the total is read back. Creating the view also prints the device
 * name, an IPv4 address and the SDK level to standard output.
 */
package org.fenrator.calculadora_taras.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.fenrator.calculadora_taras.CajaSpinnerAdapter;
import org.fenrator.calculadora_taras.R;
import org.fenrator.calculadora_taras.Utils;
import org.fenrator.calculadora_taras.db.Caja;
import org.fenrator.calculadora_taras.db.CajaViewModel;
import org.fenrator.calculadora_taras.db.CajasDatabase;

public class FragmentCalcular extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Caja mCaja;
    private CajaViewModel mViewModel;
    private Button btn_sumar, btn_restar, btn_calcular, btn_borrar;
    private CajaSpinnerAdapter spinnerAdapter;
    private EditText peso;
    private EditText cajas;
    private Spinner tipoCajas;
    private TextView resultadoBruto;
    private TextView resultadoNeto;
    private TextView mostrarPesoCajas;
    /**
     * Static, so shared by every instance of this fragment; each inicializarUI call rebinds them
     * to the views of the newest layout.
     */
    private static TextView tv_nombrecaja, tv_pesocaja;

    private static double mPeso;

    private double totalBruto;

    /**
     * Same list, in the same order, that backs the spinner adapter, so a spinner position indexes
     * it directly.
     */
    private List<Caja> mListCajas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calcular, container, false);

        System.out.println("Movil " + obtenerNombreDeDispositivo());
        System.out.println("IP " + getIP());
        System.out.println("Version " + Build.VERSION.SDK_INT);

        inicializarUI(view);

        return view;
    }

    private void inicializarUI(View v) {
        btn_sumar = v.findViewById(R.id.btn_sumar);
        btn_restar = v.findViewById(R.id.btn_restar);
        btn_calcular = v.findViewById(R.id.btn_calcular);
        btn_borrar = v.findViewById(R.id.btn_borrar);

        peso = v.findViewById(R.id.eT_peso);
        cajas = v.findViewById(R.id.eT_cajas);

        resultadoBruto = v.findViewById(R.id.tV_resultadoBruto);
        resultadoNeto = v.findViewById(R.id.tV_resultadoNeto);

        mostrarPesoCajas = v.findViewById(R.id.tV_mostrarPesoCajas);
        tv_nombrecaja = v.findViewById(R.id.tV_NombreCaja);
        tv_pesocaja = v.findViewById(R.id.tV_PesoCaja);

        tipoCajas = v.findViewById(R.id.sp_tipoCajas);

        btn_sumar.setOnClickListener(this);
        btn_restar.setOnClickListener(this);
        btn_calcular.setOnClickListener(this);
        btn_borrar.setOnClickListener(this);
        tipoCajas.setOnItemSelectedListener(this);

        // Fills the spinner asynchronously; until it finishes there are no items and mCaja stays
        // null.
        new LlenarSpinner().execute();
    }

    // Devuelve la última dirección IPv4 no loopback del dispositivo
    public static String getIP() {
        String ip = "";
        try {
            // Any exception here, such as a failed interface lookup, is logged, and the address
            // found so far, or the empty string, is returned.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {

                    if (!addr.isLoopbackAddress()) {
                        if (addr instanceof Inet4Address) {
                            ip = addr.getHostAddress().toUpperCase(new Locale("es", "MX"));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("ContentValues", "Ex getting IP value " + ex.getMessage());
        }

        return ip;
    }

    public String obtenerNombreDeDispositivo() {
        String fabricante = Build.MANUFACTURER;
        String modelo = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it. Example: maker "acme"
        // with model "acme Z9" gives "Acme Z9", and with model "Z9" also gives "Acme Z9".
        if (modelo.startsWith(fabricante)) {
            return primeraLetraMayuscula(modelo);
        } else {
            return primeraLetraMayuscula(fabricante) + " " + modelo;
        }
    }

    private String primeraLetraMayuscula(String str) {
        // Null or empty input gives an empty string rather than failing on charAt.
        if (str == null || str.length() == 0) {
            return "";
        }
        char primera = str.charAt(0);
        if (Character.isUpperCase(primera)) {
            return str;
        } else {
            return Character.toUpperCase(primera) + str.substring(1);
        }
    }

    public static double round(double value) {
        double scale = Math.pow(10, 3);
        // Math.round returns a long, and dividing by the double scale restores the fraction.
        // Example: 2.34567 becomes 2345.67, rounds to 2346, then gives 2.346.
        return Math.round(value * scale) / scale;
    }

    private void setAdapter(List<Caja> cajas) {
        spinnerAdapter = new CajaSpinnerAdapter(getActivity(), cajas);
        tipoCajas.setAdapter(spinnerAdapter);
    }

    /**
     * The typed weight, or null once the user is told that it is not a number.
     */
    private Double pesoValido() {
        // Empty text also lands in the catch, since parsing an empty string throws
        // NumberFormatException; the toast is shown here so callers only need to check for null.
        try {
            return Double.parseDouble(peso.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "Introduce un peso válido para poder operar.", Toast.LENGTH_LONG).show();
            return null;
        }
    }

    public void sumarValores() {
        if (peso.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Introduce un peso para poder operar.", Toast.LENGTH_LONG).show();
        } else {
            Double input = pesoValido();
            if (input == null) {
                return;
            }
            // Takes the number before the first space, so "12.5 Kg." reads as 12.5 and the bare
            // "0" set by limpiarEdittext reads as 0.
            double bruto = Double.parseDouble(resultadoBruto.getText().toString().split(" ")[0]);
            double result = Utils.sumar(input, bruto);
            resultadoBruto.setText(String.valueOf(round(result)) + " Kg.");
            peso.setText("");
        }
    }

    public void restarValores() {
        if (peso.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Introduce un peso para poder operar.", Toast.LENGTH_LONG).show();
        } else {
            Double input = pesoValido();
            if (input == null) {
                return;
            }
            double bruto = Double.parseDouble(resultadoBruto.getText().toString().split(" ")[0]);
            // The current total goes first and the typed weight second.
            double result = Utils.restar(bruto, input);
            resultadoBruto.setText(String.valueOf(round(result)) + " Kg.");
            peso.setText("");
        }
    }

    public void calcular() {
        // Until the spinner has selected a box, mCaja is null, and the user is asked to choose one.
        if (cajas.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Introduce un peso para poder operar.", Toast.LENGTH_LONG).show();
        } else if (mCaja == null) {
            Toast.makeText(getActivity(), "Selecciona una caja para poder operar.", Toast.LENGTH_LONG).show();
        } else {

            double num_cajas = Double.parseDouble(cajas.getText().toString());

            // Example: a box of 1.5 Kg with "4" typed gives 6.0 Kg of tare, and a gross of "50.0
            // Kg." then gives a net of 44.0 Kg.
            double pesocajas = mCaja.getPeso() * num_cajas;
            double result = Double.parseDouble(resultadoBruto.getText().toString().split(" ")[0]) - pesocajas;

            mostrarPesoCajas.setText(String.valueOf(round(pesocajas)) + " Kg.");
            resultadoNeto.setText(String.valueOf(round(result)) + " Kg.");
        }
    }

    public void limpiarEdittext() {
        peso.setText("");
        // Both totals go back to 0, so the next sum starts from zero.
        resultadoBruto.setText("0");
        cajas.setText("");
        mostrarPesoCajas.setText("0");
        resultadoNeto.setText("0");
    }

    /**
     * Reads every box from the database singleton in doInBackground, off the UI thread, and hands
     * the list to onPostExecute on the UI thread.
     */
    class LlenarSpinner extends AsyncTask<Void, Void, List<Caja>> {
        @Override
        protected List<Caja> doInBackground(Void... voids) {
            return CajasDatabase.getInstance(getActivity()).cajaDAO().getAllCajas();
        }

        @Override
        protected void onPostExecute(List<Caja> cajas) {
            // Stored before the adapter is set, so it is already in place when a selection
            // callback reads it by position.
            mListCajas = cajas;
            setAdapter(cajas);
        }
    }

    @Override
    public void onClick(View v) {
        // The four buttons share this listener, so the view id picks the action; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_borrar:
                limpiarEdittext();
                break;
            case R.id.btn_calcular:
                calcular();
                break;
            case R.id.btn_restar:
                restarValores();
                break;
            case R.id.btn_sumar:
                sumarValores();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The box comes from the adapter, while mPeso is read from mListCajas at the same
        // position, which relies on both holding the same list.
        mCaja = (Caja) parent.getItemAtPosition(position);
        mPeso = mListCajas.get(position).getPeso();
        tv_nombrecaja.setText(mCaja.getNombre());
        tv_pesocaja.setText(String.valueOf(mCaja.getPeso()) + "Kg.");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
