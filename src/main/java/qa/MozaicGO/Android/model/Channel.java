/*
 * Models one TV channel, built either from an XML node or from a database row. toContentValues
 * writes it back under the same column names that the Cursor constructor reads. Identity is the
 * channel id alone, which both equals and hashCode use. Each channel also keeps its playbills
 * sorted by start time, finds the one airing now, and builds a time-shifted play URL from its live
 * URL.
 */
package qa.MozaicGO.Android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

import qa.MozaicGO.Android.utils.Log;

public class Channel {
    private final static String TAG = Channel.class.getSimpleName();

    /**
     * Each field takes the text of the first matching descendant of the node. If an XPath
     * expression fails, the error is logged and the fields not yet read stay null.
     */
    public Channel(Node node) {
        XPathFactory xpathFactory = XPathFactory.newInstance();
        XPath xpath = xpathFactory.newXPath();

        try {
            mChannelId = xpath.evaluate(".//id/text()", node);
            mRatingId = xpath.evaluate(".//ratingid/text()", node);
            mChannelType = xpath.evaluate(".//type/text()", node);
            mChannelName = xpath.evaluate(".//name/text()", node);
            String logoURL = xpath.evaluate(".//picture/poster", node);
            mChannelLogoUri = Uri.parse(logoURL);
            // playurl holds the live URL and the network URL separated by '|'. For example, 'a|b'
            // gives live a and network b, while a value without '|' leaves the network Uri null.
            String[] playURL = xpath.evaluate(".//playurl", node).split("\\|");
            if (playURL.length > 0)
                mLiveTVPlayUri = Uri.parse(playURL[0]);
            if (playURL.length > 1)
                mNetworkPlayUri = Uri.parse(playURL[1]);
        } catch (XPathExpressionException e) {
            Log.e(TAG, "Could not parse channel", e);
        }
    }

    /**
     * Expects a row with the seven columns written by toContentValues; the three Uri columns are
     * parsed back with Uri.parse.
     */
    public Channel(Cursor c) {
        mChannelType = c.getString(c.getColumnIndex("channelType"));
        mChannelName = c.getString(c.getColumnIndex("channelName"));
        mChannelId = c.getString(c.getColumnIndex("channelId"));
        mChannelLogoUri = Uri.parse(c.getString(c.getColumnIndex("channelLogoUri")));
        mLiveTVPlayUri = Uri.parse(c.getString(c.getColumnIndex("liveTVPlayUri")));
        mRatingId = c.getString(c.getColumnIndex("ratingId"));
        mNetworkPlayUri = Uri.parse(c.getString(c.getColumnIndex("networkPlayUri")));
    }

    private String mChannelType;
    private String mChannelName;
    private String mChannelId;
    private Uri mChannelLogoUri;
    private Uri mLiveTVPlayUri;
    private String mRatingId;
    private Uri mNetworkPlayUri;

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "<Channel mChannelId=%s mChannelName=%s>", mChannelId, mChannelName);
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("channelType", mChannelType);
        cv.put("channelName", mChannelName);
        cv.put("channelId", mChannelId);
        // The logo and live Uris must be non-null here; a missing network Uri is stored as "".
        cv.put("channelLogoUri", mChannelLogoUri.toString());
        cv.put("liveTVPlayUri", mLiveTVPlayUri.toString());
        cv.put("ratingId", mRatingId);
        cv.put("networkPlayUri", mNetworkPlayUri == null ? "" : mNetworkPlayUri.toString());

        return cv;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelType() {
        return mChannelType;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public Uri getChannelLogoUri() {
        return mChannelLogoUri;
    }

    public Uri getLiveTVPlayUri() {
        return mLiveTVPlayUri;
    }

    public String getRatingId() {
        return mRatingId;
    }

    public Uri getNetworkPlayUri() {
        return mNetworkPlayUri;
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a Channel falls back to Object identity, which gives false for any
        // other object.
        if (!(o instanceof Channel)) {
            return super.equals(o);
        }

        // The channel id must be non-null here and in hashCode, which hashes the same id so that
        // hashing stays consistent with equals.
        return getChannelId().equals(((Channel) o).getChannelId());
    }

    @Override
    public int hashCode() {
        return getChannelId().hashCode();
    }

    protected List<Playbill> mPlaybills = new ArrayList<Playbill>();

    /**
     * Returns the internal list itself, so entries added through it skip the duplicate check and
     * the sort in addPlaybill.
     */
    public List<Playbill> getPlaybills() {
        return mPlaybills;
    }

    /**
     * Returns the first playbill in start-time order whose start is before now and whose end is
     * after now. When none matches, it returns a new empty Playbill rather than null.
     */
    public Playbill getCurrentPlaybill() {
        for (Playbill pb : mPlaybills) {
            if (pb.getStartTime().before(new Date()) && pb.getEndTime().after(new Date())) {
                return pb;
            }
        }
        return new Playbill();
    }

    public boolean addPlaybill(Playbill playbill) {
        boolean added = false;

        // Duplicates are judged by Playbill.equals; a duplicate leaves the list unchanged and the
        // method returns false.
        if (mPlaybills.contains(playbill)) {
            added = false;
        } else {
            mPlaybills.add(playbill);
            // Re-sorting after each insert keeps the list ordered by start time. The sort is
            // stable, so entries with equal start times keep their insertion order.
            Collections.sort(mPlaybills, new Comparator<Playbill>() {
                @Override
                public int compare(Playbill playbill, Playbill playbill2) {
                    return playbill.getStartTime().after(playbill2.getStartTime()) ? 1 : playbill.getStartTime().before(playbill2.getStartTime()) ? -1 : 0;
                }
            });
            added = true;
        }

        return added;
    }

    public void removeAllPlaybills() {
        mPlaybills.clear();
    }

    /**
     * Appends a playseek parameter of the form start-end, with both times formatted by
     * Playbill.getDateFormat(). It is joined with '&' if the live URL already has a query and with
     * '?' otherwise.
     */
    public String getPlayUrl(Date startTime, Date endTime) {
        String URL = getLiveTVPlayUri().toString();

        String playseek = String.format("playseek=%s-%s", Playbill.getDateFormat().format(startTime), Playbill.getDateFormat().format(endTime));

        if (URL.contains("?")) {
            URL += "&" + playseek;
        } else {
            URL += "?" + playseek;
        }

        return URL;
    }

}
