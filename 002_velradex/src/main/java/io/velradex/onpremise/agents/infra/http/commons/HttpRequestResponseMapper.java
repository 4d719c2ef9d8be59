package io.velradex.onpremise.agents.infra.http.commons;

import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Mapper class between SLHttp request/Response to Java IO streams
 * <p>
 */
public final class HttpRequestResponseMapper {

    /**
     * extract request body string from HttpRequest (compress when needed), and put it into given OutputStream <br/>
     *
     * @param request HttpRequest
     * @param output  OutputStream to write in request body to
     * @throws Exception in case of Exception
     */
    public static void putRequestBodyToStream(SLHttpCustomRequest request, OutputStream output) throws Exception {
        // The request's own compression flag decides whether the body is gzipped before it is
        // written.
        putBodyStringToStream(request.getRequestBody(), request.isCompressRequestBody(), output);
    }

    /**
     * cast from string into byte array and put into OutputStream.
     * compress the string into GZIP if needed
     *
     * @param bodyString   body string to compressed when needed, cast to byte array and put to the OutputStream
     * @param compressBody is to compress into GZIP
     * @param output       OutputStream to put body string to
     * @throws Exception in case of Exception
     */
    public static void putBodyStringToStream(String bodyString, boolean compressBody, OutputStream output) throws Exception {
        // A null body is sent as an empty body rather than failing, so a compressed null body is
        // still a valid gzip stream.
        if (bodyString==null) {
            bodyString = "";
        }
        byte[] requestBodyAsBytes = bodyString.getBytes(StandardCharsets.UTF_8);

        DataOutputStream dataOutputSteam = null;
        try {
            dataOutputSteam = new DataOutputStream(output);
            if (compressBody) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The gzip stream must be closed before reading the buffer, because closing writes
                // the gzip trailer.
                try (GZIPOutputStream gzos = new GZIPOutputStream(baos)) {
                    gzos.write(requestBodyAsBytes);
                }
                byte[] gzippedBytes = baos.toByteArray();
                requestBodyAsBytes = gzippedBytes;
            }
            // The bytes are written in one call, either plain UTF-8 or the whole gzip stream.
            dataOutputSteam.write(requestBodyAsBytes);
        } finally {
            // Closing the wrapper also closes the caller's output stream, so the caller must not
            // write to it again.
            if (dataOutputSteam != null) {
                dataOutputSteam.close();
            }
        }
    }

    /**
     * Set response body of given result of some type T by reading the data
     * from the given InputStream and cast it to string
     *
     * @param response response to set the body to
     * @param stream   stream to read data from
     * @param <T>      type of result object
     */
    public static <T> void setResponseBody(SLHttpResult<T> response, InputStream stream) {
        response.setBody(streamToString(stream));
    }

    /**
     * Returns null for a null stream, reads the stream as UTF-8, and closes it when done. A read
     * failure is rethrown as a RuntimeException.
     */
    public static String streamToString(InputStream stream) {
        if (stream == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader bufferedReader = null;
        try {
            InputStreamReader streamReader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(streamReader);
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException("Failed to read from InputStream. Error:", e);
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
            }
        }
    }

}
