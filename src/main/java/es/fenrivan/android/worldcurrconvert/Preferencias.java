package es.fenrivan.android.worldcurrconvert;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Permite elegir la moneda local y la extranjera. Cada una se guarda como
 * el índice (en forma de cadena) de la moneda en la lista monedaLocal.
 *
 */
public class Preferencias extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferencias);
    }
}
