// Stand-in for the game's question server, which can't be had here: it answers
// GET /questions.php on 127.0.0.1 with the rows of a question file, a JSON array of
// [question, right answer, wrong, wrong, wrong] rows (HTML allowed), read anew for each request.
// Start it with: java stubs/server/quizserver/QuestionServer.java [QUESTION_FILE] [PORT]
// (stubs/questions.json and port 80 by default; port 80 needs root).
package quizserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class QuestionServer {

    private final HttpServer server;
    private volatile int served;

    public QuestionServer(int port, Path questionFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/questions.php", exchange -> {
            byte[] body = Files.readAllBytes(questionFile);
            served++;
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            System.out.println(exchange.getRequestMethod() + " /questions.php: " + body.length + " bytes");
        });
        server.start();
    }

    /** How many question sets were sent. */
    public int served() {
        return served;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/questions.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        new QuestionServer(port, file);
        System.out.println("Serving " + file + " on http://127.0.0.1:" + port + "/questions.php");
    }
}
