/*
 * Turns a recordings response, held as a string in content, into Recording objects with a DOM
 * parser, and can then group them by start day. Callers set content, call parse, and then read
 * getRecordings, getRecordingsInGroups or the return code and message. parse walks the root's
 * direct children, takes the retcode and retmsg text, and hands each element under pvrlist to
 * parseRecordings. parseRecordings maps child element names to Recording fields and reads times
 * with the shared Qatar-zone format.
 */
package qa.MozaicGO.Android.parsing;

import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import qa.MozaicGO.Android.model.Recording;
import qa.MozaicGO.Android.model.RecordingsGroup;

/*
 * Simple parser for recordings. 
 */

public class RecordingsHandler {

	/**
	 * Shared by every instance and every call, so changing its pattern or time zone changes all
	 * time parsing here.
	 */
	static SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	static {
		// The server sends Qatar times, as Recording and Playbill read them.
		sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Qatar"));
	}
	static SimpleDateFormat sCompareDateFormat = new SimpleDateFormat(
			"yyyyMMdd");

	private String content = null;
	/**
	 * parse appends to this list without clearing it, so a second parse on the same instance adds
	 * to the recordings already held.
	 */
	private List<Recording> recordings = new ArrayList<Recording>();
	public String ret_code = "";
	public String ret_msg = "";
	public List<Recording> getRecordings() {
		return recordings;
	}
	
	/**
	 * Groups runs of consecutive recordings that share a calendar day, with keys counting up from
	 * 0 in list order. The list is not sorted first, so start days A, A, B, A give three groups: 0
	 * {A, A}, 1 {B}, 2 {A}.
	 */
	public SparseArray<RecordingsGroup> getRecordingsInGroups() {
		SparseArray<RecordingsGroup> recordingsInGroups = new SparseArray<RecordingsGroup>();
			if (!recordings.isEmpty()) {
				RecordingsGroup igroup = new RecordingsGroup();
				// The first group takes the first recording's date, so the first pass of the loop
				// always matches and adds that recording.
				igroup.setDate(recordings.get(0).getStartDate());
				for(Recording recording:recordings) {
					// The deprecated Date getters compare year, month and day in the device's
					// default time zone, not in the Qatar zone used to parse the times.
					if(igroup.getDate().getYear() == recording.getStartDate().getYear()
					&&igroup.getDate().getMonth() == recording.getStartDate().getMonth()
					&&igroup.getDate().getDate() == recording.getStartDate().getDate()) {
						igroup.addRecording(recording);
					} else {
						if (!igroup.isEmpty())
							recordingsInGroups.append(recordingsInGroups.size(), igroup);
						igroup = new RecordingsGroup();
						igroup.setDate(recording.getStartDate());
						igroup.addRecording(recording);
					}
				}
				if (!igroup.isEmpty())
					recordingsInGroups.append(recordingsInGroups.size(), igroup);
			}
		return recordingsInGroups;
	}

	public void setRecordings(List<Recording> recordings) {
		this.recordings = recordings;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	
	public String getRet_code() {
		return ret_code;
	}

	public void setRet_code(String ret_code) {
		this.ret_code = ret_code;
	}

	public String getRet_msg() {
		return ret_msg;
	}

	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}

	public void parse() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// keep external entities out of the parsed response
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// not supported by this parser
		}
		
		try {
			// getBytes uses the platform default charset. content must be set first, because a
			// null content throws a NullPointerException that none of the catches below handles.
			InputStream ins = new ByteArrayInputStream(this.content.getBytes());
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(ins);
			// The root is the document element.
			Node root = dom.getDocumentElement();
			// Only direct children of the root are checked, with exact-case names; text nodes such
			// as whitespace match no name and are passed over.
			for (int i = 0; i < root.getChildNodes().getLength(); i++) {
				Node c = root.getChildNodes().item(i);
				if(c.getNodeName().equals("retcode")) {
					ret_code = c.getTextContent();
				}
				else if(c.getNodeName().equals("retmsg")) {
					ret_msg = c.getTextContent();
				}
				else if (c.getNodeName().equals("pvrlist")) {
					// Each element child of pvrlist yields one Recording.
					for (int j = 0; j < c.getChildNodes().getLength(); j++) {
						if (c.getChildNodes().item(j).getNodeType() != Node.ELEMENT_NODE)
							continue;
						recordings.add(parseRecordings(c.getChildNodes()
								.item(j)));
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks every child against each name in turn, so a repeated element overwrites the earlier
	 * value. status, isConflict, profileId, endOffset and isPltvtoPVR must be plain numbers;
	 * otherwise a NumberFormatException leaves parse, which does not catch it.
	 */
	private Recording parseRecordings(Node node) throws ParseException {
		Recording recording = new Recording();
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node item = node.getChildNodes().item(i);
			if (item.getNodeName().equals("beginTime")) {
				// Times are 14 digits from year down to second, read as Qatar time.
				recording.setStartDate(sDateFormat.parse(item.getTextContent()));
			}
			if (item.getNodeName().equals("endTime")) {
				recording.setEndDate(sDateFormat.parse(item.getTextContent()));
			}
			if (item.getNodeName().equals("channelId")) {
				recording.setChannelId(item.getTextContent());
			}
			if (item.getNodeName().equals("channelNo")) {
				recording.setChannelNo(item.getTextContent());
			}
			if (item.getNodeName().equals("programId")) {
				recording.setProgramId(item.getTextContent());
			}
			if (item.getNodeName().equals("pvrId")) {
				recording.setPvrId(item.getTextContent());
			}
			if (item.getNodeName().equals("status")) {
				recording.setStatus(Integer.parseInt(item.getTextContent()));
			}
			if (item.getNodeName().equals("isConflict")) {
				recording.setIsConflict(Integer.parseInt(item.getTextContent()));
			}
			
			if (item.getNodeName().equals("pvrName")) {
				recording.setPvrName(item.getTextContent());
			}
			if (item.getNodeName().equals("mediaId")) {
				recording.setMediaId(item.getTextContent());
			}
			if (item.getNodeName().equals("deviceId")) {
				recording.setDeviceId(item.getTextContent());
			}
			if (item.getNodeName().equals("profileId")) {
				recording.setProfileId(Long.valueOf(item.getTextContent()));
			}
			if (item.getNodeName().equals("endOffset")) {
				recording.setEndOffset(Integer.valueOf(item.getTextContent()));
			}
			if (item.getNodeName().equals("isPltvtoPVR")) {
				recording.setIsPltvtoPVR(Integer.valueOf(item.getTextContent()));
			}
			if (item.getNodeName().equals("contentPath")) {
				recording.setContentPath(item.getTextContent());
			}
			if (item.getNodeName().equals("subNum")) {
				recording.setSubNum(item.getTextContent());
			}
			if (item.getNodeName().equals("channelCode")) {
				recording.setChannelCode(item.getTextContent());
			}
		}

		return recording;
	}
}
