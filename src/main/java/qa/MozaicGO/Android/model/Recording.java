/*
 * Models one recording entry with its channel, timing, status and flag fields, and turns a server
 * XML reply into a list of such entries. parseRecordingsXML walks the pull-parser events, starts a
 * new Recording at each pvr element and copies trimmed element text into the matching field. Start
 * and end times are read with one shared formatter set to Asia/Qatar, and getTimeFormated renders
 * them for display.
 */
package qa.MozaicGO.Android.model;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Recording {

    //recording status
    public static final int STATUS_TO_BE_SEND = -5;
    /**
     * status is filled straight from the status element as a plain int, so a value outside these
     * six constants is stored unchanged.
     */
    public static final int STATUS_TO_BE_DELETED = -3;
    public static final int STATUS_NON_STARTING = -1;
    public static final int STATUS_RECORDING_SUCCESS = 0;
    public static final int STATUS_RECORDING_IN_PROGRESS = 1;
    public static final int STATUS_RECORDING_FAILURE = 2;

    /**
     * The pattern h gives hours 1–12, so 12:05 noon prints as "12:05 PM". The time is formatted in
     * the device's default zone, not Asia/Qatar. Both dates must be set.
     */
    public String getTimeFormated() {
        SimpleDateFormat hmdf = new SimpleDateFormat("h:mm aa");
        return hmdf.format(this.getStartDate()) + " - "
                + hmdf.format(this.getEndDate());
    }

    /**
     * Reads and writes 14-digit timestamps: a four-digit year, then two digits each for month,
     * day, 24-hour hour, minute and second. Because of the zone set below, each parsed string is
     * taken as Asia/Qatar local time. One instance serves all parsing here and every getDateFormat
     * caller.
     */
    static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    static {
        sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Qatar"));
    }

    /**
     * Returns the shared instance itself, so a caller that changes its pattern or zone also
     * changes how parseRecordingsXML reads times.
     */
    public static DateFormat getDateFormat() {
        return sDateFormat;
    }

    private String pvrId;
    private String pvrName;
    private String contentPath;

    private String channelNo;
    private String deviceId;
    private String mediaId;
    private String programId;
    private String channelId;
    private String channelCode;
    private String subNum;

    /**
     * These ints and profileId stay 0 when their element is absent from the XML.
     */
    private int isPltvtoPVR;
    private int isConflict;
    private int endOffset;
    private int status;
    private long profileId;

    public String getPvrId() {
        return pvrId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getSubNum() {
        return subNum;
    }

    public void setSubNum(String subNum) {
        this.subNum = subNum;
    }

    public int getIsPltvtoPVR() {
        return isPltvtoPVR;
    }

    public void setIsPltvtoPVR(int isPltvtoPVR) {
        this.isPltvtoPVR = isPltvtoPVR;
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public String getPvrName() {
        return pvrName;
    }

    public void setPvrName(String pvrName) {
        this.pvrName = pvrName;
    }

    /**
     * The parser never fills episodes; start and end dates come from beginTime and endTime.
     */
    private List<Playbill> episodes;
    private Date startDate;
    private Date endDate;

    public List<Playbill> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<Playbill> episodes) {
        this.episodes = episodes;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setPvrId(String pvrId) {
        this.pvrId = pvrId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsConflict() {
        return isConflict;
    }

    public void setIsConflict(int isConflict) {
        this.isConflict = isConflict;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * Sets only the name; every other field keeps its default until a setter is called.
     */
    public Recording(String pvrName) {
        this.pvrName = pvrName;
    }

    public Recording() {
    }

    /**
     * Returns recordings in document order. Tags that appear before the first pvr element are
     * ignored because no recording exists yet; after that, a known tag anywhere applies to the
     * most recent Recording. Unknown tags are skipped.
     */
    public static List<Recording> parseRecordingsXML(String xml)
            throws XmlPullParserException, IOException, ParseException {
        List<Recording> recordings = new ArrayList<Recording>();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespaces on, getName returns the local name without a prefix, so the tag
        // comparisons below match prefixed elements too.
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xml));

        int eventType = xpp.getEventType();

        String currentTagName = null;

        Recording recording = null;
        StringBuffer valueBuffer = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {

            // Each start tag resets the buffer, so text from an earlier element does not leak into
            // the next value. A pvr start adds its Recording to the list before any of its fields
            // are read.
            if (eventType == XmlPullParser.START_TAG) {
                currentTagName = xpp.getName();
                valueBuffer = new StringBuffer();
                if ("pvr".equals(currentTagName)) {
                    recording = new Recording();
                    recordings.add(recording);
                }
            }

            if (eventType == XmlPullParser.TEXT) {
                // Text can arrive in several events, so pieces are appended rather than replacing
                // one another.
                valueBuffer.append(xpp.getText());
            }

            // currentTagName is the last tag opened, not the one closing. For <pvr><pvrId> 7
            // </pvrId></pvr>, closing pvrId sets pvrId to "7" after the trim; closing pvr then
            // sees the same tag name and buffer and sets "7" again.
            if (eventType == XmlPullParser.END_TAG && recording != null) {
                String value = valueBuffer.toString().trim();

                if ("pvrId".equals(currentTagName)) {
                    recording.pvrId = value;
                }

                if ("channelId".equals(currentTagName)) {
                    recording.channelId = value;
                }

                if ("mediaId".equals(currentTagName)) {
                    recording.mediaId = value;
                }

                if ("channelNo".equals(currentTagName)) {
                    recording.channelNo = value;
                }

                if ("beginTime".equals(currentTagName)) {
                    // A value not in the 14-digit form throws ParseException, which aborts the
                    // whole parse, and recordings already read are not returned.
                    recording.startDate = sDateFormat.parse(value);
                }

                if ("endTime".equals(currentTagName)) {
                    recording.endDate = sDateFormat.parse(value);
                }

                if ("pvrName".equals(currentTagName)) {
                    recording.pvrName = value;
                }

                if ("deviceId".equals(currentTagName)) {
                    recording.deviceId = value;
                }

                if ("profileId".equals(currentTagName)) {
                    // Empty or non-numeric text makes Long.valueOf or Integer.valueOf throw
                    // NumberFormatException, which is unchecked and ends the parse just like the
                    // declared exceptions.
                    recording.profileId = Long.valueOf(value);
                }
                if ("endOffset".equals(currentTagName)) {
                    recording.endOffset = Integer.valueOf(value);
                }
                if ("isPltvtoPVR".equals(currentTagName)) {
                    recording.isPltvtoPVR = Integer.valueOf(value);
                }
                if ("isConflict".equals(currentTagName)) {
                    recording.isConflict = Integer.valueOf(value);
                }
                if ("contentPath".equals(currentTagName)) {
                    recording.contentPath = value;
                }
                if ("subNum".equals(currentTagName)) {
                    recording.subNum = value;
                }
                if ("status".equals(currentTagName)) {
                    recording.status = Integer.valueOf(value);
                }
                if ("channelCode".equals(currentTagName)) {
                    recording.channelCode = value;
                }
            }

            // Advances to the next event; the loop ends at END_DOCUMENT.
            eventType = xpp.next();
        }
        return recordings;
    }
}
