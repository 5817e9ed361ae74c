/*
 * Feeds JSON replies straight to ApiRequest.deliverResponse and records what reaches the success
 * or error callback in fields that every request in a test shares. Because those fields persist
 * between deliveries, a test that checks several replies in a row clears errorType itself. It also
 * checks where parameters go for GET and for POST.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import app.json.EncryptedDataParser;
import app.model.EncryptedPayload;

/** The reply envelope rules and the request parameters of ApiRequest. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private EncryptedPayload parsed;
    private String message;
    private ErrorType errorType;

    private ApiRequest<EncryptedPayload, String> request(HttpMethod method) {
        return new ApiRequest<>(context, "http://127.0.0.1:8089/customer/check_mail", method, new EncryptedDataParser(),
                (data, msg) -> { parsed = data; message = msg; }, (type, msg) -> { errorType = type; message = msg; });
    }

    /**
     * Each delivery uses a new POST request, but its results land in the same fields.
     */
    private void deliver(String json) throws Exception {
        request(HttpMethod.Post).deliverResponse(new JSONObject(json));
    }

    @Test
    public void dataIsParsedAndHandedOnWithTheMessage() throws Exception {
        deliver("{\"status\":true,\"message\":\"ok\",\"data\":{\"encrypted_data\":\"k1\"}}");
        assertEquals("k1", parsed.getEncryptedData());
        assertEquals("ok", message);
        assertNull(errorType);
    }

    @Test
    public void missingOrZeroDataIsNoData() throws Exception {
        // A reply with no data key gives NoData.
        deliver("{\"status\":true,\"message\":\"ok\"}");
        assertEquals(ErrorType.NoData, errorType);
        errorType = null;
        // A data value of 0 is treated the same as a missing one and never reaches the parser, so
        // parsed stays null.
        deliver("{\"status\":true,\"message\":\"ok\",\"data\":0}");
        assertEquals(ErrorType.NoData, errorType);
        assertNull(parsed);
    }

    @Test
    public void errorCodesMapToErrorTypes() throws Exception {
        String[][] cases = {{"401", "AuthenticationError"}, {"400", "UpdateError"}, {"430", "AccountBlocked"},
                {"405", "AccountBlocked"}, {"422", "ServerError"}};
        for (String[] c : cases) {
            deliver("{\"status\":false,\"message\":\"m" + c[0] + "\",\"error_code\":" + c[0] + "}");
            // The code is passed as the assertion message, so a failure names the case.
            assertEquals(c[0], ErrorType.valueOf(c[1]), errorType);
            assertEquals("m" + c[0], message);
        }
        deliver("{\"status\":false,\"message\":\"plain\"}");
        assertEquals(ErrorType.ServerError, errorType);
    }

    @Test
    public void replyWithoutStatusIsAParsingError() throws Exception {
        // Status is required: its absence is a parsing error even when a message is present.
        deliver("{\"message\":\"ok\"}");
        assertEquals(ErrorType.ParsingError, errorType);
    }

    @Test
    public void getParamsGoIntoTheUrlAndPostParamsIntoTheBody() throws Exception {
        ApiRequest<EncryptedPayload, String> get = request(HttpMethod.Get);
        get.addQueryParam("page", "2");
        get.addQueryParam("keyword", "ann");
        // GET parameters are appended to the URL in the order added, joined with "&".
        assertEquals("http://127.0.0.1:8089/customer/check_mail?page=2&keyword=ann", get.getUrl());

        ApiRequest<EncryptedPayload, String> post = request(HttpMethod.Post);
        post.addQueryParam("email", "a@b.example");
        assertEquals("http://127.0.0.1:8089/customer/check_mail", post.getUrl());
        // POST parameters are form-encoded into the body, with "@" becoming "%40" and a trailing
        // "&", and the URL is left unchanged.
        assertEquals("email=a%40b.example&", new String(post.getBody(), StandardCharsets.UTF_8));
    }
}
