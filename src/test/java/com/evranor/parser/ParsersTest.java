package com.evranor.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evranor.AppTestCase;
import com.evranor.common.AppState;
import com.evranor.data.LinkPathData;
import com.evranor.data.LoginData;
import com.evranor.requests.SimpleWebServiceMethod;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The parsers as SimpleWebServiceMethod drives them: the SOAP request each builds, and replies read into data. */
public class ParsersTest extends AppTestCase {

	/** The reply as the service answers: the method's Result element inside its Response, in a SOAP envelope. */
	private static String reply(String method, String result) {
		// For example, reply("Login", "<Accountid>0</Accountid>") nests the text as
		// Envelope/Body/LoginResponse/LoginResult/Accountid.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result
				+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
	}

	/** Checks the POST and its SOAP envelope; answers the method element inside the Body. */
	private static Element call(SimpleWebServiceMethod parser, String method, String address) throws Exception {
		// If the parser built anything other than an HttpPost, the cast throws and the test fails
		// at once.
		HttpPost post = (HttpPost) parser.getRequest();
		assertEquals("POST", post.getMethod());
		assertEquals(address, post.getURI().toString());
		assertEquals("http://tempuri.org/" + method, post.getFirstHeader("SOAPAction").getValue());
		// startsWith lets a charset parameter follow the media type.
		assertTrue(post.getFirstHeader("Content-Type").getValue().startsWith("text/xml"));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getNamespaceURI and getLocalName return null for parsed
		// elements, and the checks below would fail.
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder()
				.parse(new InputSource(new StringReader(EntityUtils.toString(post.getEntity())))).getDocumentElement();
		// The namespace and local name are joined with a space, so one assertion reports both on
		// failure.
		assertEquals("http://schemas.xmlsoap.org/soap/envelope/ Envelope", envelope.getNamespaceURI() + " " + envelope.getLocalName());
		Element body = (Element) envelope.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
		// This takes the first child node, so whitespace text before the method element would fail
		// the cast.
		Element call = (Element) body.getFirstChild();
		assertEquals("http://tempuri.org/ " + method, call.getNamespaceURI() + " " + call.getLocalName());
		return call;
	}

	private static String param(Element call, String name) {
		// Matches the tag name at any depth and takes the first match. A missing parameter gives a
		// NullPointerException rather than an assertion failure.
		return call.getElementsByTagName(name).item(0).getTextContent();
	}

	@Test
	public void requestsAreSoapPostsOfTheMethodWithEscapedUserText() throws Exception {
		LoginParser login = new LoginParser(app);
		login.userName = "dana@evranor.test";
		// The < and & must be escaped in the request body: the DOM parse in call fails on a
		// malformed envelope, and the parsed text must come back unchanged.
		login.password = "p<a&ss";
		Element call = call(login, "Login", service.url());
		assertEquals("dana@evranor.test", param(call, "username"));
		assertEquals("p<a&ss", param(call, "password"));
		// The key parameter is compared with the fixed value the parser sends.
		assertEquals("YOUR_API_KEY", param(call, "key"));

		// No mistaken trailing space in the method name; the account from AppState.
		AppState.getInstance().loginData = new LoginData();
		AppState.getInstance().loginData.accountId = 1001;
		GetLinkPathParser paths = new GetLinkPathParser(app);
		paths.linkIds = "5001,5002";
		// With service.url cleared, the parser uses its default address, which the next call
		// checks.
		System.clearProperty("service.url");
		call = call(paths, "GetLinkPath", "http://mobileapp.example/Service.asmx");
		assertEquals("5001,5002", param(call, "linkids"));
		// The account id is taken from AppState's loginData and sent as a decimal string.
		assertEquals("1001", param(call, "Accountid"));
	}

	@Test
	public void loginReplyReadsAccountAndPremiumFlagEachTimeAfresh() {
		LoginParser parser = new LoginParser(app);
		assertTrue(parser.parseResponse(reply("Login", "<Accountid>1001</Accountid><Userid>501</Userid>"
				+ "<Fullname>Dana Reyes</Fullname><Emailaddress>demo@evranor.test</Emailaddress><Premium>1</Premium>")));
		LoginData data = parser.loginData;
		// Comparing lists checks all five fields in one assertion; the ids come back as longs.
		assertEquals(Arrays.asList(1001L, 501L, "Dana Reyes", "demo@evranor.test", true),
				Arrays.asList(data.accountId, data.userId, data.fullName, data.emailAddress, data.isPremiumMember));

		// Wrong credentials answer Accountid 0 alone: nothing of the earlier reply is kept.
		assertTrue(parser.parseResponse(reply("Login", "<Accountid>0</Accountid>")));
		// Elements missing from the reply read as 0, "" and false.
		assertEquals(Arrays.asList(0L, 0L, "", false), Arrays.asList(parser.loginData.accountId,
				parser.loginData.userId, parser.loginData.fullName, parser.loginData.isPremiumMember));

		// A reply cut short cannot be read.
		assertFalse(parser.parseResponse(reply("Login", "<Accountid>1001</Accountid>").substring(0, 150)));
	}

	@Test
	public void listRepliesReadEachItem() {
		MultiCoverageParser maps = new MultiCoverageParser(app);
		// The reply text shows three conversions: &amp; in the Name arrives as a plain &, "3, 7,9"
		// with uneven spacing still splits into three ids, and Enabledata true/false becomes 1/0.
		assertTrue(maps.parseResponse(reply("GetMulticoverageList",
				"<Multicoverage><ID>101</ID><Name>Valley &amp; Town</Name><Coverages>3, 7,9</Coverages><Enabledata>true</Enabledata></Multicoverage>"
				+ "<Multicoverage><ID>102</ID><Name>Town</Name><Coverages>12</Coverages><Enabledata>false</Enabledata></Multicoverage>")));
		assertEquals(2, maps.multiMapList.size());
		assertEquals(Arrays.asList(101L, "Valley & Town", Arrays.asList(3L, 7L, 9L), 1), Arrays.asList(maps.multiMapList.get(0).multiMapId,
				maps.multiMapList.get(0).multiMapName, maps.multiMapList.get(0).coverageIdList, maps.multiMapList.get(0).isEnabledForEus));
		assertEquals(Arrays.asList(102L, Arrays.asList(12L), 0), Arrays.asList(maps.multiMapList.get(1).multiMapId,
				maps.multiMapList.get(1).coverageIdList, maps.multiMapList.get(1).isEnabledForEus));

		GetLinkPathParser paths = new GetLinkPathParser(app);
		// The second item carries only Fromname and Distance, which checks how absent elements are
		// read.
		assertTrue(paths.parseResponse(reply("GetLinkPath",
				"<linkpathdetails><LinkName>Bozeman Hill - Current location</LinkName><Distance>3.21</Distance><Fromname>Bozeman Hill</Fromname>"
				+ "<FromLatitude>45.66</FromLatitude><Toname>Current location</Toname><ToLatitude>45.7</ToLatitude><ToLongitude>-111.05</ToLongitude>"
				+ "<ReceivedSignal>-61.2</ReceivedSignal><LinkImage>http://127.0.0.1/images/path.png</LinkImage></linkpathdetails>"
				+ "<linkpathdetails><Fromname>Bridger Peak</Fromname><Distance>12.40</Distance></linkpathdetails>")));
		assertEquals(2, paths.linkPathList.size());
		LinkPathData first = paths.linkPathList.get(0), second = paths.linkPathList.get(1);
		// Link path fields stay strings, so text such as "12.40" keeps its trailing zero.
		assertEquals(Arrays.asList("Bozeman Hill - Current location", "3.21", "Bozeman Hill", "45.66", "Current location", "45.7",
				"-111.05", "-61.2", "http://127.0.0.1/images/path.png"), Arrays.asList(first.linkName, first.distance,
				first.fromName, first.fromLatitude, first.toName, first.toLatitude, first.toLongitude, first.receivedSignal,
				first.linkImage));
		// toName, absent from the second item, reads as an empty string.
		assertEquals(Arrays.asList("Bridger Peak", "12.40", ""), Arrays.asList(second.fromName, second.distance, second.toName));
	}

	@Test
	public void coverageDetailsReplyReadsLatitudeAndLongitudeOfEachCorner() {
		CoverageDetailsParser parser = new CoverageDetailsParser(app);
		// Each corner holds "latitude, longitude", with or without a space after the comma. North
		// and south supply the latitudes, and east and west the longitudes.
		assertTrue(parser.parseResponse(reply("GetCoveragedetails",
				"<north>45.90, -110.85</north><east>45.90, -110.85</east><south>45.55,-111.40</south><west>45.55,-111.40</west>"
				+ "<Overlay>http://127.0.0.1/images/overlay-valley.png</Overlay>")));
		assertEquals(45.90, parser.locationData.northLatitude, 1e-9);
		assertEquals(-110.85, parser.locationData.eastLongitude, 1e-9);
		assertEquals(45.55, parser.locationData.southLatitude, 1e-9);
		assertEquals(-111.40, parser.locationData.westLongitude, 1e-9);
		assertEquals("http://127.0.0.1/images/overlay-valley.png", parser.overlayUrl);
	}
}
