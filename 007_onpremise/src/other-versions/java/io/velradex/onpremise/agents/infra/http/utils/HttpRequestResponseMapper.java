/*
 * Turns request bodies into bytes on an output stream and response streams into strings for
 * SLHttpResult. A body is encoded as UTF-8, optionally gzipped in memory, written in one call, and
 * the stream is then closed; responses are read line by line into one string.
 */
package io.velradex.onpremise.agents.infra.http.utils;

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

public final class HttpRequestResponseMapper {

  public static void putRequestBodyToStream(SLHttpCustomRequest request, OutputStream output)
      throws Exception {
    putBodyStringToStream(request.getRequestBody(), request.isCompressRequestBody(), output);
  }

  public static void putBodyStringToStream(String bodyString, boolean compressBody, OutputStream output)
      throws Exception {
    // A null body is sent as zero bytes, or as an empty gzip stream when compression is on.
    if (bodyString == null) {
      bodyString = "";
    }

    byte[] requestBodyAsBytes = (bodyString).getBytes(StandardCharsets.UTF_8);
    DataOutputStream dataOutputSteam = null;
    try {
      dataOutputSteam = new DataOutputStream(output);

      if (compressBody) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing the GZIP stream here writes its trailer before baos is copied; copying earlier
        // would give an incomplete archive.
        try (GZIPOutputStream gzos = new GZIPOutputStream(baos)) {
          gzos.write(requestBodyAsBytes);
        }
        byte[] gzippedBytes = baos.toByteArray();
        requestBodyAsBytes = gzippedBytes;
      }

      dataOutputSteam.write(requestBodyAsBytes);
    } finally {
      // Closing the wrapper also closes the given output stream, so callers cannot write to it
      // afterwards.
      if (dataOutputSteam != null) {
        dataOutputSteam.close();
      }
    }
  }

  public static <T> void setResponseBody(SLHttpResult<T> response, InputStream stream) {
    response.setBody(streamToString(stream));
  }

  public static String streamToString(InputStream stream) {
    // A null stream, such as a missing error stream, gives a null body rather than an empty
    // string.
    if (stream == null) {
      return null;
    }

    StringBuilder sb = new StringBuilder();
    String line;
    BufferedReader bufferedReader = null;
    try {
      InputStreamReader streamReader = new InputStreamReader(stream);
      bufferedReader = new BufferedReader(streamReader);
      // readLine drops line terminators, so "a\nb\n" becomes "ab"; the reader decodes with the
      // platform default charset.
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
