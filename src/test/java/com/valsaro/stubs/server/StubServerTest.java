package com.valsaro.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The server's rules over HTTP, as the app's gateway requests send them. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    private String base;

    @Before
    public void setUp() throws IOException {
        base = "http://127.0.0.1:" + StubServer.start(0);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private byte[] fetch(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c.getInputStream().readAllBytes();
    }

    private JsonObject call(String method, String session, String form) throws IOException {
        String url = base + "/gateway/route.html?method=" + method + (session == null ? "" : "&session=" + session);
        return JsonParser.parseString(new String(fetch(url, form), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String passport(String tel, String code) {
        return java.net.URLEncoder.encode(Base64.getEncoder().encodeToString((tel + "   " + code).getBytes()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void loginWithSentCodeGivesSessionThatLaterCallsCarry() throws IOException {
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            assertTrue(call("minebex.bbinput.user.code.send", null, "tel=13800138000&key=quick_access").get("success").getAsBoolean());
        } finally {
            System.setOut(stdout);
        }
        Matcher m = Pattern.compile("13800138000: (\\d{6})").matcher(log.toString());
        assertTrue(m.find());

        JsonObject wrong = call("beidian.auth.quick.app", null, "passport=" + passport("13800138000", "x" + m.group(1)));
        assertFalse(wrong.get("success").getAsBoolean());
        assertEquals(220301, wrong.get("code").getAsInt());

        JsonObject login = call("beidian.auth.quick.app", null, "passport=" + passport("13800138000", m.group(1)));
        String session = login.get("data").getAsString();
        assertTrue(login.get("uid").getAsLong() > 0);
        // The code is used up.
        assertFalse(call("beidian.auth.quick.app", null, "passport=" + passport("13800138000", m.group(1))).get("success").getAsBoolean());

        assertEquals(220310, call("bbinput.mine.wallet.page", null, "").get("code").getAsInt());
        call("bbinput.input.coin.collect", session, "goldCoinNum=30");
        assertEquals(30, call("bbinput.mine.wallet.page", session, "").getAsJsonObject("data").get("totalCoinAmt").getAsLong());
        assertEquals(220326, call("bbinput.inviter.info.get", session, "").get("code").getAsInt());

        call("minebex.bbinput.member.logout", session, "");
        assertEquals(1, call("bbinput.mine.wallet.page", session, "").get("code").getAsInt());
    }

    @Test
    public void expressionListComesFromDataFolderAndDownloadsFromIt() throws IOException {
        JsonObject item = call("bbinput.expression.querylist", null, "page=1&pageSize=10")
                .getAsJsonObject("data").getAsJsonArray("expressionRespItems").get(0).getAsJsonObject();
        File pack = new File(StubServer.DATA_DIR, "expression/stub-smile.exp");
        assertEquals("stub-smile", item.get("rid").getAsString());
        assertArrayEquals(Files.readAllBytes(pack.toPath()), fetch(item.get("downloadUrl").getAsString(), null));

        assertTrue(call("bbinput.emoji.download.count", null, "rid=stub-smile").get("success").getAsBoolean());
        assertEquals(1, call("bbinput.expression.querylist", null, "page=1&pageSize=10").getAsJsonObject("data")
                .getAsJsonArray("expressionRespItems").get(0).getAsJsonObject().get("downloadCount").getAsLong());
    }
}
