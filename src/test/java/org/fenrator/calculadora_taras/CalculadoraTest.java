/*
 * Runs the Calculadora activity under Robolectric and drives it with clicks, typed text and dialog
 * buttons. Each test checks the fragment in the container, view texts, toasts and stored rows.
 * Every test gets a fresh activity and database in iniciar, and cerrarBaseDeDatos closes the
 * database afterwards. The main looper advances only through idle(), while Room work runs on other
 * threads, so esperar polls a condition and enSegundoPlano runs DAO calls off the test thread.
 * Sign-in answers come back as activity results carrying an account or a status.
 */
package org.fenrator.calculadora_taras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.fenrator.calculadora_taras.db.Caja;
import org.fenrator.calculadora_taras.db.CajaDAO;
import org.fenrator.calculadora_taras.db.CajasDatabase;
import org.fenrator.calculadora_taras.fragments.FragmentCajas;
import org.fenrator.calculadora_taras.fragments.FragmentInicio;
import org.fenrator.calculadora_taras.fragments.FragmentLogin;
import org.fenrator.calculadora_taras.fragments.FragmentModeloCaja;
import org.fenrator.calculadora_taras.fragments.FragmentPublicidad;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs, tapped through from its start as a user does. Google's sign-in service and Play
 * Billing are absent here: the tests hand in their answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculadoraTest {

    private ActivityController<Calculadora> controlador;
    private Calculadora activity;

    /**
     * The database is made for this test's application first: the view model factory of the
     * library keeps the first test's application for good.
     */
    @Before
    public void iniciar() {
        CajasDatabase.getInstance(RuntimeEnvironment.getApplication());
        // setup() drives the activity through create, start and resume, so FragmentLogin is
        // already in the container when a test starts.
        controlador = Robolectric.buildActivity(Calculadora.class).setup();
        activity = controlador.get();
    }

    /** Each test gets its own database, once the fragments' background work is done. */
    @After
    public void cerrarBaseDeDatos() throws Exception {
        // An empty task queued on AsyncTask's serial executor completes only after every task
        // queued before it, so get() waits for pending fragment work.
        FutureTask<Void> fin = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(fin);
        fin.get();
        // The singleton has no reset method, so the private static field is cleared by reflection
        // after closing, letting the next getInstance build a new database.
        Field instancia = CajasDatabase.class.getDeclaredField("INSTANCE");
        instancia.setAccessible(true);
        ((CajasDatabase) instancia.get(null)).close();
        instancia.set(null, null);
    }

    /** Also the start command of the README: saves the first screen as target/calculadora.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arrancaEnElAcceso() throws Exception {
        assertTrue(pantalla() instanceof FragmentLogin);
        assertNotNull(vista(R.id.sign_in_button));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode lets drawing
        // produce real pixels.
        Bitmap imagen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(imagen));
        try (OutputStream png = new FileOutputStream("target/calculadora.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void entrarMuestraElNombreYLaFoto() throws Exception {
        // Port 0 asks the system for a free port, read back later from getAddress().
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ByteArrayOutputStream foto = new ByteArrayOutputStream();
        // An 8 by 8 blank PNG is enough for BitmapFactory to decode a bitmap.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", foto);
        servidor.createContext("/foto.png", intercambio -> {
            intercambio.sendResponseHeaders(200, foto.size());
            intercambio.getResponseBody().write(foto.toByteArray());
            intercambio.close();
        });
        servidor.start();
        try {
            entrar("http://127.0.0.1:" + servidor.getAddress().getPort() + "/foto.png");
            assertTrue(pantalla() instanceof FragmentInicio);
            assertEquals("Ana Tara", texto(R.id.tV_Usuario));
            ImageView perfil = vista(R.id.round_Profile);
            // The loopback server serves the photo, so the check polls, idling the main looper,
            // until the view holds the BitmapDrawable that setImageBitmap produces.
            esperar(() -> perfil.getDrawable() instanceof BitmapDrawable);
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            servidor.stop(0);
        }
    }

    @Test
    public void entradaFallidaSeQuedaYSinFotoQuedaLaImagenPorDefecto() {
        // A cancelled result carrying only a failed status and no account; the login screen must
        // stay.
        Intent fallo = new Intent().putExtra("googleSignInStatus", new Status(12501));
        shadowOf(activity).receiveResult(pulsarEntrar(), Activity.RESULT_CANCELED, fallo);
        idle();
        assertTrue(pantalla() instanceof FragmentLogin);

        entrar(null);
        assertTrue(pantalla() instanceof FragmentInicio);
        // With a null photo URL the view keeps its default drawable, which the check expects to be
        // a GradientDrawable.
        assertTrue(((ImageView) vista(R.id.round_Profile)).getDrawable() instanceof GradientDrawable);
    }

    @Test
    public void valorarAbreLaTiendaOLaWeb() {
        entrar(null);
        pulsar(R.id.iV_ValorarApp);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        responder(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialogo.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Before any handler is registered for the market: link, the expected intent is the https
        // page.
        pulsar(R.id.iV_ValorarApp);
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=org.fenrator.calculadora_taras"),
                shadowOf(activity).getNextStartedActivity().getData());

        // Registers a resolver for the market: link, after which the started intent must name that
        // store's package.
        ResolveInfo tienda = new ResolveInfo();
        tienda.activityInfo = new ActivityInfo();
        tienda.activityInfo.name = "com.android.vending.Tienda";
        tienda.activityInfo.applicationInfo = new ApplicationInfo();
        tienda.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=org.fenrator.calculadora_taras")), tienda);
        pulsar(R.id.iV_ValorarApp);
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void salirPideConfirmacion() {
        entrar(null);
        // Clicked through its first child, like the login button in pulsarDentro.
        pulsarDentro(R.id.sign_in_button_inicio);
        responder(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        pulsarDentro(R.id.sign_in_button_inicio);
        responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anadirCajaLaGuardaYLaLista() {
        abrir(R.id.iV_ConfigCajas);
        // The form appears only after background work, so the screen is polled rather than checked
        // at once.
        pulsar(R.id.fB_ModelCaja);
        esperar(() -> pantalla() instanceof FragmentModeloCaja);
        escribir(R.id.eT_NomCajaModel, "Caja grande");
        pulsar(R.id.btn_AceptarCajaModel);
        assertEquals("Faltan datos por introducir.", ShadowToast.getTextOfLatestToast());
        // A comma decimal is refused: the save fails with the error toast and the form stays.
        escribir(R.id.eT_PesoCajaModel, "1,5");
        pulsar(R.id.btn_AceptarCajaModel);
        esperar(() -> "Se ha producido un error.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pantalla() instanceof FragmentModeloCaja);

        escribir(R.id.eT_PesoCajaModel, "1.5");
        pulsar(R.id.btn_AceptarCajaModel);
        // Two waits: first the list screen returns, then its LiveData delivers the new row and the
        // RecyclerView lays it out.
        esperar(() -> pantalla() instanceof FragmentCajas);
        esperar(() -> pantalla() instanceof FragmentCajas && filas().getChildCount() == 1);
        assertEquals("Caja añadida correctamente.", ShadowToast.getTextOfLatestToast());
        assertEquals("Caja grande", ((TextView) filas().getChildAt(0).findViewById(R.id.tV_NombreFila)).getText().toString());
        assertEquals("1.5 Kg.", ((TextView) filas().getChildAt(0).findViewById(R.id.tV_PesoFila)).getText().toString());
    }

    @Test
    public void modificarCajaCambiaSuFila() throws Exception {
        // guardar blocks until the insert ends, so the list's first LiveData emission already
        // carries this row.
        guardar(new Caja("Caja pequeña", 0.5));
        abrir(R.id.iV_ConfigCajas);
        esperar(() -> filas().getChildCount() == 1);
        filas().getChildAt(0).performClick();
        idle();
        // The activity is rebuilt with the form open; the fields must still show the tapped box,
        // and the old activity reference is replaced because recreate() makes a new instance.
        controlador.recreate();
        activity = controlador.get();
        assertEquals("Caja pequeña", texto(R.id.eT_NomCajaModel));
        assertEquals("0.5", texto(R.id.eT_PesoCajaModel));

        escribir(R.id.eT_NomCajaModel, "Caja mediana");
        // A blank weight is also an error, like the comma in the add test.
        escribir(R.id.eT_PesoCajaModel, " ");
        pulsar(R.id.btn_AceptarCajaModel);
        esperar(() -> "Se ha producido un error.".equals(ShadowToast.getTextOfLatestToast()));
        escribir(R.id.eT_PesoCajaModel, "0.75");
        pulsar(R.id.btn_AceptarCajaModel);
        esperar(() -> pantalla() instanceof FragmentCajas);
        assertEquals("Caja modificada correctamente.", ShadowToast.getTextOfLatestToast());
        // The stored rows are read directly to confirm an update in place: still one row, with the
        // new values.
        List<Caja> cajas = enSegundoPlano(() -> dao().getAllCajas());
        assertEquals(1, cajas.size());
        assertEquals("Caja mediana", cajas.get(0).getNombre());
        assertEquals(0.75, cajas.get(0).getPeso(), 0);
    }

    @Test
    public void sinPremiumSoloCincoCajas() throws Exception {
        // Five stored boxes still allow the form; a sixth makes the same button open
        // FragmentPublicidad with a toast.
        guardarCajas(5);
        abrir(R.id.iV_ConfigCajas);
        pulsar(R.id.fB_ModelCaja);
        esperar(() -> pantalla() instanceof FragmentModeloCaja);

        // Back to the list so the button is pressed again with six boxes stored.
        activity.onBackPressed();
        guardarCajas(1);
        pulsar(R.id.fB_ModelCaja);
        esperar(() -> pantalla() instanceof FragmentPublicidad);
        assertEquals("No eres premium.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comprarSinPlayBillingNoDaPremium() throws Exception {
        guardarCajas(6);
        abrir(R.id.iV_ConfigCajas);
        pulsar(R.id.fB_ModelCaja);
        esperar(() -> pantalla() instanceof FragmentPublicidad);
        pulsar(R.id.btn_ComprarPublicidad);
        // The test expects billing setup to fail here, producing avisar's toast and leaving the
        // flag false.
        esperar(() -> "Los pagos de Google Play no están disponibles.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Calculadora.getPagoPremium().getPurchaseValueFromPref());

        pulsar(R.id.btn_CancelarPublicidad);
        assertTrue(pantalla() instanceof FragmentCajas);
    }

    @Test
    public void compraEntregadaDaPremium() throws Exception {
        guardarCajas(6);
        abrir(R.id.iV_ConfigCajas);
        // Hands the listener a premium purchase built from JSON; the flag is set at once, so the
        // add button opens the form despite six boxes.
        Calculadora.getPagoPremium().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"premium\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "firma")));
        assertTrue(Calculadora.getPagoPremium().getPurchaseValueFromPref());
        pulsar(R.id.fB_ModelCaja);
        esperar(() -> pantalla() instanceof FragmentModeloCaja);
    }

    @Test
    public void calcularRestaLasCajasDelBruto() throws Exception {
        guardar(new Caja("Caja A", 0.5));
        guardar(new Caja("Caja B", 1.2));
        abrir(R.id.iV_Calcular);
        Spinner tipos = vista(R.id.sp_tipoCajas);
        // The spinner fills once the LiveData query returns both rows.
        esperar(() -> tipos.getCount() == 2);
        tipos.setSelection(1);
        idle();
        assertEquals("Caja B", texto(R.id.tV_NombreCaja));
        assertEquals("1.2Kg.", texto(R.id.tV_PesoCaja));
        tipos.setSelection(0);
        idle();

        // Gross: 100 + 20.5 - 0.5 = 120.0, printed from a double with " Kg.".
        operar("100", R.id.btn_sumar);
        operar("20.5", R.id.btn_sumar);
        operar("0.5", R.id.btn_restar);
        assertEquals("120.0 Kg.", texto(R.id.tV_resultadoBruto));
        // Four boxes of Caja A, the first row by id, at 0.5 Kg give 2.0 Kg of tare, and 120.0 -
        // 2.0 leaves 118.0 net.
        escribir(R.id.eT_cajas, "4");
        pulsar(R.id.btn_calcular);
        assertEquals("2.0 Kg.", texto(R.id.tV_mostrarPesoCajas));
        assertEquals("118.0 Kg.", texto(R.id.tV_resultadoNeto));
    }

    @Test
    public void calcularSinPesoAvisaYBorrarVuelveACero() {
        abrir(R.id.iV_Calcular);
        // With an empty weight, the toast appears and the gross stays at its initial "0".
        pulsar(R.id.btn_sumar);
        assertEquals("Introduce un peso para poder operar.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", texto(R.id.tV_resultadoBruto));
        // A comma decimal is rejected here too, with a different message from the empty case.
        operar("2,5", R.id.btn_sumar);
        assertEquals("Introduce un peso válido para poder operar.", ShadowToast.getTextOfLatestToast());
        // With no boxes stored the spinner is empty, so calculating asks for a box.
        escribir(R.id.eT_cajas, "4");
        pulsar(R.id.btn_calcular);
        assertEquals("Selecciona una caja para poder operar.", ShadowToast.getTextOfLatestToast());

        operar("7", R.id.btn_sumar);
        // Clearing resets all three totals to "0", not to "0.0 Kg.".
        pulsar(R.id.btn_borrar);
        assertEquals("0", texto(R.id.tV_resultadoBruto));
        assertEquals("0", texto(R.id.tV_mostrarPesoCajas));
        assertEquals("0", texto(R.id.tV_resultadoNeto));
    }

    /**
     * The sign-in button starts an activity for result; its intent is kept for receiveResult to
     * answer, and the queue is cleared so later reads see only later starts.
     */
    private Intent pulsarEntrar() {
        pulsarDentro(R.id.sign_in_button);
        Intent pedida = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        return pedida;
    }

    /** Plays Google's sign-in service: its answer for the account "Ana Tara". */
    private void entrar(String foto) {
        // Builds the account the home screen reads; a null foto leaves its photo Uri null.
        GoogleSignInAccount cuenta = GoogleSignInAccount.zaa("1", null, "ana@example.com", "Ana Tara", "Ana", "Tara",
                foto == null ? null : Uri.parse(foto), 0L, "1", Collections.singleton(new Scope("profile")));
        Intent respuesta = new Intent().putExtra("googleSignInAccount", cuenta)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Answering the request intent with RESULT_OK delivers the account through the activity's
        // result path.
        shadowOf(activity).receiveResult(pulsarEntrar(), Activity.RESULT_OK, respuesta);
        idle();
    }

    private void abrir(int boton) {
        entrar(null);
        pulsar(boton);
    }

    private Fragment pantalla() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contenedor);
    }

    /**
     * Searches the whole activity, so the id must be unique among the views on screen.
     */
    private <T extends View> T vista(int id) {
        return activity.findViewById(id);
    }

    private String texto(int id) {
        return ((TextView) vista(id)).getText().toString();
    }

    private RecyclerView filas() {
        return vista(R.id.rv_ListadoCajas);
    }

    private void escribir(int id, String texto) {
        ((TextView) vista(id)).setText(texto);
    }

    /**
     * Every click is followed by an idle so posted work and fragment transactions run before the
     * next check.
     */
    private void pulsar(int id) {
        vista(id).performClick();
        idle();
    }

    /** A SignInButton takes its clicks through its inner button. */
    private void pulsarDentro(int id) {
        ((ViewGroup) vista(id)).getChildAt(0).performClick();
        idle();
    }

    private void responder(int boton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        idle();
    }

    private void operar(String peso, int boton) {
        escribir(R.id.eT_peso, peso);
        pulsar(boton);
    }

    /**
     * Robolectric's paused main looper runs queued tasks only when idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work behind the condition is done. */
    private static void esperar(BooleanSupplier condicion) {
        // Up to 500 rounds of 10 ms, about five seconds; then the final assertTrue reports a
        // condition that never held.
        for (int i = 0; i < 500 && !condicion.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condicion.getAsBoolean());
    }

    private CajaDAO dao() {
        // The same singleton the app uses, so rows inserted here show up in its LiveData.
        return CajasDatabase.getInstance(activity).cajaDAO();
    }

    private void guardar(Caja caja) throws Exception {
        enSegundoPlano(() -> {
            dao().insert(caja);
            return null;
        });
    }

    private void guardarCajas(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each box weighs 1 Kg; only the count matters to the tests using it.
            guardar(new Caja("Caja " + i, 1));
        }
    }

    /** Room refuses the main thread, which is the test's. */
    private static <T> T enSegundoPlano(Callable<T> tarea) throws Exception {
        FutureTask<T> futuro = new FutureTask<>(tarea);
        // A new thread per task; get() blocks until it ends and rethrows its failure wrapped in an
        // ExecutionException.
        new Thread(futuro).start();
        return futuro.get();
    }

}
