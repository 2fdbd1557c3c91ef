/*
 * Drives the Conversor screen through its keypad buttons and currency spinners, opening it afresh
 * from the main menu for each test. A conversion runs as a background request behind a progress
 * dialog, so tests that send one wait with Prueba.esperar before reading the result, the error
 * Toast and MenuPrincipal.historial. The failure test repoints the proxy partway through, and the
 * recreation test holds the request in a paused executor.
 */
package es.fenrivan.android.worldcurrconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConversorTest {

    private Conversor conversor;

    /**
     * Runs before every test, so each one starts with the proxy on the working service even if an
     * earlier test left it on a closed port or on a service without rates; the service process
     * itself starts only once.
     */
    @Before
    public void abrir() throws Exception {
        Prueba.arrancarServicio();
        conversor = Prueba.abrir(Conversor.class, R.id.bConvertir);
    }

    private void pulsar(int... teclas) {
        for (int tecla : teclas) {
            conversor.findViewById(tecla).performClick();
        }
    }

    private String texto(int vista) {
        return ((TextView) conversor.findViewById(vista)).getText().toString();
    }

    /**
     * Idling the main looper lets the new selection reach the screen before the caller asserts.
     */
    private void elegir(int spinner, int moneda) {
        ((Spinner) conversor.findViewById(spinner)).setSelection(moneda);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void convierteLaCantidadYLaGuardaEnElHistorial() throws Exception {
        // The preferences' defaults: EUR to USD, at 1.162 in the stand-in's table
        pulsar(R.id.b1, R.id.b0, R.id.bComa, R.id.b5, R.id.bIgual);
        Prueba.esperar();

        // 10.5 × 1.162 = 12.201, which the screen shows as 12.2.
        assertEquals("12.2", texto(R.id.tDestino));
        Vector<String> historial = MenuPrincipal.historial.listar(10);
        assertEquals(1, historial.size());
        // An entry begins with its date, so only its tail is matched: amount, currencies, result
        // and the rate as 1.16; on failure the entry is the message.
        assertTrue(historial.get(0), historial.get(0).endsWith(",EUR,10.5,USD,12.2,1.16"));
    }

    // 5 then =, which is to end in the error Toast and no result
    private void laConversionDaElError() throws Exception {
        // Cleared so that the Toast read below can only come from this conversion.
        ShadowToast.reset();
        pulsar(R.id.b5, R.id.bIgual);
        Prueba.esperar();
        assertEquals("ERROR: " + conversor.getString(R.string.error_red),
                ShadowToast.getTextOfLatestToast());
        // An empty string here, unlike the single space the clear key leaves.
        assertEquals("", texto(R.id.tDestino));
    }

    @Test
    public void unaConsultaFallidaMuestraElErrorSinResultadoNiHistorial() throws Exception {
        // The service's table has no ZWL line, so it answers this pair with HTTP 404.
        elegir(R.id.moneda_destino, 153); // ZWL, which the stand-in doesn't know
        laConversionDaElError();

        // Nothing listens on the new proxy port, so the request can't connect; USD is chosen again
        // so that only the missing service causes the error.
        Prueba.sinServicio();
        elegir(R.id.moneda_destino, 139); // USD
        laConversionDaElError();

        // A response without the rate is an error too, not a rate of 0
        Prueba.sinTasa();
        laConversionDaElError();

        assertTrue(MenuPrincipal.historial.listar(10).isEmpty());
    }

    @Test
    public void girarLaPantallaTerminaLaConsultaEnCurso() throws Exception {
        // Queued background work runs only at runAll, so the request is still under way, with its
        // dialog showing, when the screen is recreated.
        PausedExecutorService segundoPlano = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(segundoPlano);
        pulsar(R.id.b5, R.id.bIgual);
        Dialog progreso = ShadowDialog.getLatestDialog();

        conversor.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progreso.isShowing());

        // The request that was under way leaves no result behind
        segundoPlano.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MenuPrincipal.historial.listar(10).isEmpty());
    }

    @Test
    public void reglasDelTeclado() {
        // = on the empty amount, or on a lone ".", starts no request
        pulsar(R.id.bIgual, R.id.bComa, R.id.bIgual);
        assertEquals(".", texto(R.id.tOrigen));
        assertNull(ShadowDialog.getLatestDialog());

        // A second "." is ignored
        pulsar(R.id.b1, R.id.bComa, R.id.b5);
        // The 1 gives ".1", the second comma press is dropped, and the 5 gives ".15".
        assertEquals(".15", texto(R.id.tOrigen));

        // The clear key empties both amounts
        pulsar(R.id.bClear);
        // Cleared amounts hold a single space, not an empty string.
        assertEquals(" ", texto(R.id.tOrigen));
        assertEquals(" ", texto(R.id.tDestino));
    }

    @Test
    public void cambiarCualquierMonedaVaciaAmbasCantidades() {
        // A 7 is typed before each change so that there is an amount to wipe.
        pulsar(R.id.b7);
        elegir(R.id.moneda_origen, 45);
        assertEquals(" ", texto(R.id.tOrigen));
        assertEquals(" ", texto(R.id.tDestino));

        pulsar(R.id.b7);
        elegir(R.id.moneda_destino, 66);
        assertEquals(" ", texto(R.id.tOrigen));
        assertEquals(" ", texto(R.id.tDestino));
    }
}
