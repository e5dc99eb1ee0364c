package com.valsaro.minebex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The strings a gateway request is signed over: the sign input is every key and value, keys in
 * dictionary order, joined with nothing; the _abr_ path's query is sorted too; the URL carries
 * the same parameters encoded. A null value is left out of all three.
 */
public class ParamBuilderTest {

    @Test
    public void signInputsAreKeySortedAndTheUrlEncoded() {
        ParamBuilder params = new ParamBuilder();
        params.put("timestamp", "1700000000");
        params.put("method", "beidian.inputx.app.config.get");
        params.put("client_info", "{\"app\":\"输入法\"}");
        params.put("session", null);

        assertEquals("client_info{\"app\":\"输入法\"}methodbeidian.inputx.app.config.gettimestamp1700000000",
                params.toSignString(true));
        assertEquals("?client_info={\"app\":\"输入法\"}&method=beidian.inputx.app.config.get&timestamp=1700000000",
                params.toQueryString());
        String url = params.toSignString(false);
        assertEquals(new HashSet<>(Arrays.asList("client_info=%7B%22app%22%3A%22%E8%BE%93%E5%85%A5%E6%B3%95%22%7D",
                "method=beidian.inputx.app.config.get", "timestamp=1700000000")), new HashSet<>(Arrays.asList(url.split("&"))));
        assertFalse(url.contains("session"));
    }
}
