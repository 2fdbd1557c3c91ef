/*
 * Opens the rates screen from the main menu and checks what its background request leaves behind.
 * That is either one row per currency the service can price plus an error Toast for the rest, or
 * no adapter at all when no answer has a rate. It also checks that recreating the screen closes
 * the progress dialog.
 */
package es.fenrivan.android.worldcurrconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndicesTest {

    @Test
    public void listaElCambioDesdeLaMonedaLocalAcadaOtra() throws Exception {
        Prueba.arrancarServicio();
        Indices indices = Prueba.abrir(Indices.class, R.id.bIndice);
        // The rows only exist after the request ends and its dialog is dismissed.
        Prueba.esperar();

        assertEquals("EUR Euro", ((TextView) indices.findViewById(R.id.tOrigen)).getText().toString());
        ListAdapter lista = indices.getListAdapter();
        List<Object> filas = new ArrayList<>();
        for (int i = 0; i < lista.getCount(); i++) {
            filas.add(lista.getItem(i));
        }
        // Every currency but the local one (EUR) and ZWL, which the stand-in doesn't know
        assertEquals(152, filas.size());
        assertTrue(filas.contains("1.162 USD (Dólar estadounidense)"));
        // Each row reads rate, code, then the currency name in brackets.
        assertTrue(filas.contains("0.872372 GBP (Libra esterlina)"));
        assertFalse(filas.toString().contains("EUR"));
        assertFalse(filas.toString().contains("ZWL"));
        // The one failing currency still raises the network error, while the others are listed.
        assertEquals("ERROR: " + indices.getString(R.string.error_red), ShadowToast.getTextOfLatestToast());

        TextView primera = (TextView) lista.getView(0, null, indices.getListView()).findViewById(R.id.informacion);
        // Rendering row 0 through the adapter's own row view checks the informacion field that the
        // screen shows.
        assertEquals("4.26735 AED (Dírham de los Emiratos Árabes Unidos)", primera.getText().toString());
    }

    @Test
    public void unaRespuestaSinTasaNoDaFilaSinoElError() throws Exception {
        Prueba.sinTasa();
        Indices indices = Prueba.abrir(Indices.class, R.id.bIndice);
        Prueba.esperar();

        // With no rate in any answer, no list adapter is set.
        assertNull(indices.getListAdapter());
        assertEquals("ERROR: " + indices.getString(R.string.error_red), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void girarLaPantallaCierraLaConsultaEnCurso() {
        // The paused executor never runs the request here, so the dialog is still showing when
        // recreate has to close it.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        Indices indices = Prueba.abrir(Indices.class, R.id.bIndice);
        Dialog progreso = ShadowDialog.getLatestDialog();

        indices.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progreso.isShowing());
    }
}
