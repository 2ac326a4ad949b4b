// Stand-in for the ksoap2 library (no registry serves it): the SOAP envelope that CNet.connectWebService builds.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER12 = 120;
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	public int version;
	// 发出的对象与收到的结果
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
