/*
 * Answers the SDK's four SMS and voice paths over HTTPS with a success reply built from the
 * request's own fields, recording each delivered message in DELIVERED; unlike the real service, it
 * never checks the request signature, time or app key.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Tencent Cloud SMS and voice servers (yun.tim.qq.com, cloud.tim.qq.com) that
 * the qcloudsms SDK posts to; it is not that service. It listens on 127.0.0.1 port 443, accepts
 * every request but a voice prompt of a type other than 2, answers it from the request's own
 * fields and prints each delivered message.
 */
public class SmsServer {

    /** Self-signed keystore the server presents; callers trust it through javax.net.ssl.trustStore. */
    public static final String KEYSTORE = "target/stub-keystore.p12";

    public static final String PASSWORD = "changeit";

    /** One line per delivered message: sdkappid, nationcode, mobile, then what was sent. */
    public static final List<String> DELIVERED = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws Exception {
        start();
    }

    /**
     * Creates the keystore when missing and starts serving the four SDK paths.
     */
    public static void start() throws Exception {
        if (!new File(KEYSTORE).exists()) {
            new File(KEYSTORE).getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-validity", "3650",
                "-dname", "CN=yun.tim.qq.com", "-ext", "SAN=dns:yun.tim.qq.com,dns:cloud.tim.qq.com",
                "-storetype", "PKCS12", "-keystore", KEYSTORE, "-storepass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (String path : new String[]{"/v5/tlssmssvr/sendsms", "/v5/tlssmssvr/sendmultisms2",
            "/v5/tlsvoicesvr/sendcvoice", "/v5/tlsvoicesvr/sendvoiceprompt"}) {
            server.createContext(path, SmsServer::answer);
        }
        server.start();
    }

    /**
     * Records each message of the request and answers as the service would on success.
     */
    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String appid = exchange.getRequestURI().getQuery().replaceAll(".*sdkappid=([^&]*).*", "$1");
        JSONObject request = new JSONObject(new JSONTokener(
            new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)));
        String text;
        if (request.has("tpl_id")) {
            text = "template " + request.get("tpl_id") + " " + request.getJSONArray("params")
                + " sign " + request.getString("sign");
        } else if (request.has("playtimes")) {
            text = request.optString("msg", request.optString("promptfile"))
                + " playtimes " + request.getInt("playtimes");
        } else {
            text = request.getString("msg");
        }
        // A voice prompt type other than 2 is the only refusal here; the real service also rejects
        // bad numbers and unknown templates, which this server accepts.
        boolean refused = request.optInt("prompttype", 2) != 2;
        JSONObject response = new JSONObject().put("result", refused ? 1 : 0)
            .put("errmsg", refused ? "invalid prompttype" : "OK").put("ext", request.optString("ext"));
        JSONArray tels = request.optJSONArray("tel");
        if (tels == null) {
            tels = new JSONArray().put(request.getJSONObject("tel"));
        }
        JSONArray details = new JSONArray();
        for (int i = 0; !refused && i < tels.length(); i++) {
            JSONObject tel = tels.getJSONObject(i);
            String line = appid + " " + tel.getString("nationcode") + " " + tel.getString("mobile") + " " + text;
            System.out.println(line);
            DELIVERED.add(line);
            // The fee is fixed at 1 per number here, while the real service bills by message
            // length.
            details.put(new JSONObject().put("result", 0).put("errmsg", "OK").put("mobile", tel.getString("mobile"))
                .put("nationcode", tel.getString("nationcode")).put("sid", UUID.randomUUID().toString()).put("fee", 1));
        }
        if (path.contains("tlsvoicesvr")) {
            response.put("callid", refused ? "" : UUID.randomUUID().toString());
        } else if (path.endsWith("sendmultisms2")) {
            response.put("detail", details);
        } else {
            response.put("sid", details.getJSONObject(0).getString("sid")).put("fee", 1);
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
