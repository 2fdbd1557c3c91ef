/*
 * Checks the main menu. Its titles and buttons start animating on creation, it creates
 * MenuPrincipal.historial, and each of its four buttons starts the matching screen.
 */
package es.fenrivan.android.worldcurrconvert;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest {

    @Test
    public void animaSusVistasYCadaBotonAbreSuPantalla() throws Exception {
        // The animations are running right after creation
        MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class).create().get();
        for (int vista : new int[]{R.id.titulo1, R.id.titulo2, R.id.bConvertir, R.id.bIndice,
                R.id.bHistorial, R.id.bPreferencias}) {
            assertNotNull(menu.findViewById(vista).getAnimation());
        }
        assertNotNull(MenuPrincipal.historial);

        // Indices sends a request on opening, so the service is started first and esperar lets
        // that request end before the next screens open.
        Prueba.arrancarServicio();
        Prueba.abrir(Conversor.class, R.id.bConvertir);
        Prueba.abrir(Indices.class, R.id.bIndice);
        Prueba.esperar();
        Prueba.abrir(Historial.class, R.id.bHistorial);
        Prueba.abrir(Preferencias.class, R.id.bPreferencias);
    }
}
