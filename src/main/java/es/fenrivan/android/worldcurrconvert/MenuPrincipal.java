/*
 * Main menu screen: onCreate builds a new conversion history in a public static field, wires four
 * buttons to open four other activities, and then plays an entrance animation on each title and
 * button. The options menu is inflated from a menu resource, and its settings item is consumed
 * without doing anything.
 */
package es.fenrivan.android.worldcurrconvert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

public class MenuPrincipal extends AppCompatActivity {
    /**
     * Being static, this outlives any single instance of the activity, and it is replaced with a
     * fresh HistorialConversiones every time onCreate runs.
     */
    public static HistorialConversiones historial;

    private Context contexto;
    private Button bConvertir, bIndice, bHistorial, bPreferencias;
    private TextView twTitulo1, twTitulo2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_principal);

        // The base context is kept because it is used both to build the history and as the source
        // of every Intent in the click listeners.
        contexto = getBaseContext();

        historial = new HistorialConversiones(this.contexto);

        twTitulo1 = (TextView) findViewById(R.id.titulo1);
        twTitulo2 = (TextView) findViewById(R.id.titulo2);
        bConvertir = (Button) findViewById(R.id.bConvertir);
        bIndice = (Button) findViewById(R.id.bIndice);
        bHistorial = (Button) findViewById(R.id.bHistorial);
        bPreferencias = (Button) findViewById(R.id.bPreferencias);

        // Each listener builds an explicit Intent from the stored context to one target activity
        // and passes no extras, so the target starts without arguments.
        bConvertir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(contexto, Conversor.class);
                startActivity(i);
            }
        });

        bIndice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(contexto, Indices.class);
                startActivity(i);
            }
        });

        bHistorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(contexto, Historial.class);
                startActivity(i);
            }
        });

        bPreferencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(contexto, Preferencias.class);
                startActivity(i);
            }
        });

        // Each view has its own animation resource, loaded here with the activity as context.
        Animation animacion1 = AnimationUtils.loadAnimation(this, R.anim.titulo1);
        Animation animacion2 = AnimationUtils.loadAnimation(this, R.anim.titulo2);
        Animation animacion3 = AnimationUtils.loadAnimation(this, R.anim.convertir);
        Animation animacion4 = AnimationUtils.loadAnimation(this, R.anim.indice);
        Animation animacion5 = AnimationUtils.loadAnimation(this, R.anim.historial);
        Animation animacion6 = AnimationUtils.loadAnimation(this, R.anim.preferencias);

        // Animations start only after every view has been found, and each one is paired with the
        // view of the same name, for example titulo2 with twTitulo2.
        twTitulo1.startAnimation(animacion1);
        twTitulo2.startAnimation(animacion2);
        bConvertir.startAnimation(animacion3);
        bIndice.startAnimation(animacion4);
        bHistorial.startAnimation(animacion5);
        bPreferencias.startAnimation(animacion6);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menu_principal, menu);
        // Returning true makes the inflated menu visible.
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
            // The settings item is marked as handled but triggers no action; any other id falls
            // through to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
