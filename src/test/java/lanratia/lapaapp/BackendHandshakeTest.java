package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import lanratia.lapaapp.backend.BackendServer;

import org.junit.Test;

/** The backend stand-in's signature and token handshake, spoken with plain Java. */
public class BackendHandshakeTest {
    private static final String PRIVATE_KEY = System.getenv("LAPA_PRIVATE_KEY");

    @Test
    public void tokenlessRequestGetsTokenThenSignedRequestIsServedAndBadSignatureRefused() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            String id = AesCrypto.encrypt("nobody@example.org", System.getenv("LAPA_ENCRYPT_KEY"));
            String url = server.apiUrl() + "LapaApp/getLapaAndOwner?b=" + URLEncoder.encode(id, "UTF-8") + "&k=";

            String handshake = get(url + md5(id + "__" + PRIVATE_KEY));
            assertTrue(handshake, handshake.startsWith("[-1,\""));
            String token = AesCrypto.decrypt(handshake.substring(5, handshake.length() - 2), System.getenv("LAPA_ENCRYPT_MASTER_KEY"));

            assertEquals("[]", get(url + md5(id + "_" + token + "_" + PRIVATE_KEY)));
            assertEquals("403", get(url + md5(id + "_" + token + "_wrong")));
        } finally {
            server.stop();
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) return String.valueOf(connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
