package org.fenrator.calculadora_taras;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.fenrator.calculadora_taras.fragments.FragmentLogin;

/**
 * The app's only activity: holds the screens' container and hands out the session, the Google
 * sign-in client and the premium purchase to the fragments.
 */
public class Calculadora extends AppCompatActivity {

    /**
     * These are static so fragments reach them through the getters. Each onCreate replaces them,
     * so after recreation they belong to the new activity.
     */
    private static SessionManager mSession;
    private static GoogleSignInClient mGoogleSignInClient;
    private static PagoPremium pagoPremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculadora);

        mSession = new SessionManager(this);
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build());
        pagoPremium = new PagoPremium(this);

        // The login screen is the first one, so it is not added to the back stack.
        if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the fragment manager restores the current
            // screen, and replacing it here would send the user back to login.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contenedor, new FragmentLogin()).commit();
        }
    }

    public static SessionManager getmSession() {
        return mSession;
    }

    public static GoogleSignInClient getmGoogleSignInClient() {
        return mGoogleSignInClient;
    }

    public static PagoPremium getPagoPremium() {
        return pagoPremium;
    }

}
