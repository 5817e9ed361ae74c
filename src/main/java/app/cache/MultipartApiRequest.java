/*
 * Sends an ApiRequest whose body is multipart form data built with Apache's
 * MultipartEntityBuilder, while replies and errors are handled as in ApiRequest. Text and file
 * parts gather in one builder. getBody and getBodyContentType each build an entity from the
 * builder's current state, so all parts must be added before the request is sent. The fixed
 * boundary keeps the content-type header from one build in step with the body from another.
 */
package app.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class MultipartApiRequest<T, S> extends ApiRequest<T, S> {

    private MultipartEntityBuilder builder;

    public MultipartApiRequest(Context context, String url, HttpMethod httpMethod, ResponseParser<T> parser, SuccessListener<T, S> successListener,
                               ErrorListener errorListener) {
        super(context, url, httpMethod, parser, successListener, errorListener);
        builder = MultipartEntityBuilder.create();
        setupBuilder();
    }

    private void setupBuilder() {
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setLaxMode().setBoundary("xx").setCharset(Charset.forName("UTF-8"));
    }

    /**
     * A null file is skipped, so no part is sent under that key.
     */
    public void addFilePart(String key, File file) {
        if (file != null)
            builder.addBinaryBody(key, file);
    }

    public void addTextPart(String key, String value) {
        builder.addTextBody(key, value, ContentType.create("text/plain", MIME.UTF8_CHARSET));
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            builder.build().writeTo(bos);
        } catch (IOException e) {

        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        return builder.build().getContentType().getValue();
    }
}
