package es.fenrivan.android.worldcurrconvert;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Obtiene los indices correspondientes a transformar desde la moneda local
 * a cada una de las existentes en la lista. Lanza un único hilo de consulta
 * a Internet como "tarea asíncrona" para no bloquear el "hilo de interfaz de
 * usuario".
 *
 */

public class Indices extends ListActivity {

    private Activity actividad;
    private String[] listaMonedas;
    private TextView monedaLocal;
    private int indiceMonedaLocal;
    private CalcularConversion tarea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_indices);


        actividad=this;
        monedaLocal=(TextView)findViewById(R.id.tOrigen);

        // Calculo la lista de monedas disponibles
        listaMonedas = getResources().getStringArray(R.array.monedaLocal);

        // Same preference as the converter screen: a string index into listaMonedas.
        indiceMonedaLocal = Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(this).
                        getString("monedaLocal","42")
        );

        monedaLocal.setText(listaMonedas[indiceMonedaLocal]);


        // A single task fetches every rate. It starts again each time the activity is created.
        tarea = new CalcularConversion();
        tarea.execute(indiceMonedaLocal);

    }

    /**
     * The task ends with its screen, also when the screen is rotated: its dialog is dismissed
     * while its window exists, and the cancelled task leaves the gone list alone.
     */
    @Override
    protected void onDestroy() {
        tarea.progreso.dismiss();
        tarea.cancel(true);
        super.onDestroy();
    }


    /**
     * Clase asincrona para obtener los factores de conversión desde una
     * moneda a todas las demás. Prerequisitos: el parámetro será el índice
     * de la moneda local en la lista de monedas.
     *
     * Resultado: Pondrá en la lista del Activity un elemento por moneda con
     * su factor de conversión.
     *
     * Muestra un ProgressDialog con el avance y un Toast si se produce un error.
     *
     */

    private class CalcularConversion extends AsyncTask<Integer, Integer, String> {
        private ProgressDialog progreso;
        private int indiceMoneda;

        /**
         * Lanza la ventana de progreso y sus condiciones
         */
        @Override
        protected void onPreExecute(){
            progreso = new ProgressDialog(Indices.this);
            progreso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progreso.setMessage("Obteniendo indices...");
            progreso.setCancelable(true);
            progreso.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            progreso.setMax(100);
            progreso.setProgress(0);
            progreso.show();

        }

        /**
         * Obtiene el factor de conversion entre la moneda dada y cada una de
         * las demás monedas de la lista.
         *
         * @param params índice de la moneda de origen
         * @return cadena con los resultados de cada moneda separados por comas,
         * cada uno de la forma "factor ISO3 (nombre)"
         */
        @Override
        protected String doInBackground(Integer... params) {

            // Builds "rate CODE (name)" entries joined by commas. It skips the local currency and
            // any currency whose request failed, which returns an empty string. If the last
            // currency is skipped or fails, a trailing comma is left. That is harmless because
            // String.split drops trailing empty strings.
            indiceMoneda = params[0];
            StringBuilder resultado = new StringBuilder();


            for (int i = 0; i < listaMonedas.length; i++) {

                if (i != indiceMoneda) {
                    if (!obtenerMonedaIndice(indiceMoneda, i).equals("")) {

                        resultado.append(obtenerMonedaIndice(indiceMoneda, i));

                        if (i!=listaMonedas.length-1)
                            resultado.append(",");

                    }

                    // Intenta actualizar el ProgressDialog ...
                    publishProgress(i*100/listaMonedas.length-1);
                }

            }

            return resultado.toString();
        }

        /**
         * Actualiza la barra de progreso si aún no ha finalizado
         * @param porc porcentaje de avance
         */
        @Override
        protected void onProgressUpdate(Integer ... porc) {
            // Runs on the UI thread after each publishProgress; the bar's maximum is 100.
            progreso.setProgress(porc[0]);
        }

        /**
         * Genera el adaptador que usará la lista de factores para cada moneda
         * @param res cadena con los resultados de cada moneda separados por comas
         *
         */
        @Override
        protected void onPostExecute(String res){

            Vector<String> resultados=new Vector<String>();

            // If nothing came back, no adapter is set and the list stays empty. Each failure has
            // already raised its own Toast.
            if (res.length()>0) {
                String[] auxiliar = res.split(",");

                for (int i = 0; i < auxiliar.length; i++) {
                   resultados.add(auxiliar[i]);
                }

                setListAdapter(new IndicesAdaptador(actividad, resultados));
            }

            progreso.dismiss();
        }


        /**
         * Obtiene el factor de conversión entre dos monedas a partir de la consulta
         * a su servicio web.
         *
         * @param indOrigen índice de la moneda origen
         * @param indDestino índice de la moneda destino
         * @return String con la tasa de conversión entre ambas monedas, o vacío si hubo un error
         */
        private String obtenerMonedaIndice(int indOrigen, int indDestino)
        {

            // The empty string is the failure marker that doInBackground checks for.
            String resultado="";

            try {

                // Codes are the first three characters of each entry. substring(4) below takes the
                // name after the code and one separator character, so entries need at least four
                // characters. For an entry "USD name" and a rate of 1.1, the result is "1.1 USD
                // (name)".
                URL url = new URL("http://www.webservicex.net/CurrencyConvertor.asmx/ConversionRate?" +
                        "FromCurrency=" + listaMonedas[indOrigen].substring(0,3) +
                        "&ToCurrency=" + listaMonedas[indDestino].substring(0,3));


                SAXParserFactory factoria =
                        SAXParserFactory.newInstance();
                // Namespace-aware, so that endElement gets the element's local name
                factoria.setNamespaceAware(true);
                SAXParser analizador = factoria.newSAXParser();
                XMLReader lector =
                analizador.getXMLReader();
                InterpreteXML interpreteXML = new InterpreteXML();
                lector.setContentHandler(interpreteXML);
                InputSource fuente = new InputSource(url.openStream());
                try {
                    lector.parse(fuente);
                } finally {
                    // Releases the connection, also when the parse throws
                    fuente.getByteStream().close();
                }

                // A negative rate, like a response without an element named double, ends the parse
                // in the catch below, so no entry is made for it.
                if (interpreteXML.getFactorConversion() >= 0) {
                    resultado = interpreteXML.getFactorConversion()+
                            " "+
                            listaMonedas[indDestino].substring(0,3)+
                            " ("+
                            listaMonedas[indDestino].substring(4)+
                            ")";
                }

            }
            catch(Exception e) {
                // A Toast has to be posted to the UI thread. One appears for each currency whose
                // request fails.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actividad.getApplicationContext(),
                                "ERROR: "+getResources().getString(R.string.error_red),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            return resultado;
        }

        /**
         * Same handling as the converter's parser. The buffer is reset at each opening tag, text
         * chunks are appended, and the text of the last "double" element becomes the rate. A
         * non-numeric value, or no such element, throws out of parse into the catch above.
         */
        private class InterpreteXML extends DefaultHandler {


            private double factorConversion;
            private StringBuilder contenido;

            InterpreteXML() {
                super();
                factorConversion=-1;
                contenido=new StringBuilder();
            }

            public Double getFactorConversion() {
                return factorConversion;
            }

            public void startElement(String uri, String localName,
                                     String qName, Attributes attributes) throws SAXException {
                super.startElement(uri, localName, qName, attributes);
                contenido.setLength(0);
            }


            public void characters(char[] ch, int start, int length)
                    throws SAXException {
                super.characters(ch, start, length);
                contenido.append(ch,start,length);}

            public void endElement(String uri, String localName,
                                   String qName) throws SAXException {
                super.endElement(uri, localName, qName);

                if (localName.equals("double")) {
                    factorConversion=Double.parseDouble(contenido.toString());
                }
            }

            public void endDocument() throws SAXException {
                super.endDocument();
                // A response without the rate is an error, not a rate of 0
                if (factorConversion < 0)
                    throw new SAXException("Sin factor de conversión");
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_indices, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
