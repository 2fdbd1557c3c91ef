/*
 * Picks the local and foreign currencies on the preferences screen the way a user would. It then
 * checks that the conversion screen preselects them in its spinners and that the rates screen uses
 * the local one as its source.
 */
package es.fenrivan.android.worldcurrconvert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenciasTest {

    /** As a user would: taps the preference, lets its list open, then taps the currency. */
    private static void elegir(Preferencias preferencias, String clave, int moneda) {
        Preference preferencia = preferencias.findPreference(clave);
        // Passing the preference's order as the position taps its row on the preference screen;
        // the views aren't needed, so null is passed.
        preferencias.getPreferenceScreen().onItemClick(
                null, null, preferencia.getOrder(), 0);
        // Idling lets the currency list dialog open before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
        // The position is an index into the currency list, and Preferencias stores that index as a
        // string.
        shadowOf(lista).clickOnItem(moneda);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lasMonedasElegidasSonLasDeConversorEIndices() throws Exception {
        Preferencias preferencias = Prueba.abrir(Preferencias.class, R.id.bPreferencias);
        elegir(preferencias, "monedaLocal", 45); // GBP
        elegir(preferencias, "monedaExtranjera", 65); // JPY

        Conversor conversor = Prueba.abrir(Conversor.class, R.id.bConvertir);
        assertEquals("GBP Libra esterlina",
                ((Spinner) conversor.findViewById(R.id.moneda_origen)).getSelectedItem());
        assertEquals("JPY Yen japonés",
                ((Spinner) conversor.findViewById(R.id.moneda_destino)).getSelectedItem());

        // Indices sends its request on opening, so the service is started first.
        Prueba.arrancarServicio();
        Indices indices = Prueba.abrir(Indices.class, R.id.bIndice);
        // The source label is already set before the request ends.
        assertEquals("GBP Libra esterlina",
                ((TextView) indices.findViewById(R.id.tOrigen)).getText().toString());
        // Waiting here lets the request end inside this test.
        Prueba.esperar();
    }
}
