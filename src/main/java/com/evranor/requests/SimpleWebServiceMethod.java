package com.evranor.requests;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayDeque;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SOAP 1.1 call of one method of the web service. Subclasses give the parameters and read the
 * reply element by element.
 */
public abstract class SimpleWebServiceMethod implements WebServiceMethod {

	/**
	 * Namespace of the method element and the start of the SOAPAction header; both must match the
	 * service.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";

	private final String url;
	private final String methodName;

	/**
	 * context is not stored.
	 */
	public SimpleWebServiceMethod(Context context, String url, String methodName) {
		this.url = url;
		this.methodName = methodName;
	}

	/** The parameter elements placed inside the method element. */
	public abstract String getMethodParameters();

	public abstract void onStartElement(String localName, Attributes attributes);

	/** Called at each end tag with the element's own text, trimmed. */
	public abstract void onEndElement(String localName, String value);

	@Override
	public HttpUriRequest getRequest() {
		// The system property service.url, when set, replaces the address the parser names.
		String address = System.getProperty("service.url");
		if (address == null || address.length() == 0) {
			address = url;
		}
		// getMethodParameters is inserted unescaped, so it must already be well-formed XML.
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + methodName + " xmlns=\"" + NAMESPACE + "\">" + getMethodParameters()
				+ "</" + methodName + "></soap:Body></soap:Envelope>";
		HttpPost post = new HttpPost(address);
		post.setHeader("Content-Type", "text/xml; charset=utf-8");
		// SOAP 1.1 routes the call by this header: the namespace followed by the method name.
		post.setHeader("SOAPAction", NAMESPACE + methodName);
		// The body is encoded as UTF-8, matching the XML declaration and the Content-Type.
		post.setEntity(new StringEntity(envelope, "UTF-8"));
		return post;
	}

	@Override
	public boolean parseResponse(String response) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace aware, so localName comes without its soap: or other prefix.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(response)), new DefaultHandler() {
				// One text buffer per open element, so a parent does not collect its children's text.
				private final ArrayDeque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					texts.push(new StringBuilder());
					onStartElement(localName, attributes);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					// One element's text can arrive in several chunks, so each chunk is appended.
					texts.peek().append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					// Only the element's own text is passed; text on both sides of a child element
					// is joined.
					onEndElement(localName, texts.pop().toString().trim());
				}
			});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
