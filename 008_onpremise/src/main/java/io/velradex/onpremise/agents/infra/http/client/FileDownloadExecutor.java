/*
 * Downloads a URL into a local file through a pluggable FileReader and reports the outcome as an
 * SLHttpResultVoid instead of throwing. execute calls readFile first, then getStatusCode, then
 * getInputSTream, so a reader must open its connection in readFile before the later two calls run.
 * An exception, or an OK status with no stream or no file written, yields status -1 with a
 * message; a non-OK server status keeps its code and gets a message.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.apache.commons.io.FileUtils;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult.SLHttpResultVoid;

import java.io.File;
import java.io.InputStream;

public class FileDownloadExecutor {
	
	public interface FileReader {
		
		/**
		 * Status used when no meaningful HTTP code exists, such as an exception or a file missing
		 * after the copy.
		 */
		public static final int UKNOWN_ERROR = -1;
		
		abstract void readFile(String url, ProxyInfo proxyInfo) throws Throwable;
		
		abstract int getStatusCode() throws Throwable;
		
		abstract InputStream getInputSTream() throws Throwable;
		
		abstract Logger getLogger();
	}
	
	public static SLHttpResultVoid execute(String fromUrl, String toFileName, ProxyInfo proxyInfo, FileReader fileReader) {
		SLHttpResult<Void> slResult = new SLHttpResultVoid();
		
        try {
			fileReader.readFile(fromUrl, proxyInfo);
	        
	        slResult.setStatusCode(fileReader.getStatusCode());
			
			InputStream iStream = fileReader.getInputSTream();
			
			// An OK status with a null stream falls to the else branch and becomes -1.
			if (slResult.isStatusCodeOk() && iStream != null) {
				// opens an output stream to save into file
				File destinationFile = new File(toFileName);
	        	FileUtils.copyInputStreamToFile(iStream, destinationFile);
	        	
	        	if (!destinationFile.exists()) {
	        		String errorMsg = getErrorMsg(fromUrl);
	        		fileReader.getLogger().error(errorMsg);
	        		
	        		slResult.setStatusCode(FileReader.UKNOWN_ERROR);
	        		slResult.setStatusMessage(errorMsg);
	        	} else {
	        		fileReader.getLogger().info("Recommended agent was downloaded into '{}'", destinationFile.getAbsolutePath());	
	        	}
			} else {
				slResult.setStatusMessage(getErrorMsg(fromUrl));
				// A server error code such as 404 is kept so callers can see it; only an OK code
				// is replaced.
				if (slResult.isStatusCodeOk()) {
					slResult.setStatusCode(FileReader.UKNOWN_ERROR);
				}
			}
			
		} catch (Throwable e) {
			slResult.setStatusCode(FileReader.UKNOWN_ERROR);
			String errorMsg = String.format("%s. Error: %s", getErrorMsg(fromUrl), e.getMessage());
			slResult.setStatusMessage(errorMsg);
			fileReader.getLogger().error(errorMsg);
		}
		
        // The cast holds because slResult was constructed as SLHttpResultVoid.
        return (SLHttpResultVoid)slResult;
	}
	
	
	private static String getErrorMsg(String fromUrl) {
		String errorFormat = "Failed to download the recommended agent from url '%s'"; 
		
		return String.format(errorFormat, fromUrl);
	}
}
