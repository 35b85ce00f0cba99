// stand-in for the WeOCR service: answers tesseract's reading of the upload in <pre>
package weocr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

public class WeOcrServer implements HttpHandler {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/cgi-bin/weocr/submit_e2.cgi", new WeOcrServer());
        server.start();
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = new byte[Integer.parseInt(exchange.getRequestHeaders().getFirst("Content-Length"))];
        new DataInputStream(exchange.getRequestBody()).readFully(body);
        // one char a byte, so string indexes are byte offsets; the file is the last part
        String text = new String(body, "ISO-8859-1");
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"userfile\"")) + 4;
        int end = text.lastIndexOf("\r\n--");
        Process tesseract = new ProcessBuilder("tesseract", "stdin", "stdout").start();
        OutputStream image = tesseract.getOutputStream();
        image.write(body, start, end - start);
        image.close();
        String read = new Scanner(tesseract.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        byte[] page = ("<html><body><pre>\n" + read + "</pre></body></html>").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, page.length);
        exchange.getResponseBody().write(page);
        exchange.close();
    }
}
