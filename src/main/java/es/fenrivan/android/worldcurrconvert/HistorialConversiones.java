package es.fenrivan.android.worldcurrconvert;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Clase para gestionar el almacén de datos del historial de consulta
 * del usuario. Almacena y devuelve datos con la estructura:
 *  - ID (clave primaria)
 *  - Fecha (timestamp)
 *  - Moneda de origen
 *  - Cantidad
 *  - Moneda destino
 *  - Cantidad
 *
 * Al leer los datos los convierte y estructura en un vector de cadenas:
 * "fecha, origen, cantidad, destino, cantidad, factor de conversión"
 *
 */
public class HistorialConversiones extends SQLiteOpenHelper {


    public HistorialConversiones(Context context)
    {
        // Database file "dbHistorial" at schema version 1. onCreate runs only when the database
        // doesn't exist yet.
        super(context, "dbHistorial", null, 1);

    }

    /**
     * Crea las tablas de la base de datos si se necesita
     */
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE tbHistorial ("+
                   "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                   "fecha LONG, " +
                   "monedaOrigen STRING, "+
                   "valorOrigen DOUBLE, " +
                   "monedaDestino STRING, "+
                   "valorDestino DOUBLE" +
                   ")");

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Positional insert: the values must follow the table's column order after _id, and the null
     * _id lets AUTOINCREMENT assign it. The database is closed after each write.
     */
    public void guardar(long fecha, String monedaOrigen, double valorOrigen, String monedaDestino, double valorDestino) {
        SQLiteDatabase bd = this.getWritableDatabase();
        bd.execSQL("INSERT INTO tbHistorial VALUES (null,?,?,?,?,?)",
                new Object[]{fecha, monedaOrigen, valorOrigen, monedaDestino, valorDestino}
        );
        bd.close();
    }

   /**
     * Carga los detalles del historial desde la base de datos y los devuelve
     * como cadenas de la forma
     *
     *  Fecha (dd/MM/yyyy), ISO3 Origen, Cantidad origen, ISO3 Destino, Cantidad destino, factor de conversión
     */
    public Vector<String> listar(int cantidad) {

        // The latest cantidad rows are returned, newest first, because the limit applies after the
        // descending sort. Dates are formatted in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Vector<String> resultado=new Vector<String>();
        SQLiteDatabase bd=this.getReadableDatabase();
        String[] campos = new String[]{
                "fecha",
                "monedaOrigen",
                "valorOrigen",
                "monedaDestino",
                "valorDestino"};
        Cursor cursor = bd.query(
                "tbHistorial",
                campos,
                null,
                null,
                null,
                null,
                "fecha DESC, monedaOrigen ASC, monedaDestino ASC",
                Integer.toString(cantidad));

        // Doubles are concatenated with Double.toString, which always uses '.', so commas only
        // ever separate fields.
        while (cursor.moveToNext()) {
            Date resultdate = new Date(cursor.getLong(0));

            // Factor de conversión redondeado a 2 decimales
            double indiceConversion = cursor.getDouble(4) / cursor.getDouble(2);
            // The factor is destination amount over origin amount. A zero origin gives Infinity or
            // NaN rather than an exception. Math.rint rounds halves to even, unlike Math.round in
            // Conversor, so 1.125 gives 1.12.
            indiceConversion = Math.rint(indiceConversion* 100.0)/100.0;

            // Formato de salida
            resultado.add(
                    sdf.format(resultdate) +
                            "," +
                            cursor.getString(1) +
                            "," +
                            cursor.getDouble(2) +
                            "," +
                            cursor.getString(3) +
                            "," +
                            cursor.getDouble(4) +
                            "," +
                            indiceConversion
            );

        }

        cursor.close();
        bd.close();


        return resultado;
    }

}
