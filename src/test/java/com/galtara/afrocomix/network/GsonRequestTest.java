/*
 * Checks GsonRequest's parsing on its own, with no network: a body is wrapped in a Volley
 * NetworkResponse and handed straight to parseNetworkResponse.
 */
package com.galtara.afrocomix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.galtara.afrocomix.models.MediaItemStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    private Response<MediaItemStat> parse(String body) {
        // Only the URL and the target class are given; the other three arguments are null, since
        // parsing alone is under test.
        GsonRequest<MediaItemStat> request = new GsonRequest<>("http://comics.example/rest/api/like/1",
                MediaItemStat.class, null, null, null);
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parsesTheAnswerAndReportsAMalformedOneAsAnError() {
        Response<MediaItemStat> ok = parse("{\"likes\": 12}");
        assertTrue(ok.isSuccess());
        assertEquals(12, ok.result.getLikes());

        Response<MediaItemStat> malformed = parse("<html>not json</html>");
        // A body that is not JSON gives a failed Response carrying a ParseError instead of
        // throwing.
        assertFalse(malformed.isSuccess());
        assertTrue(malformed.error instanceof ParseError);
    }
}
