// Stand-in for the ksoap2 library (no registry serves it): POSTs the envelope and reads the result element of the reply.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
		OutputStream out = con.getOutputStream();
		out.write(envelope.toXml().getBytes("UTF-8"));
		out.close();
		if (con.getResponseCode() != 200) {
			throw new IOException("HTTP " + con.getResponseCode());
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document reply = factory.newDocumentBuilder().parse(con.getInputStream());
		// 结果在 <方法名Response><方法名Result> 里
		String name = ((SoapObject) envelope.bodyOut).getName();
		Node response = reply.getElementsByTagNameNS("*", name + "Response").item(0);
		if (response == null) {
			throw new IOException("no " + name + "Response in reply");
		}
		for (Node n = response.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				// Keeps the result's text as a String, where ksoap2 would leave a parsed
				// SoapObject in bodyIn.
				envelope.bodyIn = n.getTextContent();
				return;
			}
		}
	}
}
