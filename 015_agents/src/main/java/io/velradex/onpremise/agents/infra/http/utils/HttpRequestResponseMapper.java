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

/*
 *	Collection of auxiliary functions for adapting http request and response objects to raw data and vice versa.
 */
public final class HttpRequestResponseMapper {

    /**
     * Writes the request body as UTF-8 bytes, gzip-compressed when the request asks for it; the
     * output stream is closed afterwards.
     */
    public static void putRequestBodyToStream(SLHttpCustomRequest request, OutputStream output) throws Exception 
    {
		putBodyStringToStream(request.getRequestBody(), request.isCompressRequestBody(), output);
	}
	
	public static void putBodyStringToStream(String bodyString, 
											 boolean compressBody, 
											 OutputStream output) throws Exception
	{
		// A null body is sent as zero bytes, or as an empty gzip stream when compressing, rather
		// than failing.
		if (bodyString == null){
			bodyString = "";
		}
		byte[] requestBodyAsBytes = bodyString.getBytes(StandardCharsets.UTF_8);
		DataOutputStream dataOutputSteam = null;
        try{
        	dataOutputSteam = new DataOutputStream(output);
			if(compressBody){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The gzip stream must be closed before reading the buffer: closing writes the
				// trailer, and without it the compressed bytes are incomplete.
				try(GZIPOutputStream gzos = new GZIPOutputStream(baos)){
					gzos.write(requestBodyAsBytes);
			    }
				requestBodyAsBytes = baos.toByteArray();
			}
			dataOutputSteam.write(requestBodyAsBytes);
        }finally{
			// Closing the wrapper also closes the caller's output stream, so callers must not
			// write to it after this returns.
			if(dataOutputSteam != null){
				dataOutputSteam.close();
			}
        }
	}
	
    public static <T> void setResponseBody(SLHttpResult<T> response, InputStream stream) {
		response.setBody(streamToString(stream));
    }

    /**
     * Returns null for a null stream. Lines are joined with their line breaks removed, so a body
     * "a\nb" comes back as "ab". Bytes are decoded as UTF-8.
     * The stream is always closed, and read failures surface as RuntimeException.
     */
    public static String streamToString(InputStream stream){
		if(stream == null){
    		return null;
    	}
	    
		StringBuilder sb = new StringBuilder();
		 
		BufferedReader bufferedReader = null;
		try{
			 InputStreamReader streamReader = new InputStreamReader(stream, StandardCharsets.UTF_8);
			 bufferedReader = new BufferedReader(streamReader);
			 
			 String line;
			 while ((line = bufferedReader.readLine()) != null) {
				 sb.append(line);
			 }
			 
			 return sb.toString();
				 
	 	} 
	 	catch (Exception e) {
			throw new RuntimeException("Failed to read from InputStream. Error:", e);
		}finally{
			// A failure while closing is ignored so that it cannot hide the read result or the
			// original exception.
			try {
			if(bufferedReader != null){
				bufferedReader.close();
			}
			} catch (Exception e){
				
			}
		}
    }
}
