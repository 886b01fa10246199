package qa.MozaicGO.Android.parsing;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/*
 * Parser for the answers to AddPVR and PeriodPVRMgmt: the root's children retcode, retmsg and
 * description.
 */

public class QueryPVRHandler {

	private String content = null;
	private String ret_code = "";
	private String ret_msg = "";
	private String desc = null;

	public void setContent(String content) {
		this.content = content;
	}

	public String getRet_code() {
		return ret_code;
	}

	public String getRet_msg() {
		return ret_msg;
	}

	/**
	 * The server's description of the result; the retmsg when the answer has no description.
	 */
	public String getDesc() {
		return desc != null ? desc : ret_msg;
	}

	/**
	 * setContent must be called first. A null content (no answer) leaves every value empty.
	 * Parser and I/O errors are printed and end the parse.
	 */
	public void parse() {
		if (content == null) {
			return;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// keep external entities out of the parsed response
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// not supported by this parser
		}

		try {
			InputStream ins = new ByteArrayInputStream(this.content.getBytes("UTF-8"));
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(ins);
			Node root = dom.getDocumentElement();
			for (int i = 0; i < root.getChildNodes().getLength(); i++) {
				Node c = root.getChildNodes().item(i);
				if (c.getNodeName().equals("retcode")) {
					ret_code = c.getTextContent();
				} else if (c.getNodeName().equals("retmsg")) {
					ret_msg = c.getTextContent();
				} else if (c.getNodeName().equals("description")) {
					desc = c.getTextContent();
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
