/*
 * Routes every request through handle by path, X-Amz-Target header and body: /_received shows or
 * clears the recorded vendor calls, AWS JSON calls go to aws, STS form calls get credentials, and
 * all else is recorded and answered by service. Unlike real DynamoDB, which requires a SigV4
 * signature on every call, it checks no signature.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app talks to, on 127.0.0.1:443 over HTTPS (certificate in
 * stubs/standin.p12), reached under the real host names through stubs/hosts:
 * - the vendor web service (Thin_client_service.asmx): company registration and sign-in, forgotten
 *   password, device registration with an installation key (a licence server: always refuses),
 *   token, device status and uninstall notices (recorded for the tests to read);
 * - the signature delta service (voucherinfo.asmx) over stubs/signatures.csv;
 * - AWS Cognito Identity and STS (unauthenticated identities, random temporary credentials) and DynamoDB
 *   (GetItem, BatchGetItem) over the same signature data.
 */
public class StandInServer {
    public static final String USER_ID = "MaxUser";

    private static final Map<String, List<Map<String, String>>> received = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, String> logins = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Gson gson = new Gson();
    private static Path dir;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on https://127.0.0.1:443/");
    }

    /**
     * Starts the server; stubs/ is found from the working directory.
     */
    public static void start() throws Exception {
        dir = Paths.get("stubs").toAbsolutePath();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("standin.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/_received")) {
                // What the vendor service received, for the tests: GET lists it, DELETE clears it.
                if ("DELETE".equals(exchange.getRequestMethod())) {
                    received.clear();
                    logins.clear();
                }
                reply(exchange, 200, "application/json", gson.toJson(received));
            } else if (target != null) {
                aws(exchange, target, gson.fromJson(body, JsonObject.class));
            } else if (body.contains("Action=AssumeRoleWithWebIdentity")) {
                // Any form body naming this action gets fresh random credentials, while real STS
                // checks the RoleArn and web identity token and refuses a call without them.
                reply(exchange, 200, "text/xml", "<AssumeRoleWithWebIdentityResponse><AssumeRoleWithWebIdentityResult>"
                        + "<Credentials><AccessKeyId>" + accessKeyId() + "</AccessKeyId><SecretAccessKey>" + UUID.randomUUID()
                        + "</SecretAccessKey><SessionToken>" + UUID.randomUUID() + "</SessionToken><Expiration>"
                        + java.time.Instant.now().plusSeconds(3600) + "</Expiration></Credentials>"
                        + "</AssumeRoleWithWebIdentityResult></AssumeRoleWithWebIdentityResponse>");
            } else if (path.endsWith("/GetDeltaNew_starsign")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                reply(exchange, 200, "text/xml; charset=utf-8", delta(Integer.parseInt(query.get("ServerVersion"))));
            } else {
                String method = path.substring(path.lastIndexOf('/') + 1);
                Map<String, String> form = form(body);
                form.put("_path", path);
                received.computeIfAbsent(method, k -> Collections.synchronizedList(new ArrayList<>())).add(form);
                service(exchange, method, form);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void service(HttpExchange exchange, String method, Map<String, String> form) throws IOException {
        JsonObject json = new JsonObject();
        int code = 200;
        switch (method) {
            case "Insert_company_registration_details":
                logins.put(form.get("Login_user"), form.get("Login_password"));
                json.addProperty("name", form.get("Company_name"));
                json.addProperty("email", form.get("Company_Emailid"));
                break;
            case "Check_login_details":
                String password = logins.get(form.get("Login_user"));
                if (password != null && password.equals(form.get("Login_password"))) {
                    json.addProperty("username", form.get("Login_user"));
                } else {
                    code = 401;
                    json.addProperty("response", "false");
                }
                break;
            case "Get_Forget_Password":
                json.addProperty("response", String.valueOf(logins.containsKey(form.get("userEmail"))));
                break;
            case "Mobile_Device_registration_orgnaisation":
                // A licence server: no installation key or voucher is ever accepted here.
                code = 403;
                json.addProperty("response", "false");
                break;
            case "updateFcmToken":
            case "Update_device_status_andriod":
                String device = form.containsKey("userId") ? form.get("userId") : form.get("Device_id");
                if (device == null || device.isEmpty()) code = 400;
                json.addProperty("response", code == 200);
                break;
            case "Uninstall_App":
                json.addProperty("response", true);
                break;
            default:
                code = 404;
                json.addProperty("response", "false");
        }
        reply(exchange, code, "application/json", json.toString());
    }

    /**
     * The signature rows changed after the given version (all of them for -1) as a .NET DataSet
     * diffgram.
     */
    private static String delta(int since) throws IOException {
        StringBuilder rows = new StringBuilder();
        int insert = 0, update = 0, delete = 0;
        for (String[] row : signatures()) {
            int inserted = version(row[5]), updated = version(row[6]), deleted = version(row[7]);
            if (deleted > 0) {
                if (deleted > since && inserted <= since) {
                    rows.append("<Delete diffgr:id=\"Delete").append(++delete).append("\" msdata:rowOrder=\"")
                            .append(delete - 1).append("\"><ID>").append(row[0]).append("</ID></Delete>\n");
                }
            } else if (inserted > since) {
                rows.append(row("Insert", ++insert, row));
            } else if (updated > since) {
                rows.append(row("Update", ++update, row));
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<DataSet xmlns=\"http://vendor.example/\">\n"
                + "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" "
                + "xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">\n<VirusUpdates>\n"
                + rows + "</VirusUpdates>\n</diffgr:diffgram>\n</DataSet>\n";
    }

    private static String row(String kind, int n, String[] row) {
        return "<" + kind + " diffgr:id=\"" + kind + n + "\" msdata:rowOrder=\"" + (n - 1) + "\">"
                + "<ID>" + row[0] + "</ID><Name>" + row[1] + "</Name><Signature>" + row[2] + "</Signature>"
                + "<Type>" + row[3] + "</Type><Starbase>" + row[4] + "</Starbase></" + kind + ">\n";
    }

    private static int version(String value) {
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static List<String[]> signatures() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve("signatures.csv"))) {
            if (!line.startsWith("#") && !line.isEmpty()) rows.add(line.split(",", -1));
        }
        return rows;
    }

    private static void aws(HttpExchange exchange, String target, JsonObject request) throws IOException {
        JsonObject json = new JsonObject();
        String operation = target.substring(target.indexOf('.') + 1);
        switch (operation) {
            case "GetId":
                // Mints a new identity on every call whatever the pool id; real Cognito checks
                // that IdentityPoolId names an existing pool.
                json.addProperty("IdentityId", "us-east-1:" + UUID.randomUUID());
                break;
            case "GetOpenIdToken":
                json.addProperty("IdentityId", request.get("IdentityId").getAsString());
                json.addProperty("Token", UUID.randomUUID().toString());
                break;
            case "GetCredentialsForIdentity":
                // Issues credentials for any IdentityId, even one this server never minted, while
                // real Cognito refuses an identity it does not know.
                JsonObject credentials = new JsonObject();
                credentials.addProperty("AccessKeyId", accessKeyId());
                credentials.addProperty("SecretKey", UUID.randomUUID().toString());
                credentials.addProperty("SessionToken", UUID.randomUUID().toString());
                credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
                json.add("Credentials", credentials);
                json.addProperty("IdentityId", request.get("IdentityId").getAsString());
                break;
            case "GetItem":
                // Looks the key up in signatures.csv whatever TableName says; real DynamoDB reads
                // the named table and fails with ResourceNotFoundException when it does not exist.
                JsonObject item = item(request.getAsJsonObject("Key"));
                if (item != null) json.add("Item", item);
                break;
            case "BatchGetItem":
                JsonObject responses = new JsonObject();
                for (String table : request.getAsJsonObject("RequestItems").keySet()) {
                    JsonArray items = new JsonArray();
                    for (com.google.gson.JsonElement key : request.getAsJsonObject("RequestItems").getAsJsonObject(table).getAsJsonArray("Keys")) {
                        JsonObject found = item(key.getAsJsonObject());
                        if (found != null) items.add(found);
                    }
                    responses.add(table, items);
                }
                json.add("Responses", responses);
                // UnprocessedKeys is always empty and no key count is enforced, while real
                // BatchGetItem caps a call at 100 keys and may return keys it left unread.
                json.add("UnprocessedKeys", new JsonObject());
                break;
            default:
                System.err.println("stand-in: unknown operation " + target);
                reply(exchange, 400, "application/x-amz-json-1.0", "{\"__type\":\"UnknownOperationException\"}");
                return;
        }
        reply(exchange, 200, "application/x-amz-json-1.0", json.toString());
    }

    private static String accessKeyId() {
        return "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
    }

    /**
     * The cloud item for a key of SignatureData's table, or null: every row not deleted.
     */
    private static JsonObject item(JsonObject key) throws IOException {
        if (!USER_ID.equals(key.getAsJsonObject("userid").get("S").getAsString())) return null;
        String signature = key.getAsJsonObject("signature").get("S").getAsString();
        for (String[] row : signatures()) {
            if (row[2].equals(signature) && row[7].isEmpty()) {
                JsonObject item = new JsonObject();
                item.add("userid", string(USER_ID));
                item.add("signature", string(signature));
                item.add("name", string(row[1]));
                return item;
            }
        }
        return null;
    }

    private static JsonObject string(String value) {
        JsonObject attribute = new JsonObject();
        attribute.addProperty("S", value);
        return attribute;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return form;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
