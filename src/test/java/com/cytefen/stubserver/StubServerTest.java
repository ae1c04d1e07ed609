/*
 * Checks a local stub server end to end with the JDK HttpClient, using raw paths, form fields and
 * JSON bodies. Each test gets its own server, started before the test and stopped after it, so no
 * test sees another's edits or sessions; only the HttpClient is shared. The send helper builds
 * every request, json accepts only a 200 answer before parsing it, and signIn and token sit on top
 * of both to obtain the bearer token that the sheet, session and event calls need.
 */
package com.cytefen.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the stand-in server over HTTP with the paths, form fields and JSON shapes of the app's
 * callers that are not in the build yet (LoadSheetCallImpl, UpdateRowCall, the token refresh of
 * AccountInfoRepositoryImpl, the grid-events provider). ApiClientStubServerTest drives it through
 * the app's Retrofit services.
 */
public class StubServerTest {
    private static final String EMAIL = "casey.lane@example.test";
    private static final String PASSWORD = "stub-Pass-2026";

    private final HttpClient client = HttpClient.newHttpClient();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed and no port is written into the tests; they reach the server only
        // through baseUrl() and port().
        server = new StubServer().start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The path is joined to the base URL after a slash, so callers leave off the leading slash. A
     * null body sends no body, and a null token or content type leaves that header out, as the
     * sign-in and refresh posts do.
     */
    private HttpResponse<String> send(String method, String path, String token, String contentType, String body) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(server.baseUrl() + "/" + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        if (contentType != null) {
            builder.header("Content-Type", contentType);
        }
        return client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    private JsonObject json(HttpResponse<String> response) {
        // The response body is the assertion message, so a failing status shows the server's own
        // error text.
        assertEquals(response.body(), 200, response.statusCode());
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    private HttpResponse<String> signIn(String password) throws Exception {
        // Both values are URL-encoded, so the "@" in the email and any symbols in the password
        // reach the server as form data.
        String form = "u=" + URLEncoder.encode(EMAIL, StandardCharsets.UTF_8) + "&p=" + URLEncoder.encode(password, StandardCharsets.UTF_8)
                + "&recaptcha-token=none&c=2&d=robolectric";
        return send("POST", "internal/auth?level=1&loc=en_US", null, "application/x-www-form-urlencoded", form);
    }

    private String token() throws Exception {
        return json(signIn(PASSWORD)).get("accessToken").getAsString();
    }

    /**
     * Gives the objectValue of the first cell whose columnId matches, or null when the row has no
     * such cell.
     */
    private static String cellText(JsonObject row, long columnId) {
        for (JsonElement cell : row.getAsJsonArray("cells")) {
            if (cell.getAsJsonObject().get("columnId").getAsLong() == columnId) {
                return cell.getAsJsonObject().get("objectValue").getAsString();
            }
        }
        return null;
    }

    @Test
    public void readSheetUpdateRowAndReadItBack() throws Exception {
        String token = token();
        JsonObject sheet = json(send("GET", "sheets/1001?level=2&include=attachments,discussions", token, null, null));
        JsonArray rows = sheet.getAsJsonArray("rows");
        assertEquals(4, rows.size());
        assertEquals(12001, rows.get(1).getAsJsonObject().get("parentId").getAsLong());
        assertEquals("In progress", cellText(rows.get(2).getAsJsonObject(), 11002));
        assertEquals(1, rows.get(2).getAsJsonObject().getAsJsonArray("discussions").size());

        // UpdateRowCall's body, as KMMRowDataProvider writes it; the answer carries the row and
        // the new sheet version.
        JsonObject updated = json(send("PUT", "sheets/1001/rows/12003?numericDates=true", token, "application/json",
                "{\"cells\":[{\"columnId\":11002,\"objectValue\":\"Done\",\"strict\":false}],\"siblingId\":12004}"));
        assertTrue(updated.get("version").getAsLong() > sheet.get("version").getAsLong());
        JsonArray reread = json(send("GET", "sheets/1001?level=2", token, null, null)).getAsJsonArray("rows");
        // The PUT named siblingId 12004, which moves row 12003 after 12004; it therefore becomes
        // the last of the four rows, at index 3.
        JsonObject moved = reread.get(3).getAsJsonObject();
        assertEquals(12003, moved.get("id").getAsLong());
        assertEquals("Done", cellText(moved, 11002));
    }

    @Test
    public void refreshTokensAreSpentOnceAndSignOutEndsTheSession() throws Exception {
        JsonObject auth = json(signIn(PASSWORD));
        String refresh = "refresh_token=" + auth.get("refreshToken").getAsString() + "&grant_type=refresh_token&c=2&d=robolectric";
        JsonObject refreshed = json(send("POST", "internal/auth?level=1&loc=en_US&m=false", null, "application/x-www-form-urlencoded", refresh));
        assertEquals(200, send("GET", "internal/me", refreshed.get("accessToken").getAsString(), null, null).statusCode());
        // Sending the same refresh form a second time is refused with 401, because a refresh token
        // can be used only once.
        assertEquals(401, send("POST", "internal/auth?level=1&loc=en_US&m=false", null, "application/x-www-form-urlencoded", refresh).statusCode());

        // The DELETE answer is not checked. The next request, made with the same access token,
        // shows that the session has ended.
        send("DELETE", "internal/auth", refreshed.get("accessToken").getAsString(), null, null);
        HttpResponse<String> revoked = send("GET", "home", refreshed.get("accessToken").getAsString(), null, null);
        assertEquals(401, revoked.statusCode());
    }

    @Test
    public void gridEventsReachOnlyTheOtherClients() throws Exception {
        String watcher = token();
        // A second sign-in gives a separate session: watcher listens on the socket and editor
        // makes the change it should hear about.
        String editor = token();
        // The collab token is requested with the watcher's bearer token, so the socket belongs to
        // the watcher's session.
        String collabToken = json(send("POST", "collab/session-token", watcher, null, null)).get("collabSessionToken").getAsString();
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        WebSocket socket = client.newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + server.port() + "/events?token=" + collabToken), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        messages.add(data.toString());
                        // WebSocket hands over one message at a time on request; without this
                        // call, nothing after the first frame would reach the queue.
                        webSocket.request(1);
                        // Returning null lets the listener release the data at once, which is fine
                        // because it was already copied with toString.
                        return null;
                    }
                }).get(60, TimeUnit.SECONDS);
        socket.sendText("{\"type\":\"subscribe\",\"gridIds\":[\"1001\"],\"isReport\":false,\"subscriptionMessageId\":3}", true);
        // The test waits for the subscribed acknowledgement before editing, so the edits cannot
        // overtake the subscription.
        assertEquals("subscribed", JsonParser.parseString(messages.poll(60, TimeUnit.SECONDS)).getAsJsonObject().get("type").getAsString());

        String change = "{\"cells\":[{\"columnId\":11001,\"objectValue\":\"Order chairs\"}]}";
        // The watcher's edit goes first. The first event in the queue must therefore come from the
        // editor, since the watcher's own change is not sent back to it.
        send("PUT", "sheets/1001/rows/12004", watcher, "application/json", change);
        send("PUT", "sheets/1001/rows/12004", editor, "application/json", change);
        JsonObject event = JsonParser.parseString(messages.poll(60, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("grid.row.update", event.get("actionType").getAsString());
        JsonObject rowData = event.getAsJsonObject("data").getAsJsonObject("rowData");
        // Events carry ids that the app's IdMasker.mask turns into the API ids.
        long maskedRowId = (Long.reverse(rowData.get("rowId").getAsLong()) >>> 11) ^ 0x13614e784L;
        assertEquals(12004, maskedRowId);
        JsonObject firstCell = rowData.getAsJsonArray("cells").get(0).getAsJsonObject();
        // The cell's current.dataString carries the text that was just written.
        assertEquals("Order chairs", firstCell.getAsJsonObject("current").get("dataString").getAsString());
        assertNull("the watcher's own change is not sent back", messages.poll(300, TimeUnit.MILLISECONDS));
        // The test waits for the close to finish, so the socket is shut before @After stops the
        // server.
        socket.sendClose(WebSocket.NORMAL_CLOSURE, "done").get(60, TimeUnit.SECONDS);
    }
}
