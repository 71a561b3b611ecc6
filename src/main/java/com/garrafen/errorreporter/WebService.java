/*
 * Sends one error report as a multipart/form-data POST to the address in the reporter.posturl
 * property, which a system property of the same name overrides. submitReport writes a text part
 * for each non-empty customer field, then a contact part that is always present and five parts
 * describing the OS and JRE. It then streams the log as a final part and closes the body with the
 * end boundary. writeTextPart and writeHeader write each part's delimiter and headers, and
 * getRandomBoundary picks the separator for each request. The response body is read to the end and
 * discarded, and failures reach the caller as IOException.
 */
package com.garrafen.errorreporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebService {
	
	private final static Logger DEBUG = Logger.getLogger(WebService.class.getName());
	
	private final static Properties properties = new Properties();
	
	
	static {
		InputStream in = null;
		
		try {
			in = WebService.class.getResourceAsStream("ErrorReporter.properties");
	    	properties.load(in);
		} catch (IOException e) {
			DEBUG.log(Level.WARNING, "Problem loading properties.", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
		// The system property reporter.posturl overrides the address from the properties file
		if (System.getProperty("reporter.posturl") != null) {
			properties.setProperty("reporter.posturl", System.getProperty("reporter.posturl"));
		}
	}
	
	
	public static void submitReport(
			String customerName, 
			String customerEmail,
			String customerPhone,
			String customerCompany,
			Boolean allowContact,
			String customerDescription,
			InputStream reportStream) throws IOException 
	{
		HttpURLConnection conn = (HttpURLConnection) 
			new URL(properties.getProperty("reporter.posturl")).openConnection();
		
		String boundary = getRandomBoundary();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		// Redirects are not followed, so the POST goes only to the configured address.
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setRequestProperty("User-Agent", "GarrafenErrorReporter/" + ErrorReporter.REPORTER_VERSION 
				+ " (+http://www.vendor.example)");
		conn.setUseCaches(false);
		
		OutputStream out = null;
		try {
			out = conn.getOutputStream();
			
			if (customerName != null && !customerName.isEmpty()) {
				writeTextPart(out, boundary, "customer-name", customerName);
			}
			
			if (customerEmail != null && !customerEmail.isEmpty()) {
				writeTextPart(out, boundary, "customer-email", customerEmail);
			}
			
			if (customerPhone != null && !customerPhone.isEmpty()) {
				writeTextPart(out, boundary, "customer-phone", customerPhone);
			}
			
			if (customerCompany != null && !customerCompany.isEmpty()) {
				writeTextPart(out, boundary, "customer-company", customerCompany);
			}
			
			// This part is always sent: allowContact + "" yields true, false or null.
			writeTextPart(out, boundary, "customer-contact", allowContact + "");
			
			if (customerDescription != null && !customerDescription.isEmpty()) {
				writeTextPart(out, boundary, "customer-report", customerDescription);
			}
			
			writeTextPart(out, boundary, "computer-os-name", System.getProperty("os.name"));
			writeTextPart(out, boundary, "computer-os-version", System.getProperty("os.version"));			
			writeTextPart(out, boundary, "computer-jre-vendor", System.getProperty("java.vendor"));
			writeTextPart(out, boundary, "computer-jre-version", System.getProperty("java.version"));
			writeTextPart(out, boundary, "computer-jre-architecture", System.getProperty("os.arch"));
			
			
			if (reportStream != null) {
				writeHeader(out, boundary, "error-report", "application/xml; charset=utf-8");
				int r;
				byte[] buff = new byte[2048];

				// read returns -1 at end of stream; each chunk of up to 2048 bytes is copied as
				// is, so the log is sent unchanged after its part header.
				while ((r=reportStream.read(buff)) >= 0) {
					out.write(buff, 0, r);
				}
			}
			
			// The closing delimiter has two dashes after the boundary to end the multipart body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException io) {}
			}
		}
		
		// Read and discard the response so the request completes.
    	InputStream dummyIn = null;
    	try {
    		// getInputStream waits for the server's response and throws an IOException for an HTTP
    		// error status, which reaches the caller as a failed upload.
    		dummyIn = conn.getInputStream();
    		byte[] buff = new byte[512];
    		while (dummyIn.read(buff) >= 0) {}
    	} finally {
    		if (dummyIn != null) {
    			try {
    				dummyIn.close();
    			} catch (IOException io) {}
			}
    	}
	}

	
	private static void writeTextPart(OutputStream out, String boundary, String partName, String value) throws IOException {
		writeHeader(out, boundary, partName, "text/plain; charset=utf-8");
		out.write(value.getBytes("UTF-8"));
	}
	
	
	/**
	 * Each part begins with CRLF, so the previous part's data ends before the next boundary line;
	 * the blank line after Content-Type separates the headers from the data.
	 */
	private static void writeHeader(OutputStream out, String boundary, String partName, String contentType) throws IOException {
		out.write(("\r\n--" + boundary + "\r\n").getBytes("UTF-8"));
		out.write(("Content-Disposition: form-data; name=\"" + partName + "\"\r\n").getBytes("UTF-8"));
		out.write(("Content-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
	}
	
	
	private static String getRandomBoundary() {
		Random r = new Random();
		// The length is 10 to 19 characters, each drawn from 62 letters and digits; for example,
		// nextInt(10) returning 3 gives a 13-character boundary.
		int len = 10+r.nextInt(10);
		// Characters the multipart boundary is built from
		String allowed = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder buff = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			buff.append(allowed.charAt(r.nextInt(allowed.length())));
		}
		return buff.toString();
	}

}
