/*
 * Sends one SOAP 1.1 request to a web service and turns the reply, or the failure, into a string
 * for the caller, with base64 support for binary request values. checkprogress first opens a plain
 * HTTP connection to the URL with a 20 second connect timeout, then posts the envelope to the same
 * URL through a ksoap2 transport, and its finally block disconnects both. The two connection
 * objects and the result are kept in instance fields that each call overwrites. usePlatformSSL
 * changes process-wide HTTPS defaults, so it affects every HttpsURLConnection opened afterwards,
 * not only those made here.
 */
package com.obnedor.vortexcrm.helper;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AttachmentConnection  {
	
	HttpURLConnection httpURLConnection;
	HttpTransportSE androidHttpTransport;
	protected SoapObject result;
	protected String returnvalue ;
	
	/**
	 * Returns the first property of the response body as text, or "Invalid URL", "Timeout" or
	 * "Couldn't connect to server" when one of the handled exceptions occurs.
	 */
	public String checkprogress(SoapObject request, String SOAP_ACTION, String URL)throws TimeoutException 
	{
		try 
		{
			URL url = new URL(URL);
		
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(20000);
			// Connecting first makes an unknown host or a dead server fail within the 20000 ms
			// connect timeout, before any SOAP work is done.
			httpURLConnection.connect();
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			
			// Registering MarshalBase64 lets byte[] values in the request be written as base64
			// text, which Connection does not do.
			new MarshalBase64().register(envelope);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.setAddAdornments(false);
			// With implicitTypes set and adornments off, the request is written without xsi:type
			// and id attributes.
			envelope.implicitTypes = true;
			
			androidHttpTransport = new HttpTransportSE(URL);
			// In ksoap2 a SOAP fault from the service is an IOException, so it ends up as
			// "Couldn't connect to server".
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Log.i("Connection", "SOAP Resquest" + androidHttpTransport.requestDump);
			Log.i("Connection", "SOAP Response" + androidHttpTransport.responseDump);

			Log.i("call", "call");

			// If the reply body holds no value, sp is null and the next log line throws
			// NullPointerException, which is mapped to "Invalid URL".
			SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
			Log.i("SoapPrimitive", "Result" + sp);
			Log.i("GetAttribute", "Count" + sp.getAttributeCount());
			// The parsed boolean is only logged; the returned value comes from bodyIn below.
			Boolean val = Boolean.parseBoolean(sp.toString());
			Log.i("", "risultato boolean Straordinario " + val);
			result = (SoapObject) envelope.bodyIn;
			// Takes property 0 of the body object; for example, a body whose single result element
			// holds "true" returns "true".
			returnvalue = result.getProperty(0).toString();
			System.out.println("reuslt = " + returnvalue);
					
		}
		catch (UnknownHostException e)
		{
				e.printStackTrace();
				System.out.println(" I Have Catched This Exception in Connection" + e);
				returnvalue = "Invalid URL";
		} 
		catch (MalformedURLException e) 
		{
					e.printStackTrace();
					System.out.println("MalFormedException =" + e);	
					returnvalue = "Invalid URL";
		}
		catch (UnsupportedOperationException e) 
		{
					e.printStackTrace();
					System.out.println("IllegalArgumentsException =" + e);	
					returnvalue = "Invalid URL";
			 	
		}
		catch (SocketTimeoutException e) 
		{
			e.printStackTrace();
			System.out.println("SocketTimeoutException =" + e);	
			returnvalue = "Timeout";
		 	
		}
		catch (IOException e) 
		{
			// UnknownHostException, MalformedURLException and SocketTimeoutException are
			// IOExceptions too, so their handlers must stay above this one or the code no longer
			// compiles.
			e.printStackTrace();
			returnvalue = "Couldn't connect to server";
		}
		catch (XmlPullParserException e)
		{
				e.printStackTrace();
				returnvalue = "Invalid URL";
        }
		catch (NullPointerException e)
		{
				e.printStackTrace();
			returnvalue = "Invalid URL";
        }
		finally
		{
		// A failing disconnect is only printed, so the value chosen above is still returned.
		try {
				// Either may be unset when the request failed early
				if (androidHttpTransport != null)
					androidHttpTransport.getServiceConnection().disconnect();
				if (httpURLConnection != null)
					httpURLConnection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
		return returnvalue;
	}
	/**
	 * Shared by all calls in this class, so the trust manager factory runs only until one call has
	 * stored its result.
	 */
	private static TrustManager[] trustManagers;

    // Installs a default hostname verifier and socket factory that check the server's name and
    // certificate as the platform does
    public static void usePlatformSSL() {
 	
 	final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
 	HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession sslSession) {
             
            	return platformVerifier.verify(hostname, sslSession);
            }
        });
    	SSLContext context = null;
		try {
	    	if(trustManagers == null) {
	    		// Initialising the factory with a null KeyStore loads the platform's default
	    		// trusted certificates.
	    		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    		factory.init((KeyStore) null);
	        	trustManagers = factory.getTrustManagers();
	    	}
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
			
			
		}
    	
    	// Each HttpsURLConnection created afterwards in the process uses this factory unless it is
    	// given its own.
    	HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
