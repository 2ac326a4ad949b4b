// Stand-in for the ksoap2 library (no registry serves it): writes a SoapObject as a SOAP 1.2 envelope and keeps the reply's result.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * Never read in this stub, while ksoap2 uses it to change how the body is written for .NET
	 * services.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	// 回复中结果元素的文本
	public Object getResponse() {
		return bodyIn;
	}

	public String toXml() {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap12:Envelope xmlns:soap12=\"").append(ENV12).append("\"><soap12:Body>");
		xml.append('<').append(call.getName()).append(" xmlns=\"").append(escape(call.getNamespace())).append("\">");
		for (Map.Entry<String, Object> p : call.getProperties().entrySet()) {
			xml.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
					.append("</").append(p.getKey()).append('>');
		}
		xml.append("</").append(call.getName()).append("></soap12:Body></soap12:Envelope>");
		return xml.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
