// Stand-in for the questions server (https://questions.example), used in tests and in the start command.
// HTTPS on 127.0.0.2:443 with the key in target/stubs/keystore.p12. Keeps questions in memory, seeded
// from stubs/questions.json (a handler that fails on the data answers 500):
//   POST /Question.php          {"Question": "...", "Name": "..."} -> {"message":"Success"}
//   GET  /GetQuestions-vi.php   {"data":[{"Question": "...", "Link": ".../question/<n>"}, ...]}
//   GET  /question/<n>          a small HTML page with question n and the asker's name
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionsServer {
    public static final String BASE = "https://questions.example";
    /** Its own loopback address, as port 443 of 127.0.0.1 is the blog stand-in's. */
    private static final byte[] ADDRESS = {127, 0, 0, 2};
    private static final String JSON = "application/json; charset=UTF-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PAGE = Pattern.compile("/question/(\\d{1,9})");

    /** Each entry holds "Question" and "Name", oldest first; question n is entry n - 1. */
    private final List<JsonObject> questions = new ArrayList<>();
    private final HttpsServer server;

    /** Starts the server seeded with the questions in the class-path resource /stubs/questions.json. */
    public static QuestionsServer start() throws Exception {
        return start(new String(BlogServer.resource("questions.json"), StandardCharsets.UTF_8));
    }

    /** Starts the server seeded with a JSON array of {"Question","Name"}, or an object with a "questions" array. */
    public static QuestionsServer start(String questionsJson) throws Exception {
        return new QuestionsServer(questionsJson);
    }

    private QuestionsServer(String questionsJson) throws Exception {
        JsonElement json = JsonParser.parseString(questionsJson);
        JsonArray seed = json.isJsonArray() ? json.getAsJsonArray() : json.getAsJsonObject().getAsJsonArray("questions");
        for (JsonElement q : seed) questions.add(q.getAsJsonObject());
        server = BlogServer.https(InetAddress.getByAddress(ADDRESS));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("QuestionsServer listening on " + BASE + "/ (127.0.0.2:443)");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Matcher m = PAGE.matcher(path);
            if (path.equals("/Question.php") && method.equals("POST")) {
                post(ex);
            } else if (path.equals("/GetQuestions-vi.php") && method.equals("GET")) {
                JsonArray data = new JsonArray();
                for (int i = 0; i < questions.size(); i++) {
                    JsonObject q = new JsonObject();
                    q.addProperty("Question", questions.get(i).get("Question").getAsString());
                    q.addProperty("Link", BASE + "/question/" + (i + 1));
                    data.add(q);
                }
                JsonObject body = new JsonObject();
                body.add("data", data);
                sendJson(ex, 200, body);
            } else if (m.matches() && method.equals("GET")
                    && Integer.parseInt(m.group(1)) >= 1 && Integer.parseInt(m.group(1)) <= questions.size()) {
                JsonObject q = questions.get(Integer.parseInt(m.group(1)) - 1);
                String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Question "
                        + m.group(1) + "</title></head>\n<body><h1>" + BlogServer.esc(q.get("Question").getAsString())
                        + "</h1>\n<p>Asked by " + BlogServer.esc(q.get("Name").getAsString()) + "</p></body></html>\n";
                BlogServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                BlogServer.send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) { // a stored question without its text or name
            BlogServer.send(ex, 500, "text/plain; charset=UTF-8", "Server error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Stores {"Question","Name"} when both are non-empty; anything else answers the error the app reads. */
    private void post(HttpExchange ex) throws IOException {
        String question = null, name = null;
        try {
            JsonObject in = JsonParser.parseString(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            question = in.get("Question").getAsString().trim();
            name = in.get("Name").getAsString().trim();
        } catch (RuntimeException e) { // malformed JSON, not an object, missing or non-text field
        }
        if (question == null || name == null || question.isEmpty() || name.isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Name and question are required");
            error.addProperty("error", "true");
            sendJson(ex, 400, error);
            return;
        }
        JsonObject q = new JsonObject();
        q.addProperty("Question", question);
        q.addProperty("Name", name);
        questions.add(q);
        JsonObject ok = new JsonObject();
        ok.addProperty("message", "Success");
        sendJson(ex, 200, ok);
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        BlogServer.send(ex, status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
