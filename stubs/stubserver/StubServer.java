// Stand-in for the app's servers (203.0.113.10, shop.example, shop-backend.example) and, on ports
// 801 and 802, for the Alipay and WeChat payment gateways. It listens on 127.0.0.1 (port 80 in
// plain HTTP; 443, 801 and 802 in TLS, with the key that the build makes in target/stubserver.p12), keeps
// businesses, employees, goods, orders and files in memory, seeded from stubs/stubserver/seed.txt,
// and answers each page in the form the app parses. Start it alone with
// `java -cp target/classes stubserver.StubServer`.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	static final String SEED = "stubs/stubserver/seed.txt";
	static final String PICTURE = "stubs/stubserver/placeholder.jpg";
	static final String KEYSTORE = "target/stubserver.p12";
	static final char[] KEYSTORE_PASSWORD = "stubserver".toCharArray();
	static final int BUSINESS_PAGE = 10, ORDER_PAGE = 20;
	// 订单状态，与 R.array.data_state 相同
	static final String STATE_NORMAL = "正常", STATE_CANCEL_ASKED = "申请注销";
	static final String CHECK_NO = "111111";
	// 收密码的页面只在 TLS 端口上应答
	static final Set<String> PASSWORD_PAGES = new HashSet<>(java.util.Arrays.asList("/app/app_isemployee.asp",
			"/app/app_insert_employee.asp", "/app/app_isbusinessmember.asp", "/backstage/app_isbusinessmember.asp",
			"/app/app_insert_business.asp"));

	static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	// 文件，路径不分大小写
	static final Map<String, byte[]> files = new HashMap<>();
	static final List<String> outbox = new ArrayList<>();
	// 只有测试自己的调用能让付款码付款成功
	static final Set<String> paying = new HashSet<>();
	static boolean started;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1 ports 80, 443, 801, 802");
	}

	public static synchronized void start() throws Exception {
		reset();
		if (started) {
			return;
		}
		for (int port : new int[] { 80, 443, 801, 802 }) {
			InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
			HttpServer server = port == 80 ? HttpServer.create(address, 50) : tls(HttpsServer.create(address, 50));
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		started = true;
	}

	// TLS：密钥与证书（127.0.0.1）由构建时的 keytool 生成
	static HttpsServer tls(HttpsServer server) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
			keys.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEYSTORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		return server;
	}

	// 重新装入种子数据
	public static synchronized void reset() throws IOException {
		tables.clear();
		files.clear();
		outbox.clear();
		paying.clear();
		byte[] picture = Files.readAllBytes(Paths.get(PICTURE));
		for (String line : Files.readAllLines(Paths.get(SEED), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				row.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			table(parts[0]).add(row);
			if (parts[0].equals("goods")) {
				files.put(("/business/up_pic/Goods_Pic/" + row.get("GID") + ".jpg").toLowerCase(), picture);
			}
			if (parts[0].equals("employee")) {
				files.put(("/Employee_logo/" + row.get("EID") + ".jpg").toLowerCase(), picture);
			}
		}
	}

	public static synchronized void pay(String code) {
		paying.add(code);
	}

	public static synchronized List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	public static synchronized byte[] file(String path) {
		return files.get(path.toLowerCase());
	}

	public static synchronized List<String> outbox() {
		return new ArrayList<>(outbox);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (ex.getRequestMethod().equals("GET")) {
				get(ex, path);
				return;
			}
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String reply;
			if (type.startsWith("multipart/form-data")) {
				reply = upload(type, body);
			} else if (path.equalsIgnoreCase("/Service.asmx")) {
				reply = soap(new String(body, StandardCharsets.UTF_8));
			} else {
				if (!(ex instanceof HttpsExchange) && PASSWORD_PAGES.contains(path.toLowerCase())) {
					send(ex, 403, new byte[0]);
					return;
				}
				reply = page(path.toLowerCase(), form(new String(body, StandardCharsets.UTF_8)));
			}
			send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static synchronized String page(String path, Map<String, String> p) {
		switch (path) {
		case "/app/app_isemployee.asp":
			for (Map<String, String> e : table("employee")) {
				if (e.get("EID").equals(p.get("EID")) && e.get("PW").equals(p.get("Pw"))) {
					Map<String, String> b = find("business", "BID", e.get("BID"));
					Map<String, String> row = new LinkedHashMap<>(e);
					for (String k : new String[] { "BName", "BSite", "BTel01_", "BTel02_", "BType" }) {
						row.put(k, b == null ? "" : b.get(k));
					}
					return start(json(Collections.singletonList(row), row.keySet().toArray(new String[0]), null));
				}
			}
			return start("Empty");
		case "/app/app_insert_employee.asp":
			if (!CHECK_NO.equals(p.get("CleckNo"))) {
				return star("No_Cleck");
			}
			if (find("employee", "EID", p.get("EID")) != null) {
				return star("exist");
			}
			table("employee").add(row("EID", p.get("EID"), "EName", p.get("EName"), "Gender", p.get("Gender"),
					"p_no", p.get("p_no"), "tel", p.get("p_tel"), "QQ", p.get("p_qq"), "weixin", p.get("p_weixin"),
					"PW", p.get("p_pw"), "BID", p.get("B_ID")));
			return star("Insert_Success");
		case "/app/app_isbusinessmember.asp":
		case "/backstage/app_isbusinessmember.asp": {
			Map<String, String> b = find("business", "BName", p.get("BName"));
			return star(b != null && b.get("PassWord").equals(p.get("PassWord")) ? "Y" : "N");
		}
		case "/app/app_insert_business.asp": {
			if (find("business", "BID", p.get("c_id")) != null || find("employee", "EID", p.get("p_id")) != null) {
				return star("exist");
			}
			List<Map<String, String>> all = table("business");
			all.add(row("BNo", "" + (all.size() + 1), "BID", p.get("c_id"), "BName", p.get("c_name"), "BManager",
					p.get("p_name"), "BSite", p.get("c_site"), "BTel01_", p.get("c_tel"), "BTel02_", p.get("p_tel"),
					"BType", p.get("c_type"), "BLevel", "1", "IsReg", "Y", "RegTime", now().substring(0, 10),
					"PassWord", p.get("p_pw")));
			table("employee").add(row("EID", p.get("p_id"), "EName", p.get("p_name"), "Gender", p.get("p_gender"),
					"p_no", p.get("p_no"), "tel", p.get("p_tel"), "QQ", p.get("p_qq"), "weixin", p.get("p_weixin"),
					"PW", p.get("p_pw"), "BID", p.get("c_id")));
			return star("Insert_Success");
		}
		case "/app/app_query_business_pageno.asp": {
			String keyword = p.getOrDefault("keyword", "");
			List<Map<String, String>> hits = new ArrayList<>();
			for (Map<String, String> b : table("business")) {
				if (b.get("BName").contains(keyword) || b.get("BSite").contains(keyword)) {
					hits.add(b);
				}
			}
			int from = Integer.parseInt(p.get("pageno")) * BUSINESS_PAGE;
			if (from >= hits.size()) {
				return start("Empty");
			}
			return start(json(hits.subList(from, Math.min(from + BUSINESS_PAGE, hits.size())), BUSINESS, null));
		}
		case "/app/app_query_business.asp":
			return start(json(table("business"), BUSINESS, null));
		case "/app/app_query_goods.asp": {
			List<Map<String, String>> goods = new ArrayList<>();
			for (Map<String, String> g : table("goods")) {
				if (g.get("BID").equals(p.get("BID"))) {
					goods.add(g);
				}
			}
			return start(json(goods, new String[] { "GID", "GName", "GCall", "GDetail", "GPrice", "GUnit" }, null));
		}
		case "/app/app_query_orders.asp": {
			List<Map<String, String>> hits = new ArrayList<>();
			for (Map<String, String> o : table("order")) {
				if (matches(o, p)) {
					hits.add(o);
				}
			}
			int from = Math.min(Integer.parseInt(p.get("TPage")) * ORDER_PAGE, hits.size());
			return start(json(hits.subList(from, Math.min(from + ORDER_PAGE, hits.size())), ORDER, "" + hits.size()));
		}
		case "/app/app_insert_orders.asp": {
			List<Map<String, String>> orders = table("order");
			String no = "" + (orders.size() + 1);
			orders.add(row("ONo", no, "BID", p.get("BID"), "EID", p.get("EID"), "CID", p.get("CID"), "Content",
					p.get("Content"), "ORemark", p.get("remark"), "totalprice", p.get("totalprice"), "state",
					STATE_NORMAL, "OTime", now()));
			return start("Insert_Success:" + no);
		}
		case "/app/app_modify_orders.asp": {
			Map<String, String> o = find("order", "ONo", p.get("ONo"));
			if (o == null) {
				return start("Empty");
			}
			o.put("CID", p.get("CID"));
			o.put("Content", p.get("content"));
			o.put("ORemark", p.get("remark"));
			o.put("totalprice", p.get("totalprice"));
			return start("Modify_Success");
		}
		case "/app/app_del_orders.asp": {
			Map<String, String> o = find("order", "ONo", p.get("ONo"));
			if (o == null) {
				return start("Empty");
			}
			o.put("state", STATE_CANCEL_ASKED);
			return start("Del_Request");
		}
		case "/app/mail.asp":
			// 不重建邮件服务器：通知记入发件箱
			outbox.add(p.get("mail_site"));
			return start("Mail_Queued");
		case "/default.aspx":
			return start(alipay(p.get("auth_code"), p.get("total_amount")));
		case "/example/micropaypage.aspx":
			return weixin(p.get("pay_code"), p.get("fee_number"));
		default:
			return "404";
		}
	}

	static final String[] BUSINESS = { "BNo", "BID", "BName", "BManager", "BSite", "BTel01_", "BTel02_", "BType",
			"BLevel", "IsReg", "RegTime" };
	static final String[] ORDER = { "ONo", "BID", "EID", "CID", "Content", "ORemark", "totalprice", "state", "OTime" };

	// 每个非空条件都要满足；内容与备注按部分文字匹配，日期按下单时间的年月日
	static boolean matches(Map<String, String> o, Map<String, String> p) {
		String[] date = o.get("OTime").split("[- :]");
		return is(p.get("CID"), o.get("CID")) && o.get("Content").contains(p.getOrDefault("content", ""))
				&& o.get("ORemark").contains(p.getOrDefault("remark", "")) && is(p.get("EID"), o.get("EID"))
				&& is(p.get("Data_state"), o.get("state")) && sameNumber(p.get("TYear"), date[0])
				&& sameNumber(p.get("TMonth"), date[1]) && sameNumber(p.get("TDay"), date[2]);
	}

	static boolean is(String wanted, String value) {
		return wanted == null || wanted.isEmpty() || wanted.equals(value);
	}

	static boolean sameNumber(String wanted, String value) {
		return wanted == null || wanted.isEmpty() || Integer.parseInt(wanted) == Integer.parseInt(value);
	}

	static String alipay(String code, String amount) {
		if (paying.contains(code)) {
			// A success reply from Alipay also carries fields such as trade_no and a sign, which
			// this reply leaves out.
			return "{\"alipay_trade_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"total_amount\":"
					+ quote(amount) + ",\"buyer_pay_amount\":" + quote(amount) + "}}";
		}
		return "{\"alipay_trade_pay_response\":{\"code\":\"40004\",\"msg\":\"Business Failed\","
				+ "\"sub_code\":\"ACQ.PAYMENT_AUTH_CODE_INVALID\",\"sub_msg\":\"付款码无效，请顾客刷新付款码[" + code
				+ "]\",\"total_amount\":" + quote(amount) + "}}";
	}

	static String weixin(String code, String cents) {
		if (paying.contains(code)) {
			return "return_code=SUCCESS<br>result_code=SUCCESS<br>total_fee=" + cents + "<br>cash_fee=" + cents + "<br>";
		}
		return "return_code=SUCCESS<br>result_code=FAIL<br>err_code=AUTH_CODE_INVALID<br>err_code_des=付款码无效<br>";
	}

	// SOAP FileUploadImage：图片存为 Employee_logo/文件名
	static synchronized String soap(String xml) {
		String name = element(xml, "ImagefileName");
		String image = element(xml, "image").replace("%2B", "+");
		files.put(("/Employee_logo/" + name).toLowerCase(), Base64.getMimeDecoder().decode(image));
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap12:Body><FileUploadImageResponse><FileUploadImageResult>Upload_Success:" + name
				+ "</FileUploadImageResult></FileUploadImageResponse></soap12:Body></soap12:Envelope>";
	}

	// multipart 上传，字段 uploadedfile 存为 upload/文件名
	static synchronized String upload(String type, byte[] body) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		// Finds the file only when the blank line directly follows its Content-Disposition line,
		// while multipart/form-data also allows further part headers, such as Content-Type,
		// between them.
		Matcher m = Pattern.compile("name=\"uploadedfile\"; filename=\"([^\"]*)\"\r\n\r\n").matcher(text);
		if (!m.find()) {
			return start("Upload_Failed");
		}
		int end = text.lastIndexOf("\r\n" + boundary);
		files.put(("/upload/" + m.group(1)).toLowerCase(), text.substring(m.end(), end).getBytes(StandardCharsets.ISO_8859_1));
		return start("Upload_Success:" + m.group(1));
	}

	// GET 文件，支持 Range
	static void get(HttpExchange ex, String path) throws IOException {
		byte[] data = file(path);
		if (data == null) {
			send(ex, 404, new byte[0]);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		// Reads a single range of the form from-to or from-. For example, bytes=2- on 10 bytes
		// sends bytes 2-9/10, which is 8 bytes. HTTP also allows a suffix range such as
		// bytes=-500, meaning the last 500 bytes, and this code does not read it that way.
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-");
			int from = Integer.parseInt(se[0]);
			int to = se.length > 1 ? Math.min(Integer.parseInt(se[1]), data.length - 1) : data.length - 1;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			byte[] part = new byte[Math.max(0, to - from + 1)];
			System.arraycopy(data, from, part, 0, part.length);
			send(ex, 206, part);
			return;
		}
		send(ex, 200, data);
	}

	static Map<String, String> find(String table, String key, String value) {
		for (Map<String, String> row : table(table)) {
			if (row.get(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return row;
	}

	// {"rows":"n", 键1.., 键n}
	static String json(List<Map<String, String>> rows, String[] keys, String total) {
		StringBuilder s = new StringBuilder("{\"rows\":\"" + rows.size() + "\"");
		if (total != null) {
			s.append(",\"total_rows\":\"").append(total).append('"');
		}
		for (int i = 0; i < rows.size(); i++) {
			for (String k : keys) {
				s.append(',').append(quote(k + (i + 1))).append(':').append(quote(rows.get(i).get(k)));
			}
		}
		return s.append('}').toString();
	}

	static String quote(String s) {
		StringBuilder q = new StringBuilder("\"");
		for (char c : String.valueOf(s).toCharArray()) {
			if (c == '"' || c == '\\') {
				q.append('\\').append(c);
			} else if (c < ' ') {
				q.append(String.format("\\u%04x", (int) c));
			} else {
				q.append(c);
			}
		}
		return q.append('"').toString();
	}

	static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
	}

	static String start(String s) {
		return "(Start)" + s + "(End)";
	}

	static String star(String s) {
		return "(Star)" + s + "(End)";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
