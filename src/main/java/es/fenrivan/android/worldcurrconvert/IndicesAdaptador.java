/*
 * Shows one row per currency from the strings Indices builds, each already formatted as rate, code
 * and name, so getView only inflates a row and sets that text. Count, item and id all come
 * straight from the Vector and the row position.
 */
package es.fenrivan.android.worldcurrconvert;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * Gestiona el vector de cadenas con el factor de conversión de cada moneda
 * y las muestra en la lista.
 *
 */
public class IndicesAdaptador extends BaseAdapter {

    private final Activity actividad;
    private final Vector<String> lista;

    public IndicesAdaptador(Activity actividad, Vector<String> lista) {
        super();
        this.actividad = actividad;
        this.lista = lista;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = actividad.getLayoutInflater();
        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.indices_elemento_lista, null, false);

        TextView twInformacion = (TextView) view.findViewById(R.id.informacion);

        twInformacion.setText(lista.elementAt(position));

        return view;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
