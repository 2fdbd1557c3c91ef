package es.fenrivan.android.worldcurrconvert;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        assertEquals("Fecha: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date(fecha)),
                ((TextView) fila.findViewById(R.id.fecha)).getText().toString());
        assertEquals("10.0 EUR <=> 11.04 USD (1.1)",
                ((TextView) fila.findViewById(R.id.conversion)).getText().toString());
    }
}
