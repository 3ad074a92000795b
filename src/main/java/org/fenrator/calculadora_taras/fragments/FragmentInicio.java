/*
 * Home screen shown after sign-in. It reads the user's name and photo URL from the session held by
 * Calculadora and shows them. One tile opens FragmentCalcular and another opens FragmentCajas. A
 * third asks through a dialog whether to rate the app and then opens its store listing. The
 * icon-only sign-in button asks whether to exit; on yes it signs out of the shared Google client
 * and finishes the activity. It also carries helpers to set a sign-in button's label and to
 * download an image into a Bitmap on a background task.
 */
package org.fenrator.calculadora_taras.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.SignInButton;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.fenrator.calculadora_taras.Calculadora;
import org.fenrator.calculadora_taras.ImageUtil;
import org.fenrator.calculadora_taras.R;
import org.fenrator.calculadora_taras.SessionManager;
import org.fenrator.calculadora_taras.Utils;
import org.fenrator.calculadora_taras.views.RoundedImageView;

public class FragmentInicio extends Fragment implements View.OnClickListener {

    private ImageView iv_calcular, iv_cajas, iv_puntua;
    private RoundedImageView profilePic;
    private TextView tV_usuario;
    private SessionManager mSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inicio, container, false);
        // Fetched before inicializarUI, which reads the name and photo URL from it.
        mSession = Calculadora.getmSession();
        inicializarUI(view);
        return view;
    }

    private void inicializarUI(View v) {
        iv_calcular = v.findViewById(R.id.iV_Calcular);
        iv_cajas = v.findViewById(R.id.iV_ConfigCajas);
        iv_puntua = v.findViewById(R.id.iV_ValorarApp);
        String imgURL = mSession.getPhotoUrl();

        tV_usuario = v.findViewById(R.id.tV_Usuario);
        tV_usuario.setText(mSession.getNombre());

        profilePic = v.findViewById(R.id.round_Profile);
        // The photo is only loaded when a URL was stored; FragmentLogin stores null for accounts
        // without one.
        if (imgURL != null) {
            ImageUtil.displayImage(profilePic, imgURL, null, getActivity());
        }

        SignInButton signInButton = v.findViewById(R.id.sign_in_button_inicio);
        // Icon-only size, so the button shows no text; here it serves as the exit control handled
        // in onClick.
        signInButton.setSize(SignInButton.SIZE_ICON_ONLY);

        v.findViewById(R.id.sign_in_button_inicio).setOnClickListener(this);

        iv_calcular.setOnClickListener(this);
        iv_cajas.setOnClickListener(this);
        iv_puntua.setOnClickListener(this);
    }

    //SignInButton estandar text
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Sets the text of the first TextView child and stops; a button with no TextView child is
        // left as is.
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * Returns null on any failure, since every exception is caught and printed. The network read
     * blocks, so this belongs off the UI thread, which is where LoadImage calls it.
     */
    public Bitmap loadBitmap(String imageUrl) {
        Bitmap bm = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            URLConnection connection = new URL(imageUrl).openConnection();
            connection.connect();
            is = connection.getInputStream();
            // Buffers the stream in 8192-byte chunks for the decoder.
            bis = new BufferedInputStream(is, 8192);
            bm = BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    class LoadImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only the first URL passed to execute is used.
            return loadBitmap(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        }
    }

    @Override
    public void onClick(View v) {
        // All click listeners of this screen share this method, keyed on the clicked view's id.
        switch (v.getId()) {
            case R.id.iV_Calcular:
                Fragment fcalcular = new FragmentCalcular();
                Utils.displayFragment((Calculadora) getActivity(), fcalcular);
                break;
            case R.id.iV_ConfigCajas:
                Fragment fcajas = new FragmentCajas();
                Utils.displayFragment((Calculadora) getActivity(), fcajas);
                break;
            case R.id.iV_ValorarApp:
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                // Not cancelable, so pressing back or tapping outside won't dismiss it; only its
                // two buttons do.
                alert.setMessage("Valora la aplicación en Google Play!")
                        .setCancelable(false)
                        .setPositiveButton("Vale, ir a Google Play", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                AbrirCalificacionesApp(getActivity());
                            }
                        })
                        .setNegativeButton("Ahora no", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alert.create().show();
                break;
            case R.id.sign_in_button_inicio:
               AlertDialog.Builder alertb = new AlertDialog.Builder(getActivity());
                        alertb.setTitle("Salir de Calculadora.")
                        .setMessage("Deseas salir?")
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.dismiss();
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Signs out of the client shared through Calculadora, then closes
                                // the host activity.
                                Calculadora.getmGoogleSignInClient().signOut();
                                getActivity().finish();
                            }
                        });
                alertb.create().show();
                break;
        }
    }

    public static void AbrirCalificacionesApp(final Context context) {
        final String appPackageName = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + appPackageName));
        boolean marketFound = false;

        // Lists every activity able to handle the market link; only one belonging to
        // "com.android.vending" is used.
        final List<ResolveInfo> otherApps = context.getPackageManager()
                .queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name);
                // NEW_TASK lets this start from a context that is not an Activity.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Setting the component pins the intent to the store activity found above, so no
                // chooser is shown.
                rateIntent.setComponent(componentName);
                context.startActivity(rateIntent);
                marketFound = true;
                break;
            }
        }
        // Reached when no store app matched; the browser, or any app that handles the https link,
        // opens the listing.
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            context.startActivity(webIntent);
        }
    }

}
