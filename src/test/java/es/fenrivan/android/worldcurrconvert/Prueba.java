package es.fenrivan.android.worldcurrconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: the stand-in web service (stubs/ServicioDivisas.java), opening a screen
 * from the main menu, and waiting for a screen's background request.
 */
final class Prueba {

    private static int puerto;

    /**
     * Starts the stand-in once, over the table of stubs/ without ZWL, the last currency of the
     * list, so that exactly one currency fails; then points the JVM's HTTP proxy at it.
     */
    static void arrancarServicio() throws Exception {
        if (puerto == 0) {
            List<String> tasas = Files.readAllLines(Path.of("stubs/tasas.properties"));
            tasas.removeIf(linea -> linea.startsWith("ZWL="));
            Path tabla = Files.write(Files.createTempFile("tasas", ".properties"), tasas);
            Process servicio = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/ServicioDivisas.java", "0", tabla.toString())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(servicio::destroy));
            puerto = Integer.parseInt(
                    new BufferedReader(new InputStreamReader(servicio.getInputStream())).readLine());
        }
        apuntarProxy(puerto);
    }

    /** Points the proxy at a closed port: no web service answers. */
    static void sinServicio() throws Exception {
        try (ServerSocket libre = new ServerSocket(0)) {
            apuntarProxy(libre.getLocalPort());
        }
    }

    /** Points the proxy at a service that answers every request with a document that has no rate. */
    static void sinTasa() throws Exception {
        HttpServer servicio = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servicio.createContext("/", intercambio -> {
            byte[] cuerpo = "<string xmlns=\"http://www.webserviceX.NET/\">Sin datos</string>".getBytes();
            intercambio.sendResponseHeaders(200, cuerpo.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(cuerpo);
            }
        });
        servicio.start();
        apuntarProxy(servicio.getAddress().getPort());
    }

    private static void apuntarProxy(int puertoProxy) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(puertoProxy));
    }

    /** Starts the main menu, presses a button and starts the screen it asks for. */
    static <T extends Activity> T abrir(Class<T> pantalla, int boton) {
        MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        menu.findViewById(boton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        T actividad = Robolectric.buildActivity(pantalla, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return actividad;
    }

    /** Waits until the background task dismisses its progress dialog, running the main looper. */
    static void esperar() throws InterruptedException {
        Dialog progreso = ShadowDialog.getLatestDialog();
        long limite = System.currentTimeMillis() + 60000;
        while (progreso.isShowing()) {
            assertTrue("the request did not end", System.currentTimeMillis() < limite);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
