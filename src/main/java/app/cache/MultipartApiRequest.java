package app.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Sends the request body as multipart form data built from file and text parts.
 */
public class MultipartApiRequest<T> extends ApiRequest<T> {

    private tj.j_2 builder;

    public MultipartApiRequest(Context context, String url, HttpMethod httpMethod, ResponseParser<T> parser, SuccessListener<T, String> successListener,
                               ErrorListener errorListener) {
        super(context, url, httpMethod, parser, successListener, errorListener);
        builder = tj.j_2.h();
        setupBuilder();
    }

    private void setupBuilder() {
        builder.n(tj.e_2.BROWSER_COMPATIBLE);
        // The boundary is set to a fixed value, with UTF-8 used for part headers.
        builder.m().k("xx").l(Charset.forName("UTF-8"));
    }

    public void addFilePart(String key, File file) {
        // A null file is skipped silently.
        if (file != null)
            builder.a(key, file);
    }

    public void addTextPart(String key, String value) {
        builder.e(key, value, sj.a_2.a("text/plain", tj.h_2.b));
    }

    @Override
    public byte[] l() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // An IOException is ignored, so a body that was only partly written, or is empty, is
            // sent.
            builder.f().writeTo(bos);
        } catch (IOException e) {

        }
        return bos.toByteArray();
    }

    @Override
    public String m() {
        // The content type includes the boundary, so it has to come from the same builder as the
        // body.
        return builder.f().getContentType().getValue();
    }
}
