package es.fenrivan.android.worldcurrconvert;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
 * Currency converter screen. The amount being typed lives in textMonedaOrigen as plain text, where
 * a single space " " stands for empty. The converted amount goes to textMonedaDestino once the web
 * lookup returns.
 */
public class Conversor extends AppCompatActivity {

    Spinner spMonedaOrigen;
    Spinner spMonedaDestino;
    private String[] listaMonedas;
    private Vector<Button> botones;
    private TextView textMonedaOrigen, textMonedaDestino;
    private Context contexto;
    private Double factorConversion;
    private CalcularConversion tarea;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversor);

        // Kept so the background task's error handler can build its Toast.
        contexto=getBaseContext();

        botones=new Vector<Button>();
        textMonedaDestino=(TextView)findViewById(R.id.tDestino);
        textMonedaOrigen=(TextView)findViewById(R.id.tOrigen);

        // Calculo la lista de monedas disponibles
        listaMonedas = getResources().getStringArray(R.array.monedaLocal);

        // Calculo las monedas por defecto que se usarán como origen y destino de la
        // conversion de divisas
        SharedPreferences preferencias;
        preferencias=PreferenceManager.getDefaultSharedPreferences(this);
        // Preferences hold the chosen currency as a string index into listaMonedas. A value
        // outside the array throws here. Only the first three characters of the entry, its
        // currency code, are used afterwards.
        int moneda = Integer.parseInt(
                preferencias.getString("monedaLocal", "42")
        );
        String monedaLocal = listaMonedas[moneda].substring(0,3);
        moneda = Integer.parseInt(
                preferencias.getString("monedaExtranjera", "139")
        );
        String monedaExtranjera = listaMonedas[moneda].substring(0,3);

        // Muestro las monedas autoseleccionadas en las listas desplegables
        // correspondientes
        spMonedaOrigen = (Spinner)
                findViewById(R.id.moneda_origen);
        spMonedaDestino = (Spinner)
                findViewById(R.id.moneda_destino);

        // Both spinners share one adapter over the same array, so a position means the same
        // currency in each.
        ArrayAdapter<String> adaptadorArray = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                listaMonedas);
        spMonedaOrigen.setAdapter(adaptadorArray);
        spMonedaDestino.setAdapter(adaptadorArray);

        // buscarEntrada maps the stored code back to a position and falls back to the first entry
        // if the code is absent.
        spMonedaOrigen.setSelection(buscarEntrada(monedaLocal,listaMonedas));
        spMonedaDestino.setSelection(buscarEntrada(monedaExtranjera,listaMonedas));

        // Changing either currency clears both amounts, so no result stays next to a pair it
        // wasn't computed for.
        spMonedaOrigen.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        textMonedaOrigen.setText(" ");
                        textMonedaDestino.setText(" ");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // do nothing
                    }
                }
        );


        spMonedaDestino.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        textMonedaOrigen.setText(" ");
                        textMonedaDestino.setText(" ");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // do nothing
                    }
                }
        );

        // Every key, the decimal key included, goes through sePulsaNumeroE, which appends the
        // button's text. The decimal key is told apart only by having a tag.
        Button boton = (Button) findViewById(R.id.bComa);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaNumeroE(v);
            }
        });
        botones.add(boton);

        boton = (Button) findViewById(R.id.b0);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaNumeroE(v);
            }
        });
        botones.add(boton);

        boton = (Button) findViewById(R.id.b1);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaNumeroE(v);
            }
        });
        botones.add(boton);


        boton = (Button) findViewById(R.id.b2);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaNumeroE(v);
            }
        });
        botones.add(boton);


        boton = (Button) findViewById(R.id.b3);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaNumeroE(v);
            }
        });
        botones.add(boton);

        boton = (Button) findViewById(R.id.b4);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaNumeroE(v);
            }
        });
        botones.add(boton);

        boton = (Button) findViewById(R.id.b5);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaNumeroE(v);
            }
        });
        botones.add(boton);

        boton = (Button) findViewById(R.id.b6);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaNumeroE(v);
            }
        });
        botones.add(boton);

        boton = (Button) findViewById(R.id.b7);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaNumeroE(v);
            }
        });
        botones.add(boton);

        boton = (Button) findViewById(R.id.b8);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaNumeroE(v);
            }
        });
        botones.add(boton);

        boton = (Button) findViewById(R.id.b9);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaNumeroE(v);
            }
        });
        botones.add(boton);

        // The equals and clear keys share sePulsaAccionE and are distinguished by their tag.
        boton = (Button) findViewById(R.id.bIgual);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaAccionE(v);
            }
        });
        botones.add(boton);

        boton = (Button) findViewById(R.id.bClear);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sePulsaAccionE(v);
            }
        });
    }

    /**
     * Busca la posición de una moneda en la lista a partir de su código ISO.
     *
     * @param moneda código de tres letras de la moneda buscada
     * @param monedas lista de monedas disponibles
     * @return posición de la moneda en la lista, o 0 si no se encuentra
     */
    public int buscarEntrada(String moneda, String[] monedas)
    {
        // Linear scan comparing the three-letter prefix of each entry. Every entry must be at
        // least three characters long or substring throws. For {"EUR x","USD y"} and "USD" it
        // returns 1. For "XYZ" it returns 0, the same as a match on the first entry.
        int pos=0;

        while (pos<monedas.length && !monedas[pos].substring(0,3).equals(moneda))
            pos++;

        if (pos>=monedas.length)
            pos=0;

        return pos;
    }

    /**
     * Handles the clear and equals keys. Only a tag of exactly "Borrar" clears; any other tag
     * starts a conversion.
     */
    public void sePulsaAccionE(View view) {
        if (((String)view.getTag()).compareTo("Borrar")==0) {
            textMonedaOrigen.setText(" ");
            textMonedaDestino.setText(" ");
        }
        else
        if (textMonedaOrigen.getText().length()>0 &&
                !textMonedaOrigen.getText().equals(" ") &&
                ((String)textMonedaOrigen.getText()).compareTo(".")!=0) {

            // Reached only when the amount is non-empty, is not the " " placeholder and is not a
            // lone ".", which Double.parseDouble would reject in the background. Parameters follow
            // the order the task expects: origin code, amount text, destination code.
            tarea = new CalcularConversion();
            tarea.execute(new String[]{
                    spMonedaOrigen.getSelectedItem().toString().substring(0, 3),
                    (String) textMonedaOrigen.getText(),
                    spMonedaDestino.getSelectedItem().toString().substring(0, 3)
            });
        }
    }

    /**
     * Digit and decimal key handler. Any keystroke clears the previous result. The decimal key,
     * the only one with a tag, is ignored while the amount already contains a '.', so at most one
     * decimal point can be typed.
     */
    private void sePulsaNumeroE(View view){

        Button boton= (Button)view;

        textMonedaDestino.setText("");

        if (boton.getTag()!=null && ((String) textMonedaOrigen.getText()).indexOf(".") >= 0) {
            // Se intenta añadir una coma decimal y el texto ya tiene una coma
        } else {
            // The " " placeholder is replaced rather than appended to, so the first key doesn't
            // leave a leading space.
            if (textMonedaOrigen.getText().equals(" ")) {
                textMonedaOrigen.setText(boton.getText());
            }
            else{
                textMonedaOrigen.setText(textMonedaOrigen.getText() + (String) boton.getText());
            }
        }
    }

    /**
     * A conversion still running ends with its screen, also when the screen is rotated: its dialog
     * is dismissed while its window exists, and the cancelled task leaves the gone views alone.
     */
    @Override
    protected void onDestroy() {
        if (tarea != null) {
            tarea.progreso.dismiss();
            tarea.cancel(true);
        }
        super.onDestroy();
    }

    // Estructura del menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_conversor, menu);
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

    /**
     *
     * Clase asincrona para realizar el calculo de la conversión entre
     * divisas. Prerequisitos: los parámetros serán Strings con la
     * siguiente estructura: [MonedaOrigen,Valor,MonedaDestino]
     *
     * Resultado: Pondrá en el TextView correspondiente del Activity el valor
     * numérico ajustado a 2 decimales y lo guardará en el historial.
     *
     * Muestra un ProgressDialog mientras se realiza el cálculo y un Toast
     * si se produce un error.
     *
     */
    private class CalcularConversion extends AsyncTask<String, Integer, Double>
    {
        private ProgressDialog progreso;
        private Double valorFrom;
        private String monedaFrom;
        private String monedaTo;


        /**
         * Lanza la ventana de progreso.
         */
        @Override
        protected void onPreExecute(){
            // Cancelling the dialog also cancels the task and interrupts the background request. A
            // cancelled AsyncTask does not call onPostExecute.
            progreso = new ProgressDialog(Conversor.this);
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progreso.setMessage("Calculando...");
            progreso.setCancelable(true);
            progreso.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            progreso.show();
        }

        /**
         * Obtiene el factor de conversion entre las dos monedas dadas que será
         * usado posteriormente para obtener el valor convertido. Considera los
         * parámetros como Strings según clase definida.
         *
         * @param params moneda origen, valor y moneda destino
         * @return factor de conversión entre ambas monedas, o -1 si hubo un error
         */
        @Override
        protected Double doInBackground(String... params) {

            // These fields are set on the background thread and read in onPostExecute, and
            // AsyncTask makes them visible there. The amount text must parse as a double.
            monedaFrom = params[0];
            valorFrom = Double.parseDouble(params[1]);
            monedaTo = params[2];

            return obtenerFactorConversion(monedaFrom, monedaTo);
        }

        /**
         * Pone el resultado en el TextView correspondiente del Activity
         * tras calcular el valor final (y redondearlo y ajustarlo a
         * 2 decimales. Lo hace en el campo destino de la conversión
         */
        @Override
        protected void onPostExecute(Double res){

            // A negative factor is the -1 error marker. The Toast has already been shown, so only
            // the dialog is dismissed. Example: 10 units at 1.1043 gives 11.043; Math.round on the
            // hundredths turns it into 11.04.
            if (res >= 0) {
                double resultado = valorFrom * res;
                resultado =  Math.round(resultado * 100.0)/100.0;

                // Milliseconds since the epoch, the form the history table stores and later
                // formats as a date.
                long fecha = System.currentTimeMillis();

                textMonedaDestino.setText(String.valueOf(resultado));

                // Every successful conversion is stored in the shared history with the rounded
                // result, not the raw product.
                MenuPrincipal.historial.guardar(fecha, this.monedaFrom, valorFrom, this.monedaTo, resultado);
            }

            progreso.dismiss();
        }

        /**
         * Obtiene el factor de conversión entre dos monedas a partir de la consulta
         * a su servicio web.
         *
         * @param MonOrigen moneda origen
         * @param MonDestino moneda destino
         * @return valor positivo con la tasa de conversión entre ambas monedas;
         * -1 si se ha producido un error.
         */
        private double obtenerFactorConversion(String MonOrigen, String MonDestino)
        {

            // Stays -1 on any failure: bad URL, network error, parser setup, or a rate that
            // doesn't parse as a double.
            double resultado=-1;

            try {

                URL url = new URL("http://www.webservicex.net/CurrencyConvertor.asmx/ConversionRate?" +
                        "FromCurrency=" + MonOrigen +
                        "&ToCurrency=" + MonDestino);


                SAXParserFactory factoria =
                        SAXParserFactory.newInstance();
                // Namespace-aware, so that endElement gets the element's local name
                factoria.setNamespaceAware(true);
                SAXParser analizador =
                        factoria.newSAXParser();
                XMLReader lector =
                        analizador.getXMLReader();
                InterpreteXML interpreteXML = new InterpreteXML();
                lector.setContentHandler(interpreteXML);
                // openStream performs the HTTP request. This runs inside doInBackground, off the
                // UI thread.
                InputSource fuente = new InputSource(url.openStream());
                try {
                    lector.parse(fuente);
                } finally {
                    // Releases the connection, also when the parse throws
                    fuente.getByteStream().close();
                }

                resultado=interpreteXML.getFactorConversion();
            }
            catch(Exception e) {
                // Hay que mostrar el mensaje de error en el Toast correspondiente
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A Toast has to be shown from the UI thread, and this method runs on the
                        // background thread.
                        Toast.makeText(
                                contexto,
                                "ERROR: "+getResources().getString(R.string.error_red),
                                Toast.LENGTH_LONG).show();
                    }
                });
                resultado = -1;
            }

            return resultado;
        }

        /**
         * SAX handler that takes the text of the element named "double" as the rate. If no such
         * element arrives, the parse ends in an error.
         */
        private class InterpreteXML extends DefaultHandler {


            private double factorConversion;
            private StringBuilder contenido;


            InterpreteXML() {
                super();
                factorConversion=-1;
                contenido=new StringBuilder();
            }

            public double getFactorConversion() {
                return factorConversion;
            }

            public void startElement(String uri, String localName,
                                     String qName, Attributes attributes) throws SAXException {
                super.startElement(uri, localName, qName, attributes);
                // Each opening tag discards the text collected so far, so the buffer holds only
                // text since the latest opening tag.
                contenido.setLength(0);
            }


            public void characters(char[] ch, int start, int length)
                    throws SAXException {
                super.characters(ch, start, length);
                // The parser may deliver an element's text in several chunks, so the chunks are
                // appended rather than assigned.
                contenido.append(ch,start,length);}

            public void endElement(String uri, String localName,
                                   String qName) throws SAXException {
                super.endElement(uri, localName, qName);

                if (localName.equals("double")) {
                    // A non-numeric value throws out of parse and ends in the caller's catch,
                    // which returns -1.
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


}
