/*
 * Models one scheduled programme on a channel: identifier, name, channel id, start and end times,
 * introduce text, rating id, cast, genres and program type. Instances come from an XPath read of a
 * DOM node, from parseXMLPlaybillList streaming a whole document with a pull parser, or from a
 * Parcel. Reading from a Parcel needs the field order used by writeToParcel. Both XML paths parse
 * timestamps with the shared sDateFormat, fixed to the Asia/Qatar zone. Equality and hashing use
 * only the identifier.
 */
package qa.MozaicGO.Android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import qa.MozaicGO.Android.utils.Log;

public class Playbill implements Parcelable {

    private static final String TAG = "Playbill";

    public enum ProgramType {
        Default, Movie, Episode
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Must write fields in the order the Parcel constructor reads them. Times go out as epoch
     * milliseconds, so both must be non-null or getTime() throws NullPointerException; a null
     * rating is written as 0 and a null type as Default.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mIdentifier);
        parcel.writeString(mName);
        parcel.writeString(mChannelId);
        parcel.writeLong(mStartTime.getTime());
        parcel.writeLong(mEndTime.getTime());
        parcel.writeString(mIntroduce);
        parcel.writeInt(mRatingId == null ? 0 : mRatingId.intValue());
        parcel.writeString(mDirector);
        parcel.writeString(mActor);
        parcel.writeString(mProducer);
        parcel.writeStringList(mGenres);
        parcel.writeInt(mProgramType == null ? ProgramType.Default.ordinal()
                : mProgramType.ordinal());
    }

    /**
     * The rating always returns as an Integer, so a null becomes 0 and a Double from the Node
     * constructor, such as 7.9, becomes 7. The type is restored by ordinal, so reordering
     * ProgramType constants changes how written parcels decode.
     */
    public Playbill(Parcel in) {
        mIdentifier = in.readString();
        mName = in.readString();
        mChannelId = in.readString();
        mStartTime = new Date(in.readLong());
        mEndTime = new Date(in.readLong());
        mIntroduce = in.readString();
        mRatingId = new Integer(in.readInt());
        mDirector = in.readString();
        mActor = in.readString();
        mProducer = in.readString();
        mGenres = new ArrayList<String>();
        in.readStringList(mGenres);
        mProgramType = ProgramType.values()[in.readInt()];
    }

    public Playbill() {}

    public static final Parcelable.Creator<Playbill> CREATOR = new Parcelable.Creator<Playbill>() {

        public Playbill createFromParcel(Parcel in) {
            return new Playbill(in);
        }

        public Playbill[] newArray(int size) {
            return new Playbill[size];
        }
    };

    protected String mIdentifier;

    protected String mName;

    protected String mChannelId;

    protected Date mStartTime;

    protected Date mEndTime;

    protected String mIntroduce;

    protected Number mRatingId;

    protected String mDirector;

    protected String mActor;

    protected String mProducer;

    protected List<String> mGenres = new ArrayList<String>();

    protected ProgramType mProgramType;

    static SimpleDateFormat sDateFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss");
    static {
        // Runs once at class load, so every parse and format through sDateFormat treats the
        // yyyyMMddHHmmss text as Qatar local time whatever the device zone.
        sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Qatar"));
    }

    /**
     * Each .//x/text() query returns the first matching descendant's text, or an empty string when
     * absent. The rating is evaluated as NUMBER, giving a Double that is NaN when missing or
     * non-numeric. A failure is logged and stops parsing there, so the object can come back partly
     * filled instead of throwing.
     */
    public Playbill(Node node) {
        XPathFactory xpFactory = XPathFactory.newInstance();
        XPath xPath = xpFactory.newXPath();
        try {
            mIdentifier = xPath.evaluate(".//id/text()", node);
            mChannelId = xPath.evaluate(".//channelid/text()", node);
            mName = xPath.evaluate(".//name/text()", node);
            mIntroduce = xPath.evaluate(".//introduce/text()", node);
            mRatingId = (Number)xPath.evaluate(".//ratingid/text()", node,
                    XPathConstants.NUMBER);
            mProgramType = programTypeFromString(xPath.evaluate(
                    ".//programType/text()", node));

            // Empty or malformed starttime text throws ParseException here, which leaves end time,
            // cast and genres unset.
            String dateStr = xPath.evaluate(".//starttime/text()", node);
            mStartTime = sDateFormat.parse(dateStr);
            dateStr = xPath.evaluate(".//endtime/text()", node);
            mEndTime = sDateFormat.parse(dateStr);

            mActor = xPath.evaluate(".//cast/actor/text()", node);
            mProducer = xPath.evaluate(".//cast/producer/text()", node);
            mDirector = xPath.evaluate(".//cast/director/text()", node);

            // Genres arrive as one comma-separated string: split drops trailing empty pieces and
            // the length check skips inner ones, so "a,,b" stores a and b. Entries are not
            // trimmed, so "a, b" stores " b".
            String[] genreEntries = xPath.evaluate(".//genres/text()", node)
            .split(",");
            for (String genre : genreEntries) {
                if (genre != null && genre.length() > 0) {
                    mGenres.add(genre);
                }
            }
        } catch (XPathExpressionException e) {
            Log.e(TAG, "Could not parse channel", e);
        } catch (ParseException e) {
            Log.e(TAG, "Could not parse channel", e);
        }

    }

    /**
     * Twelve-hour times with hours 1 to 12, such as "12:30 PM - 1:45 PM". These formatters use the
     * device default zone, not Qatar.
     */
    public String getTimeFormated() {
        return new SimpleDateFormat("h:mm aa").format(getStartTime())
        + " - "
        + new SimpleDateFormat("h:mm aa").format(getEndTime());
    }

    /**
     * Returns the shared instance itself, so changing its zone or pattern changes all later
     * parsing and toString output.
     */
    public static DateFormat getDateFormat() {
        return sDateFormat;
    }

    /**
     * Each start tag records its name and resets the text buffer, text events append to the
     * buffer, and each end tag hands the trimmed text to the current playbill according to the
     * last start tag. A <playbill> start tag adds a new object to the list at once, and later tags
     * fill it in place. Unlike the Node constructor, bad dates or numbers propagate to the caller.
     */
    public static List<Playbill> parseXMLPlaybillList(String xmlString)
    throws XmlPullParserException, IOException, ParseException {
        List<Playbill> playbills = new ArrayList<Playbill>();
        XmlPullParserFactory f = XmlPullParserFactory.newInstance();
        f.setNamespaceAware(true);
        XmlPullParser xpp = f.newPullParser();
        xpp.setInput(new StringReader(xmlString));
        int eventType = xpp.getEventType();

        String tagName = null;
        Playbill playbill = null;
        StringBuffer buffer = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                tagName = xpp.getName();
                // Resetting at every start tag keeps only the text after the innermost open tag,
                // so a parent's text that comes before a child element is dropped.
                buffer = new StringBuffer();
                if ("playbill".equals(tagName)) {
                    playbill = new Playbill();
                    playbills.add(playbill);
                }
            }
            if (eventType == XmlPullParser.TEXT) {
                buffer.append(xpp.getText());
            }
            if (eventType == XmlPullParser.END_TAG) {
                // Tags before the first <playbill> are skipped. After that, any matching tag
                // updates the most recent playbill, even one outside its element.
                if (playbill == null) {
                    // ignore;
                } else {
                    // tagName is cleared after each end tag, so a parent's end tag assigns
                    // nothing: for <cast><actor>X</actor></cast>, only </actor> sets mActor to X.
                    String bufText = (buffer.toString()).trim();
                    if ("id".equals(tagName)) {
                        playbill.mIdentifier = bufText;
                    }
                    if ("channelid".equals(tagName)) {
                        playbill.mChannelId = bufText;
                    }
                    if ("name".equals(tagName)) {
                        playbill.mName = bufText;
                    }
                    if ("introduce".equals(tagName)) {
                        playbill.mIntroduce = bufText;
                    }
                    if ("ratingid".equals(tagName)) {
                        // Empty or non-integer text such as "7.5" throws NumberFormatException
                        // here, which is unchecked and ends the whole parse.
                        playbill.mRatingId = new Integer(bufText);
                    }
                    if ("programType".equals(tagName)) {
                        playbill.mProgramType = programTypeFromString(bufText);
                    }
                    if ("starttime".equals(tagName)) {
                        playbill.mStartTime = sDateFormat.parse(bufText);
                    }
                    if ("endtime".equals(tagName)) {
                        playbill.mEndTime = sDateFormat.parse(bufText);
                    }
                    if ("actor".equals(tagName)) {
                        playbill.mActor = bufText;
                    }
                    if ("producer".equals(tagName)) {
                        playbill.mProducer = bufText;
                    }
                    if ("director".equals(tagName)) {
                        playbill.mDirector = bufText;
                    }
                    if ("genres".equals(tagName)) {
                        String[] genreEntries = bufText.split(",");
                        for (String genre : genreEntries) {
                            if (genre != null && genre.length() > 0) {
                                playbill.mGenres.add(genre);
                            }
                        }
                    }
                }
                tagName = null;
            }
            eventType = xpp.next();
        }
        return playbills;
    }

    /**
     * Matching is exact and case-sensitive: "movie" gives Movie and "episode" gives Episode, while
     * "Movie", "" or null give Default.
     */
    public static ProgramType programTypeFromString(String tagName) {
        ProgramType type = ProgramType.Default;
        if ("movie".equals(tagName)) {
            type = ProgramType.Movie;
        } else if ("episode".equals(tagName)) {
            type = ProgramType.Episode;
        }
        return type;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    /**
     * Playbills with equal identifiers are equal, and a null identifier throws
     * NullPointerException here and in hashCode. A non-Playbill argument falls back to Object
     * identity.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Playbill)) {
            return super.equals(o);
        }
        return getIdentifier().equals(((Playbill)o).getIdentifier());
    }

    @Override
    public int hashCode() {
        return getIdentifier().hashCode();
    }

    public String getName() {
        return mName;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public String getIntroduce() {
        return mIntroduce;
    }

    public Number getRatingId() {
        return mRatingId;
    }

    public String getDirector() {
        return mDirector;
    }

    public String getActor() {
        return mActor;
    }

    public String getProducer() {
        return mProducer;
    }

    public List<String> getGenres() {
        return mGenres;
    }

    public ProgramType getProgramType() {
        return mProgramType;
    }

    public String getChannelId() {
        return mChannelId;
    }

    /**
     * Times use the Qatar-zone 14-digit pattern, unlike getTimeFormated, which uses the device
     * zone.
     */
    @Override
    public String toString() {
        return String.format("<Playbill id=%s name=%s startTime=%s endTime=%s>",
                getIdentifier(),
                getName(),
                getDateFormat().format(getStartTime()),
                getDateFormat().format(getEndTime()));
    }

}
