/*
 * Shows the conversion history in a list, where each Vector element is one comma-separated line
 * built by HistorialConversiones.listar. getView splits that line to fill a row's date and
 * conversion views. The adapter keeps the caller's Vector reference, so count and items follow
 * whatever it holds when the list asks.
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
 * Gestiona el vector de cadenas del historial (cada una con los campos
 * fecha, moneda origen, cantidad origen, moneda destino, cantidad destino y
 * factor de conversión separados por comas) y los muestra en la lista.
 *
 */
public class HistorialAdaptador extends BaseAdapter {

    private final Activity actividad;
    private final Vector<String> lista;

    public HistorialAdaptador(Activity actividad, Vector<String> lista) {
        super();
        this.actividad = actividad;
        this.lista = lista;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = actividad.getLayoutInflater();
        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.historial_elemento_lista, null, false);

        TextView twFecha = (TextView) view.findViewById(R.id.fecha);
        TextView twConversion = (TextView) view.findViewById(R.id.conversion);

        String[] componentes;
        // Fields are date, source currency, source amount, target currency, target amount and
        // rate; a line with fewer than six fields throws here.
        componentes = lista.elementAt(position).split(",");

        // Appends the date to the text the layout already puts in this view.
        twFecha.setText(twFecha.getText()+componentes[0]);

        // For the fields "EUR,10.0,USD,11.2,1.12" after the date, the row reads "10.0 EUR <=> 11.2
        // USD (1.12)".
        twConversion.setText(
                componentes[2]+
                " "+
                componentes[1].substring(0,3)+
                " <=> "+
                componentes[4]+
                " "+
                componentes[3].substring(0,3)+
                " ("+componentes[5]+")"
        );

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
