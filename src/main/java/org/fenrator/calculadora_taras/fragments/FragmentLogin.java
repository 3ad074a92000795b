/*
 * First screen of the sign-in flow. A wide Google sign-in button, relabelled in Spanish, launches
 * the sign-in intent from the client shared through Calculadora. The result comes back to
 * onActivityResult. A successful account has its display name and photo URL saved into the shared
 * session before FragmentInicio replaces this screen. A failed sign-in is only logged, leaving the
 * user here to try again.
 */
package org.fenrator.calculadora_taras.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.fenrator.calculadora_taras.Calculadora;
import org.fenrator.calculadora_taras.R;
import org.fenrator.calculadora_taras.SessionManager;
import org.fenrator.calculadora_taras.Utils;

public class FragmentLogin extends Fragment implements View.OnClickListener {

    private ImageView iv_titulo;
    /**
     * Request code matched in onActivityResult, so results of other requests are ignored.
     */
    private static final int RC_SIGN_IN = 0;
    private static final String TAG = "FragmentLogin";

    private SessionManager mSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mSession = Calculadora.getmSession();
        inicializarUI(view);
        return view;
    }

    private void inicializarUI(View v) {
        SignInButton signInButton = v.findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        setGooglePlusButtonText(signInButton, "Accede con Google");

        v.findViewById(R.id.sign_in_button).setOnClickListener(this);
    }

    //SignInButton estandar text
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Labels the first TextView child and returns; a button without one keeps its default
        // label.
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    private void signIn() {
        Intent signInIntent = Calculadora.getmGoogleSignInClient().getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The returned task is already complete, so getResult below does not wait.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws the ApiException when sign-in failed, and the catch turns it into a
            // log line with the status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            fragmentoInicio(account);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    private void fragmentoInicio(GoogleSignInAccount account) {
        System.out.println("Signin " + account.getDisplayName());

        mSession.setNombre(account.getDisplayName());
        // Null is stored when the account has no photo, which FragmentInicio checks before loading
        // an image.
        mSession.setPhotoUrl(account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);

        Fragment finicio = new FragmentInicio();
        // The session is filled before FragmentInicio is created because its onCreateView reads
        // the name and photo from it.
        Utils.displayFragment((Calculadora) getActivity(), finicio);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
        }
    }

}
