// Stand-in for the program's registration server (serverUrl in sgMIDlet), a licence server that
// can't be had here. It never accepts a key: every request is answered "1", WRONG CD KEY.
// It prints each request line. Start it with its port, then start the program with the JVM's
// proxy settings pointing at it (see README):
//   java -cp target/classes RegistrationServer 8642
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RegistrationServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getProtocol());
                byte[] reply = "1".getBytes("US-ASCII");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream body = exchange.getResponseBody();
                body.write(reply);
                body.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("registration stand-in on port " + server.getAddress().getPort());
    }
}
