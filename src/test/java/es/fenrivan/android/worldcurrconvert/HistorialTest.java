/*
 * Opens the history screen from the main menu after saving entries straight into
 * MenuPrincipal.historial. It checks the row count, the text of one row, and which entries are
 * kept when there are too many.
 */
package es.fenrivan.android.worldcurrconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistorialTest {

    @Test
    public void muestraUnaFilaPorConversionGuardada() {
        Historial vacio = Prueba.abrir(Historial.class, R.id.bHistorial);
        assertEquals(0, vacio.getListAdapter().getCount());

        long fecha = System.currentTimeMillis();
        MenuPrincipal.historial.guardar(fecha, "EUR", 10.0, "USD", 11.04);
        Historial historial = Prueba.abrir(Historial.class, R.id.bHistorial);

        assertEquals(1, historial.getListAdapter().getCount());
        View fila = historial.getListAdapter().getView(0, null, historial.getListView());
        // The same instant formatted in the default time zone keeps this right on any day.
        assertEquals("Fecha: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date(fecha)),
                ((TextView) fila.findViewById(R.id.fecha)).getText().toString());
        // 11.04 / 10.0 = 1.104, shown in brackets as 1.1.
        assertEquals("10.0 EUR <=> 11.04 USD (1.1)",
                ((TextView) fila.findViewById(R.id.conversion)).getText().toString());
    }

    @Test
    public void muestraLasConversionesMasRecientes() {
        // The main menu opens the history; one conversion more than the screen shows, a day apart
        Robolectric.buildActivity(MenuPrincipal.class).setup();
        for (int i = 1; i <= 101; i++) {
            // 86400000 ms is one day, so entry i is dated i days after the epoch and entry 101 is
            // the newest.
            MenuPrincipal.historial.guardar(i * 86400000L, "EUR", i, "USD", i);
        }
        ListAdapter lista = Prueba.abrir(Historial.class, R.id.bHistorial).getListAdapter();

        assertEquals(100, lista.getCount());
        // 100 is the cap in Historial; row 0 is entry 101, its int amount stored as 101.0.
        assertTrue(lista.getItem(0).toString(), lista.getItem(0).toString().contains(",EUR,101.0,"));
    }
}
