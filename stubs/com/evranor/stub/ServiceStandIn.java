/*
 * Stand-in for the app's SOAP 1.1 web service (Service.asmx), which no machine here can reach: a
 * small HTTP server on loopback (the JDK's com.sun.net.httpserver). It answers each method the
 * parsers in com.evranor.parser call from service-data.txt beside this file and from what was
 * posted before, and serves GET /images/NAME from images/. Every account answers Premium 0 until a
 * test calls setPremium.
 */
package com.evranor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServiceStandIn {

	private static final String RES = "/com/evranor/stub/";
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private final HttpServer server;
	// Records of the data file and those stored later ("site", "request"); [0] is the kind.
	private final List<String[]> rows = new ArrayList<String[]>();
	private final Set<String> premium = new HashSet<String>();
	private final Map<String, List<Map<String, String>>> posted = new HashMap<String, List<Map<String, String>>>();
	private long nextId = 5001;

	private ServiceStandIn() throws IOException {
		InputStream in = ServiceStandIn.class.getResourceAsStream(RES + "service-data.txt");
		if (in == null)
			throw new IOException(RES + "service-data.txt is not on the classpath");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().length() > 0 && !line.startsWith("#"))
					rows.add(line.split("\\|", -1));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/Service.asmx", this::soap);
		server.createContext("/images/", this::image);
		server.start();
	}

	public static ServiceStandIn start() throws IOException {
		return new ServiceStandIn();
	}

	public String url() {
		return base() + "Service.asmx";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void setPremium(String userName, boolean isPremium) {
		if (isPremium)
			premium.add(userName);
		else
			premium.remove(userName);
	}

	/** The parameters (lower-case names, trimmed text) of each request posted to method, oldest first. */
	public synchronized List<Map<String, String>> posted(String method) {
		return new ArrayList<Map<String, String>>(posted.getOrDefault(method, new ArrayList<Map<String, String>>()));
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/images/".length());
		try (InputStream in = ServiceStandIn.class.getResourceAsStream(RES + "images/" + name)) {
			if (in == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "image/png", in.readAllBytes());
		}
	}

	private void soap(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(ex.getRequestBody());
			Element call = children(doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0)).get(0);
			String method = call.getLocalName().trim();
			Map<String, String> p = new HashMap<String, String>();
			for (Element e : children(call))
				p.put(e.getLocalName().toLowerCase(Locale.ROOT), e.getTextContent().trim());
			String result;
			synchronized (this) {
				posted.computeIfAbsent(method, k -> new ArrayList<Map<String, String>>()).add(p);
				result = answer(method, p);
			}
			body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result
					+ "</" + method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(e.toString())
					+ "</faultstring></soap:Fault>";
		}
		body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
		send(ex, status, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private String answer(String method, Map<String, String> p) {
		String acc = p.getOrDefault("accountid", p.getOrDefault("account", "0"));
		StringBuilder out = new StringBuilder();
		switch (method) {
		case "Login":
			String[] a = find("account", p.get("username"));
			if (a == null || !a[2].equals(p.get("password")))
				return el("Accountid", "0");
			return el("Accountid", a[3]) + el("Userid", a[4]) + el("Fullname", a[5]) + el("Emailaddress", a[6])
					+ el("Premium", premium.contains(a[1]) ? "1" : "0");
		case "GetMulticoverageList":
			for (String[] m : owned("multi", acc))
				out.append("<Multicoverage>").append(el("ID", m[1]) + el("Name", m[3]) + el("Coverages", m[8])
						+ el("Enabledata", m[11])).append("</Multicoverage>");
			return out.toString();
		case "Multicoveragedetails":
			String[] m = find("multi", p.get("itemid"));
			if (m == null || !m[2].equals(acc))
				return "";
			out.append(bounds(m) + (m[10].isEmpty() ? "" : el("Overlay", base() + "images/" + m[10])) + "<MulticoverageSites>");
			for (String id : m[9].split(",")) {
				String[] s = find("site", id.trim());
				out.append("<CoverageSite>" + el("SiteName", s[3]) + el("SiteLatitude", s[4])
						+ el("SiteLongitude", s[5]) + "</CoverageSite>");
			}
			return out.append("</MulticoverageSites>").toString();
		case "GetSettings":
			for (String[] s : rows)
				if (s[0].equals("setting"))
					out.append("<settings>" + el("ID", s[1]) + el("Type", s[2]) + el("Name", s[3]) + "</settings>");
			return "<CurrentSettings>" + out + "</CurrentSettings>";
		case "GetCoverageList":
			for (String[] c : owned("coverage", acc))
				out.append("<Coverage>" + el("ID", c[1]) + el("Name", c[3]) + "</Coverage>");
			return out.toString();
		case "GetCoveragedetails":
			String[] c = find("coverage", p.get("itemid"));
			return c == null || !c[2].equals(acc) ? "" : bounds(c) + el("Overlay", base() + "images/" + c[8]);
		case "GetLinksList":
			for (String[] l : owned("link", acc))
				out.append("<Links>" + el("ID", l[1]) + el("NAME", l[3]) + "</Links>");
			return "<CurrentLinks>" + out + "</CurrentLinks>";
		case "GetLinksdetails":
			String[] l = find("link", p.get("itemid"));
			return l == null || !l[2].equals(acc) ? "" : linkDetails(l);
		case "GetSitesList":
			for (String[] s : owned("site", acc))
				out.append("<Sites>" + el("ID", s[1]) + el("NAME", s[3]) + el("Latitude", s[4])
						+ el("Longitude", s[5]) + "</Sites>");
			return "<CurrentSites>" + out + "</CurrentSites>";
		case "CreateSite":
			double lat = Double.parseDouble(p.get("latitude")), lon = Double.parseDouble(p.get("longitude"));
			Double.parseDouble(p.get("height"));
			String id = String.valueOf(nextId++);
			rows.add(new String[] { "site", id, acc, p.get("sitename"), String.valueOf(lat), String.valueOf(lon),
					p.get("height"), num(ground(lat, lon), 0) });
			return id;
		case "CreateLinkPath":
			return request(p, acc, "Current location", "0");
		case "CreateEusForm":
			String customer = String.valueOf(nextId++);
			String ids = request(p, acc, p.get("firstname") + " " + p.get("lastname"), customer);
			return el("customerid", customer) + el("coverages", ids);
		case "GetLinkPath":
			return paths(p, acc, "0", "linkpathdetails");
		case "GetEusPath":
			return paths(p, acc, p.get("customerid"), "euspathdetails");
		default:
			throw new IllegalArgumentException("no method " + method);
		}
	}

	/** Stores one path request per site of the posted multi-coverage map; answers their ids, comma-separated. */
	private String request(Map<String, String> p, String acc, String toName, String customer) {
		String[] m = find("multi", p.get("multicoverageid"));
		if (m == null || !m[2].equals(acc))
			return "";
		String lat = String.valueOf(Double.parseDouble(p.get("latitude")));
		String lon = String.valueOf(Double.parseDouble(p.get("longitude")));
		List<String> ids = new ArrayList<String>();
		for (String site : m[9].split(",")) {
			ids.add(String.valueOf(nextId++));
			rows.add(new String[] { "request", ids.get(ids.size() - 1), acc, m[1], site.trim(), lat, lon, toName,
					customer });
		}
		return String.join(",", ids);
	}

	/** One element per posted request id of this account and customer: its site to the posted position. */
	private String paths(Map<String, String> p, String acc, String customer, String tag) {
		StringBuilder out = new StringBuilder();
		for (String id : p.getOrDefault("linkids", "").split(",")) {
			String[] r = find("request", id.trim());
			if (r == null || !r[2].equals(acc) || !r[8].equals(customer))
				continue;
			String[] m = find("multi", r[3]), s = find("site", r[4]);
			double lat = Double.parseDouble(r[5]), lon = Double.parseDouble(r[6]), g = ground(lat, lon);
			double h = Double.parseDouble(m[14]);
			double[] path = path(s, lat, lon, g + h);
			double rx = Double.parseDouble(m[13]) - freeSpaceLoss(path[0], Double.parseDouble(m[12]));
			out.append("<" + tag + ">" + el("LinkName", s[3] + " - " + r[7]) + el("Distance", num(path[0], 2))
					+ el("Fromname", s[3]) + el("FromLatitude", s[4]) + el("FromLongitude", s[5])
					+ el("FromGroundelevation", s[7]) + el("FromAntennaheight", s[6])
					+ el("FromAzimuth", num(path[1], 1)) + el("FromTilt", num(path[3], 2))
					+ el("Toname", r[7]) + el("ToLatitude", r[5]) + el("ToLongitude", r[6])
					+ el("ToGroundelevation", num(g, 0)) + el("ToAntennaheight", m[14])
					+ el("ToAzimuth", num(path[2], 1)) + el("ToTilt", num(-path[3], 2))
					+ el("ReceivedSignal", num(rx, 1)) + el("LinkImage", base() + "images/" + m[15]) + "</" + tag + ">");
		}
		return out.toString();
	}

	private String linkDetails(String[] l) {
		String[] from = find("site", l[4]), to = find("site", l[5]);
		double[] path = path(from, Double.parseDouble(to[4]), Double.parseDouble(to[5]),
				Double.parseDouble(to[7]) + Double.parseDouble(to[6]));
		double[] v = new double[20];
		for (int i = 6; i <= 18; i++)
			v[i] = Double.parseDouble(l[i]);
		double fsl = freeSpaceLoss(path[0], v[6]), total = fsl + v[13] + v[14] + v[15] + v[16];
		double eirp = v[7] - v[8] + v[9], rx = eirp - total + v[10] - v[11];
		return el("Image", base() + "images/" + l[19]) + el("Distance", num(path[0], 2))
				+ el("Fromsite", from[3]) + el("FromLatitude", from[4]) + el("FromLongitude", from[5])
				+ el("FromGroundelevation", from[7]) + el("FromHeight", from[6]) + el("FromAzimuth", num(path[1], 1))
				+ el("FromTilt", num(path[3], 2)) + el("Tosite", to[3]) + el("ToLatitude", to[4])
				+ el("ToLongitude", to[5]) + el("ToGroundelevation", to[7]) + el("ToHeight", to[6])
				+ el("ToAzimuth", num(path[2], 1)) + el("ToTilt", num(-path[3], 2)) + el("Frequency", l[6])
				+ el("TXpower", l[7]) + el("TXlineloss", l[8]) + el("TXantennagain", l[9])
				+ el("RXantennagain", l[10]) + el("RXlineloss", l[11]) + el("RXsensitivity", l[12])
				+ el("Obstuctionloss", l[13]) + el("Forestloss", l[14]) + el("Urbanloss", l[15])
				+ el("Statisticalloss", l[16]) + el("Precision", l[17]) + el("Requiredreliability", l[18])
				+ el("Freespaceloss", num(fsl, 1)) + el("Totalpathloss", num(total, 1))
				+ el("RadiatedPower", num(Math.pow(10, (eirp - 30) / 10), 2))
				+ el("Systemgain", num(eirp + v[10] - v[11] - v[12], 1)) + el("ReceivedSignal", num(rx, 1))
				+ el("FadeMargin", num(rx - v[12], 1));
	}

	/** From a site (top of its antenna) to a point: km (haversine), bearing there, bearing back, tilt in degrees. */
	private static double[] path(String[] site, double lat2, double lon2, double top2) {
		double lat1 = Math.toRadians(Double.parseDouble(site[4])), lon1 = Math.toRadians(Double.parseDouble(site[5]));
		double top1 = Double.parseDouble(site[7]) + Double.parseDouble(site[6]);
		double la2 = Math.toRadians(lat2), lo2 = Math.toRadians(lon2);
		double h = Math.pow(Math.sin((la2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lon1) / 2), 2);
		double km = 2 * 6371.0 * Math.asin(Math.sqrt(h));
		return new double[] { km, bearing(lat1, lon1, la2, lo2), bearing(la2, lo2, lat1, lon1),
				Math.toDegrees(Math.atan2(top2 - top1, km * 1000)) };
	}

	private static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double y = Math.sin(lon2 - lon1) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	private static double freeSpaceLoss(double km, double mhz) {
		return 32.44 + 20 * Math.log10(Math.max(km, 0.001)) + 20 * Math.log10(mhz);
	}

	/** Ground elevation at a point: inverse-distance-squared mean of the stored sites' ground elevations. */
	private double ground(double lat, double lon) {
		double sum = 0, weights = 0;
		for (String[] s : rows) {
			if (!s[0].equals("site"))
				continue;
			double d = path(s, lat, lon, 0)[0];
			if (d < 0.001)
				return Double.parseDouble(s[7]);
			sum += Double.parseDouble(s[7]) / (d * d);
			weights += 1 / (d * d);
		}
		return sum / weights;
	}

	private String bounds(String[] r) {
		String ne = r[4] + ", " + r[6], sw = r[5] + ", " + r[7];
		return el("north", ne) + el("east", ne) + el("south", sw) + el("west", sw);
	}

	private String[] find(String kind, String id) {
		for (String[] r : rows)
			if (r[0].equals(kind) && r[1].equals(id))
				return r;
		return null;
	}

	private List<String[]> owned(String kind, String acc) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] r : rows)
			if (r[0].equals(kind) && r[2].equals(acc))
				list.add(r);
		return list;
	}

	private static List<Element> children(Node node) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	private static String num(double value, int decimals) {
		return String.format(Locale.US, "%." + decimals + "f", value);
	}

	private static String el(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
