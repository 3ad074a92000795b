package org.fenrator.calculadora_taras;

import androidx.fragment.app.Fragment;

/**
 * Screen changes and the calculator's arithmetic.
 */
public class Utils {

    /**
     * Shows the fragment in the activity's container; the back action returns to the previous one.
     */
    public static void displayFragment(Calculadora activity, Fragment fragment) {
        // The current screen's view is destroyed. addToBackStack lets the back action rebuild it.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.contenedor, fragment).addToBackStack(null).commit();
    }

    /**
     * These are plain doubles, so 0.1 + 0.2 gives 0.30000000000000004, not 0.3.
     */
    public static double sumar(double a, double b) {
        return a + b;
    }

    /**
     * Subtracts the second value from the first.
     */
    public static double restar(double a, double b) {
        return a - b;
    }

}
