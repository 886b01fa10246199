/*
 * Models one TV channel whose metadata comes either from a database cursor row or from the child
 * elements of an XML node. toContentValues writes a subset back under the same column names the
 * cursor constructor reads. The channel also carries a programme list, mPlaybills; addPlaybill and
 * addPlaybills keep it sorted by start time, and the time-window query and getCurrentPlaybill read
 * from it. getPlayUrl derives a time-shift address from the live URI. Channels compare and hash by
 * channel id alone, so lookups in collections depend on that id.
 */
package qa.MozaicGO.Android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

import qa.MozaicGO.Android.model.Playbill;

public class Channel {

    private static final String TAG = Channel.class.getSimpleName();

    private String mChannelId = "";             //频道ＩＤ
    private String mChannelType = "";           //频道类型
    private String mChannelName = "";           //频道名称
    private String mChannelIntroduce = "";      //频道介绍
    private String mChannelForesign = "";
    private String mChannelStatus = "";         //频道状态
    private String mChannelNo = "";             //频道号码
    private String mChannelStaticTimes="";      //频道点播次数
    private String mChannelAverageScore="";     //频道平均评分
    private String mChannelLanguages="";        //频道使用语言
    private String mChannelSupportTerminal="";  //频道支持的终端号
    /**
     * This field is public as well as exposed through getters, so callers may change it directly.
     * It is stored under "genreIds" and read back from that column.
     */
    public String mChannelgenreIds = "";        //频道类型编码
    private String mRatingId = "";              //频道分级
    private String mediaId = "";
    private Uri mChannelLogoUri;                //频道logo
    private Uri mLiveTVPlayUri;                 //频道IP播放地址
    private String type;
    private Uri mNetworkPlayUri;                //频道IP播放网址
    /**
     * These boxed fields stay null until set. The XML constructor sets each one only when its
     * element is present, and the cursor constructor sets only mChannelIscpvr.
     */
    private Integer mChannelIscpvr;             //频道是否支持录制
    private Boolean mChannelDefinition;         //频道是否为高清频道
    private Boolean mChannelIstvod;             //频道是否支持时移
    private Boolean mChannelisFavorited;        //频道是否已被收藏
    /**
     * Public field that starts as an empty Playbill. This class never reassigns it;
     * getCurrentPlaybill works from mPlaybills instead.
     */
    public Playbill nowPlaybill = new Playbill();

    public Channel() {

    }

    /**
     * Reads, by name, the columns that toContentValues writes; the cursor must already be on the
     * row to read. The logo, live and network URIs fall back to an empty Uri when reading or
     * parsing throws, so after this constructor those three are never null.
     */
    public Channel(Cursor cursor) {

        mChannelType = cursor.getString(cursor.getColumnIndex("channelType"));
        mChannelName = cursor
                .getString(cursor.getColumnIndex("channelName"));
        mChannelId = cursor.getString(cursor.getColumnIndex("channelId"));
        mediaId = cursor.getString(cursor.getColumnIndex("mediaId"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        try {
            mChannelLogoUri = Uri.parse(cursor.getString(cursor.getColumnIndex("channelLogoUri")));
        } catch (Exception e) {
            mChannelLogoUri = Uri.parse("");
        }

        mChannelNo = cursor.getString(cursor.getColumnIndex("channo"));
        try {
            mLiveTVPlayUri = Uri.parse(cursor.getString(cursor.getColumnIndex("liveTVPlayUri")));
        } catch (Exception e) {
            mLiveTVPlayUri = Uri.parse("");
        }
        mRatingId = cursor.getString(cursor.getColumnIndex("ratingId"));
        try {
            mNetworkPlayUri = Uri.parse(cursor.getString(cursor
                    .getColumnIndex("networkPlayUri")));
        } catch (Exception e) {
            mNetworkPlayUri = Uri.parse("");
        }
        // getInt yields a primitive that is boxed here, so a channel built by this constructor
        // always has a non-null mChannelIscpvr.
        mChannelIscpvr = cursor.getInt(cursor.getColumnIndex("iscpvr"));
        mChannelgenreIds = cursor.getString(cursor.getColumnIndex("genreIds"));
    }

    /**
     * Walks only the direct children of node and matches each one by element name. Unknown
     * elements are ignored, and if a name repeats, the last one wins. Fields with no matching
     * element keep their defaults: empty strings, or null for the URIs and boxed flags. type is
     * never set here.
     */
    public Channel(Node node) {

        XPathFactory xPathFactory = XPathFactory.newInstance();

        xPathFactory.newXPath();

        for (int j = 0; j < node.getChildNodes().getLength(); j++) {
            Node cnode = node.getChildNodes().item(j);
            if (cnode.getNodeName().equals("id")) {
                mChannelId = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("ratingid")) {
                mRatingId = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("type")) {
                mChannelType = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("name")) {
                mChannelName = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("introduce")) {
                mChannelIntroduce = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("foresign")) {
                mChannelForesign = cnode.getTextContent();
            }

            if (cnode.getNodeName().equals("status")) {
                mChannelStatus = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("definition")) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // including "1", gives false.
                mChannelDefinition = Boolean.valueOf(cnode.getTextContent());
            }
            if (cnode.getNodeName().equals("iscpvr")) {
                // Integer.valueOf throws NumberFormatException for empty or non-numeric text, and
                // that exception leaves this constructor.
                mChannelIscpvr = Integer.valueOf(cnode.getTextContent());
            }
            if (cnode.getNodeName().equals("istvod")) {
                mChannelIstvod = Boolean.valueOf(cnode.getTextContent());
            }
            if (cnode.getNodeName().equals("isfavorised")) {
                mChannelisFavorited = Boolean.valueOf(cnode.getTextContent());
            }
            if (cnode.getNodeName().equals("statictimes")) {
                mChannelStaticTimes = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("averagescore")) {
                mChannelAverageScore = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("languages")) {
                mChannelLanguages = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("supportTerminal")) {
                mChannelSupportTerminal = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("genreIds")) {
                mChannelgenreIds = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("channo")) {
                mChannelNo = cnode.getTextContent();
            }
            if (cnode.getNodeName().equals("mediaid")) {
                mediaId = cnode.getTextContent();
            }

            if (cnode.getNodeName().equals("picture")) {
                mChannelLogoUri = Uri.parse(cnode.getTextContent());
            }
            if (cnode.getNodeName().equals("playurl")) {

                // 格式: 直播地址|网络播放地址
                String[] status = cnode.getTextContent().split("\\|");
                if (status.length > 0) {
                    mLiveTVPlayUri = Uri.parse(status[0]);
                }
                if (status.length > 1) {
                    mNetworkPlayUri = Uri.parse(status[1]);
                }
            }
        }

    }

    public Boolean ismChannelDefinition() {
        return mChannelDefinition;
    }

    public void setmChannelDefinition(Boolean mChannelDefinition) {
        this.mChannelDefinition = mChannelDefinition;
    }

    public Integer ismChannelIscpvr() {
        return mChannelIscpvr;
    }

    public void setmChannelIscpvr(Integer mChannelIscpvr) {
        this.mChannelIscpvr = mChannelIscpvr;
    }

    public Boolean ismChannelIstvod() {
        return mChannelIstvod;
    }

    public void setmChannelIstvod(Boolean mChannelIstvod) {
        this.mChannelIstvod = mChannelIstvod;
    }

    public Boolean ismChannelisFavorited() {
        return mChannelisFavorited;
    }

    public void setmChannelisFavorited(Boolean mChannelisFavorited) {
        this.mChannelisFavorited = mChannelisFavorited;
    }

    public String getmChannelStaticTimes() {
        return mChannelStaticTimes;
    }

    public void setmChannelStaticTimes(String mChannelStaticTimes) {
        this.mChannelStaticTimes = mChannelStaticTimes;
    }

    public String getmChannelAverageScore() {
        return mChannelAverageScore;
    }

    public void setmChannelAverageScore(String mChannelAverageScore) {
        this.mChannelAverageScore = mChannelAverageScore;
    }

    public String getmChannelLanguages() {
        return mChannelLanguages;
    }

    public void setmChannelLanguages(String mChannelLanguages) {
        this.mChannelLanguages = mChannelLanguages;
    }

    public String getmChannelSupportTerminal() {
        return mChannelSupportTerminal;
    }

    public void setmChannelSupportTerminal(String mChannelSupportTerminal) {
        this.mChannelSupportTerminal = mChannelSupportTerminal;
    }

    public String getmChannelgenreIds() {
        return mChannelgenreIds;
    }

    public void setmChannelgenreIds(String mChannelgenreIds) {
        this.mChannelgenreIds = mChannelgenreIds;
    }

    public String getmChannelIntroduce() {
        return mChannelIntroduce;
    }

    public void setmChannelIntroduce(String mChannelIntroduce) {
        this.mChannelIntroduce = mChannelIntroduce;
    }

    public String getmChannelForesign() {
        return mChannelForesign;
    }

    public void setmChannelForesign(String mChannelForesign) {
        this.mChannelForesign = mChannelForesign;
    }

    public String getmChannelStatus() {
        return mChannelStatus;
    }

    public void setmChannelStatus(String mChannelStatus) {
        this.mChannelStatus = mChannelStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public enum ChannelType {
        //直播频道　回看频道
        play, controle
    }

    /**
     * Uses the same column names the cursor constructor reads, so a saved channel can be rebuilt
     * from its row. Fields such as introduce, status and the XML-only flags are not stored and
     * come back as defaults. A URI key is left out when its URI is null.
     */
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();
        values.put("channelType", mChannelType);
        values.put("channelName", mChannelName);
        values.put("channelId", mChannelId);
        values.put("channo", mChannelNo);
        values.put("mediaId", mediaId);
        values.put("type", type);
        if (mChannelLogoUri != null) {
            values.put("channelLogoUri", mChannelLogoUri.toString());
        }
        if (mLiveTVPlayUri != null) {
            values.put("liveTVPlayUri", mLiveTVPlayUri.toString());
        }
        values.put("ratingId", mRatingId);
        if (mNetworkPlayUri != null) {
            values.put("networkPlayUri", mNetworkPlayUri.toString());
        }
        values.put("iscpvr", mChannelIscpvr);
        values.put("genreIds", mChannelgenreIds);
        return values;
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

    public String getChannelNo() {
        return mChannelNo;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setmChannelNo(String mChannelNo) {
        this.mChannelNo = mChannelNo;
    }

    /**
     * Two channels are equal when their channel ids are equal, which matches hashCode below. Sets,
     * and contains on lists, therefore treat channels with the same id as one. Any non-Channel
     * object falls through to Object identity. This channel's id must be non-null.
     */
    @Override
    public boolean equals(Object o) {

        if (o instanceof Channel) {
            Channel that = (Channel) o;
            return this.getChannelId().equals(that.getChannelId());
        }
        return super.equals(o);
    }

    /**
     * Hashes the channel id alone, consistent with equals.
     */
    @Override
    public int hashCode() {
        return getChannelId().hashCode();
    }

    /**
     * 获取所有的playbill
     */
    public List<Playbill> getPlaybills() {
        return mPlaybills;
    }

    /**
     * 得到开始时间到结束时间的节目
     */
    public List<Playbill> getPlaybills(Date start, Date end) {

        List<Playbill> result = new ArrayList<>();

        for (Playbill playBill : getPlaybills()) {

            // Both bounds are inclusive, and a programme must lie wholly inside the window. With a
            // window of 10:00–11:00, a 10:00–11:00 programme is kept and a 09:30–10:30 one is
            // dropped. The result keeps the list's start-time order.
            if (!playBill.getStartTime().before(start) && !playBill.getEndTime().after(end)) {
                result.add(playBill);
            }
        }
        return result;
    }

    /**
     * 添加playbill
     */
    public boolean addPlaybill(Playbill playbill) {

        // The duplicate check uses Playbill's equals. On a duplicate the method returns false and
        // leaves the list unchanged.
        if (mPlaybills.contains(playbill)) {
            return false;
        }
        mPlaybills.add(playbill);
        // The list is re-sorted by start time after each add so it stays ordered. Collections.sort
        // is stable, so programmes with equal start times keep their insertion order.
        Collections.sort(mPlaybills, new Comparator<Playbill>() {
            @Override
            public int compare(Playbill lhs, Playbill rhs) {
                if (lhs.getStartTime().after(rhs.getStartTime()))
                    return 1;
                else if (lhs.getStartTime().before(rhs.getStartTime()))
                    return -1;
                else
                    return 0;
            }
        });
        return true;
    }

    /**
     * Appends every element with no duplicate check, then sorts by start time the same way as
     * addPlaybill; it always returns true.
     */
    public boolean addPlaybills(List<Playbill> playbills) {

        mPlaybills.addAll(playbills);
        Collections.sort(mPlaybills, new Comparator<Playbill>() {
            @Override
            public int compare(Playbill lhs, Playbill rhs) {
                if (lhs.getStartTime().after(rhs.getStartTime()))
                    return 1;
                else if (lhs.getStartTime().before(rhs.getStartTime()))
                    return -1;
                else
                    return 0;
            }
        });
        return true;
    }

    /**
     * Scans in list order and returns the first programme that starts strictly before now and ends
     * strictly after now, so at an exact boundary that programme does not match. When nothing
     * matches, it returns a new empty Playbill rather than null.
     */
    public Playbill getCurrentPlaybill() {
        for (int i = 0; i < mPlaybills.size(); i++) {

            if (mPlaybills.get(i).getStartTime().getTime() < System.currentTimeMillis() && mPlaybills.get(i).getEndTime().getTime() > System.currentTimeMillis()) {
                return mPlaybills.get(i);
            }
        }
        return new Playbill();
    }

    public void removeAllPlaybills() {
        mPlaybills.clear();
        return;
    }


    public String getPlayUrl(Date startTime, Date endTime) {
        String url = getLiveTVPlayUri().toString();
        String ddd = String.format("playseek=%s-%s", Playbill.getDateFormat().format(startTime), Playbill.getDateFormat().format(endTime));
        if (url.contains("?")) {
            url = url + "&" + ddd;
        } else {
            url = url + "?" + ddd;
        }
        return url;
    }

    /**
     * Public, and getPlaybills() returns this same list. Changes made to it directly skip the
     * sorting that the add methods do.
     */
    public List<Playbill> mPlaybills = new ArrayList<>();

    @Override
    public String toString() {
        return "Channel{" +
                "mChannelId='" + mChannelId + '\'' +
                ", mChannelType='" + mChannelType + '\'' +
                ", mChannelName='" + mChannelName + '\'' +
                ", mChannelNo='" + mChannelNo + '\'' +
                ", mChannelLogoUri=" + mChannelLogoUri +
                ", mLiveTVPlayUri=" + mLiveTVPlayUri +
                ", mRatingId='" + mRatingId + '\'' +
                ", mNetworkPlayUri=" + mNetworkPlayUri +
                ", mediaId='" + mediaId + '\'' +
                ", type='" + type + '\'' +
                ", genreIds='" + mChannelgenreIds + '\'' +
                ", mPlaybills=" + mPlaybills +
                '}';
    }
}
