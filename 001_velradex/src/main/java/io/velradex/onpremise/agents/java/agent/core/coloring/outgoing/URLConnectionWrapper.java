/*
 * Adapts a java.net URLConnection to the outgoing-request interface, setting headers as request
 * properties. hasRequest accepts only http, https and jar URLs, and shouldIgnoreRequest then marks
 * the jar ones, so only http and https connections are both present and not ignored.
 */
package io.velradex.onpremise.agents.java.agent.core.coloring.outgoing;

import io.velradex.onpremise.agents.java.agent.core.coloring.IOutgoingRequest;

import java.net.URLConnection;

public class URLConnectionWrapper implements IOutgoingRequest{
	
	private URLConnection connection;
	
	public URLConnectionWrapper(URLConnection connection){
		this.connection = connection;
	}
	
	public void setHeader(String header, String value){
		// setRequestProperty replaces any earlier value for the same key, and it throws
		// IllegalStateException once the connection is open.
		connection.setRequestProperty(header, value);
	}
	
	public String getUrl(){
		return connection.getURL().toString() ;
	}
	
	public String getName(){
		return "URLConnectionWrapper";
	}
	
	public boolean hasRequest(){
		if (connection == null){
			return false;
		}

		String protocol = connection.getURL().getProtocol();		
		// The comparison ignores case, so "HTTPS" passes while "file" is rejected.
		if (! "http".equalsIgnoreCase(protocol) && ! "https".equalsIgnoreCase(protocol) && ! "jar".equalsIgnoreCase(protocol)){
			return false;
		}
		
		return true;
	}
	
    public boolean shouldIgnoreRequest(){
		
		// Null connections and unsupported protocols are not ignored; hasRequest already reports
		// false for them.
		if (hasRequest()){ 
			String protocol = connection.getURL().getProtocol();
			
			if ("jar".equalsIgnoreCase(protocol)){
				return true; 
			}
			
			return false;
		}
		
		return false;
	}
}
