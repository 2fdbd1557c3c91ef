/*
 * Stand-in for the currency web service that Conversor and Indices call,
 * http://www.webservicex.net/CurrencyConvertor.asmx/ConversionRate, which can't be reached here.
 * It answers ConversionRate?FromCurrency=XXX&ToCurrency=YYY with the service's document,
 * <double xmlns="http://www.webserviceX.NET/">rate</double>, where the rate is worked out from the
 * value of each currency in a table (tasas.properties beside this file), and with HTTP 404 for a
 * code that the table lacks.
 *
 * Start it from the project's root: java stubs/ServicioDivisas.java [port [table]]
 * It listens on 127.0.0.1 (any free port when none is given) and prints the port. The app reaches it
 * with its URL unchanged through the JVM's proxy settings: -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ServicioDivisas {

    public static void main(String[] args) throws IOException {
        Properties tasas = new Properties();
        Path tabla = Path.of(args.length > 1 ? args[1] : "stubs/tasas.properties");
        try (Reader lector = Files.newBufferedReader(tabla)) {
            tasas.load(lector);
        }

        // Headers and body leave at once, with no wait for the client's acknowledgement
        System.setProperty("sun.net.httpserver.nodelay", "true");
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HttpServer servidor = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/CurrencyConvertor.asmx/ConversionRate",
                intercambio -> responder(intercambio, tasas));
        servidor.start();
        System.out.println(servidor.getAddress().getPort());
    }

    private static void responder(HttpExchange intercambio, Properties tasas) throws IOException {
        Map<String, String> parametros = new HashMap<>();
        String consulta = intercambio.getRequestURI().getRawQuery();
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            String[] claveValor = par.split("=", 2);
            if (claveValor.length == 2)
                parametros.put(claveValor[0], URLDecoder.decode(claveValor[1], StandardCharsets.UTF_8));
        }
        String origen = tasas.getProperty(String.valueOf(parametros.get("FromCurrency")));
        String destino = tasas.getProperty(String.valueOf(parametros.get("ToCurrency")));

        int estado = 404;
        String cuerpo = "Unknown currency";
        if (origen != null && destino != null) {
            BigDecimal tasa = new BigDecimal(origen).divide(new BigDecimal(destino), new MathContext(6));
            estado = 200;
            cuerpo = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<double xmlns=\"http://www.webserviceX.NET/\">" + tasa.toPlainString() + "</double>";
        }

        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        intercambio.sendResponseHeaders(estado, bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }
}
