package es.fenrivan.android.worldcurrconvert;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * Muestra las conversiones guardadas en el historial, una por fila.
 *
 */
public class Historial extends ListActivity {

    // Número máximo de conversiones que se muestran
    private static final int MAXIMO_CONVERSIONES = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historial);

        setListAdapter(new HistorialAdaptador(this,
                MenuPrincipal.historial.listar(MAXIMO_CONVERSIONES)));
    }
}
