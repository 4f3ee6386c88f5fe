/*
 * Runs HTTP requests and hands each response stream to parseData, which subclasses override to
 * read the body. GET requests go through callService(url) or callDownloadService. callPostService
 * asks getEntity for the body and passes the request to executeRequest, where response headers
 * reach parseHeader before the body reaches parseData. Any exception in these paths sets
 * isErrorConnection to true, and only setErrorConnection turns it back to false. convertToDocument
 * and convertStreamToString help subclasses turn a response into a DOM or text. getClient builds a
 * new client for each request, and the caller shuts that client down.
 */
package com.pelnenex.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BaseService {
	/**
	 * Endpoint that RegistDeviceService.callService() posts to; it is static and not final, so any
	 * code can reassign it.
	 */
	protected static String URL_REGIST_DEVICE = "http://www.devices.example/service/registerdevice.php";
	protected Document document;
	/**
	 * Once true it stays set across later calls on the same object until setErrorConnection is
	 * called.
	 */
	protected boolean isErrorConnection = false;
	public boolean isErrorConnection() {
		return isErrorConnection;
	}

	public void setErrorConnection(boolean isErrorConnection) {
		this.isErrorConnection = isErrorConnection;
	}
	/**
	 * Default does nothing; subclasses override it to call their own endpoint.
	 */
	public void callService()
	{
		
		
	}
	/**
	 * The stream is closed only when parseData returns without throwing. The connection manager is
	 * shut down in finally on every path, which frees the connection either way.
	 */
	public void callService(String url)
	{
		DefaultHttpClient client = getClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response =  client.execute(get);
			InputStream is = response.getEntity().getContent();
			parseData(is);
			is.close();
		} catch (Exception e) {
			isErrorConnection = true;
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	
	
	public void callDownloadService(String url) {
		// This is a process-wide system property, so it also affects every later HttpURLConnection
		// in the app.
		System.setProperty("http.keepAlive", "false");
		try {
			URL urlFile = new URL(url);
			HttpURLConnection httpCon = (HttpURLConnection) urlFile
					.openConnection();
			// Caching is turned off so each call fetches the resource again instead of reading a
			// stored copy.
			httpCon.setDefaultUseCaches(false);
			httpCon.setUseCaches(false);
			httpCon.setDoInput(true);
			httpCon.setInstanceFollowRedirects(true);
			httpCon.setRequestMethod("GET");
			InputStream instream = httpCon.getInputStream();

			parseData(instream);
			instream.close();
		} catch (Exception e) {
			isErrorConnection = true;
			e.printStackTrace();
		}
	}
	public void callPostService(String url)
	{
		HttpPost request = new HttpPost(url);
		// The base getEntity returns null, so unless a subclass overrides it the POST is sent with
		// no body.
		HttpEntity en = getEntity();
		request.setEntity(en);
		executeRequest(request, url);
	}

	protected void executeRequest(HttpUriRequest request, String url) {
		HttpClient client = getClient();
		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(request);
			HttpEntity resEntity = httpResponse.getEntity();
			// Headers are handed over before the body. A response with no entity skips parseData
			// but still counts as success.
			parseHeader(httpResponse.getAllHeaders());
			if (resEntity != null) {
				InputStream instream = resEntity.getContent();
				parseData(instream);
				instream.close();
			}
		} catch (Exception e) {
			isErrorConnection = true;
			e.printStackTrace();
			Log.d("Exception:", e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Hook for subclasses; the base version ignores the headers.
	 */
	protected void parseHeader(Header[] headers)
	{
		
	}
	/**
	 * Hook that receives the open response stream; the caller closes it after this returns.
	 */
	public void parseData(InputStream is)
	{
		
	}

	protected HttpEntity getEntity() {
		return null;
	}

	/**
	 * Builds a non-validating, namespace-aware parser and hands external entity lookups to
	 * NullResolver.
	 */
	public Document convertToDocument(InputStream is)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setIgnoringComments(false);
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setNamespaceAware(true);

		DocumentBuilder db = dbf.newDocumentBuilder();

		db.setEntityResolver(new NullResolver());

		return db.parse(is);
	}
	public Document convertToDocument(String xmlData)
	throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setIgnoringComments(false);
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setNamespaceAware(true);

		DocumentBuilder db = dbf.newDocumentBuilder();

		db.setEntityResolver(new NullResolver());
		
		// Wrapping the string in a StringReader lets the same parser setup read XML held in
		// memory.
		InputSource inputStream = new InputSource( new StringReader( xmlData ) );
		
		return db.parse(inputStream);
}
	

	/**
	 * Each line is logged and appended with "\n", so the result always ends in a newline when any
	 * line was read. Bytes are decoded with the platform default charset. On an IOException the
	 * text read so far is returned, and the stream is closed in every case.
	 */
	public String convertStreamToString(InputStream is){
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try{
			while((line=reader.readLine())!=null){
				Log.d("Line:",line);
				sb.append(line+"\n");
			}
		}
		catch(IOException e){
			Log.d("Exception parse data:", e.toString());
			e.printStackTrace();
		}finally{
			try{
				is.close();
			}catch(IOException e){
				Log.d("Exception parse data:", e.toString());
				e.printStackTrace();
			}
		}
	return sb.toString();
	}

	 public static DefaultHttpClient getClient()
	    {
	        // Uses HTTP 1.1 and UTF-8 content, and turns expect-continue off so a POST body is
	        // sent without waiting for a 100 Continue reply.
	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "utf-8");
	        params.setBooleanParameter("http.protocol.expect-continue", false);

	        SchemeRegistry registry = new SchemeRegistry();
	        // Plain HTTP uses port 80 and HTTPS uses port 443 with the browser-compatible hostname
	        // verifier.
	        registry.register(new Scheme("http", PlainSocketFactory
	                .getSocketFactory(), 80));
	        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
	        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	        registry.register(new Scheme("https", sslSocketFactory, 443));

	        // A new thread-safe connection manager is made on each call; callers shut it down in
	        // their finally blocks.
	        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
	                params, registry);
	        return new DefaultHttpClient(manager, params);
	    }

}
