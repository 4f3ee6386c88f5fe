/*
 * Starts a local HTTP server that answers each request with its method and body, then drives
 * BaseService through it. Recorder keeps each reply that parseData receives and posts "a=1" as its
 * entity. The tests cover the GET, download and POST calls, the error flag after a failed post,
 * and XML parsing that must not fetch an external DTD.
 */
package com.pelnenex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {
	private HttpServer server;
	private String url;

	/** A service that keeps each reply that it is handed. */
	static class Recorder extends BaseService {
		final List<String> replies = new ArrayList<>();

		@Override
		public void parseData(InputStream is) {
			replies.add(convertStreamToString(is));
		}

		@Override
		protected HttpEntity getEntity() {
			return new StringEntity("a=1", StandardCharsets.UTF_8);
		}
	}

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port, read back into url once the server runs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The server sends no newline, so the trailing "\n" in the expected replies comes from
			// convertStreamToString on the reading side.
			byte[] body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getDownloadAndPostHandTheReplyToParseData() {
		Recorder service = new Recorder();
		service.callService(url);
		service.callDownloadService(url);
		service.callPostService(url);
		// The replies come in call order; both GETs carry an empty body and the POST echoes
		// Recorder's entity.
		assertEquals(List.of("GET \n", "GET \n", "POST a=1\n"), service.replies);
		assertFalse(service.isErrorConnection());
	}

	@Test
	public void aFailedPostMarksTheConnectionInError() {
		Recorder service = new Recorder();
		// With the server stopped before the call, the post cannot connect, so the error flag must
		// be set and parseData never reached.
		server.stop(0);
		service.callPostService(url);
		assertTrue(service.isErrorConnection());
		assertTrue(service.replies.isEmpty());
	}

	@Test
	public void convertToDocumentFetchesNoExternalDtd() throws Exception {
		// Fetching the DTD would fail: nothing listens on port 1.
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE reply SYSTEM \"http://127.0.0.1:1/reply.dtd\">"
				+ "<reply><status>ok</status></reply>";
		Document document = new BaseService().convertToDocument(xml);
		assertEquals("ok", document.getElementsByTagName("status").item(0).getTextContent());
		// The stream overload must parse the same document without fetching the DTD.
		document = new BaseService().convertToDocument(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("reply", document.getDocumentElement().getNodeName());
	}
}
