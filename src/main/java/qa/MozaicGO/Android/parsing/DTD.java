/*
 * Holds the XML element names of the middleware responses as constants. Handlers implement the
 * interface so they can use the names unqualified. Most handlers compare with equalsIgnoreCase, so
 * the letter case here matters only where plain equals is used, as in LocationHandler. Several
 * constants share a value, so matching either one gives the same result.
 */
package qa.MozaicGO.Android.parsing;

/**
 * Constants in an interface are implicitly public, static and final, so the modifiers written on
 * them change nothing.
 */
public interface DTD
{

	public static final String TAG_LOGINRESP    = "LoginResp";
	/**
	 * retcode is read by every handler here except DeviceHandler, and each one stores it as text.
	 */
	public static final String TAG_RETCODE      = "retcode";
    /**
     * AuthanticationHandler keeps retmsg only before any non-empty verimatrix element;
     * LocationHandler always stores it.
     */
    public static final String TAG_RETMSG      = "retmsg";
	/**
	 * AuthanticationHandler reads userID into the subscriber id.
	 */
	public static final String TAG_USERID      = "userID";


    /**
     * Categoryhandler creates its list on categorylist and starts a new entry on each category.
     */
    public static final String TAG_CATEGORYLIST = "categorylist";
    public static final String TAG_CATGORY  = "category";

    /**
     * id is shared: Categoryhandler, GetBookmarkHandler and GetFavHandler each read it for their
     * current entry.
     */
    public static final String TAG_ID       = "id";
    /**
     * type, name, poster, haschildren, issubscribed, ratingid, foreignsn and parentCategoryId each
     * fill one field of the current category.
     */
    public static final String TAG_TYPE       = "type";
    public static final String TAG_NAME       = "name";
    public static final String TAG_POSTER       = "poster";
    public static final String TAG_HASCHILDREN       = "haschildren";
    public static final String TAG_ISSUBSCRIBED       = "issubscribed";
    public static final String TAG_RATINGID       = "ratingid";
    public static final String TAG_FOREIGNSN       = "foreignsn";
    public static final String TAG_PARENTCATGORY       = "parentCategoryId";
    /**
     * Same value as TAG_COUNTTOTAL; Categoryhandler reads it as the total category count.
     */
    public static final String TAG_COUNT       = "counttotal";

    /**
     * Same value as TAG_CONTENTLIST below.
     */
    public static final String TAG_CONTETNTLIST       = "contentlist";
    /**
     * GetFavHandler starts a new Favorite on each content element.
     */
    public static final String TAG_CONTENT       = "content";
    public static final String TAG_VODTYPE   ="vodtype";
    /**
     * Same value as TAG_names.
     */
    public static final String TAG_NAMES       = "names";
    public static final String TAG_STRING      ="string";
    public static final String TAG_PICTURE    ="picture";
    public static final String TAG_MEDIAFILES = "mediafiles";

    public final static String TAG_MEDIA      = "media";
    /**
     * LocationHandler matches IP with plain equals, so only this exact letter case is read.
     */
    public final static String TAG_IP         = "IP";
    public final static String TAG_BITRATE    = "bitrate";
    public final static String TAG_URL        = "url";
    public final static String TAG_ENCRYPTION = "enctytoken";
    public final static String TAG_ENCRYPT = "encrypt";
    public final static String TAG_ENCRYTYPE = "encryptiontype";
    public final static String TAG_KEY = "key";
    public final static String TAG_VALUE = "value";

    /**
     * These five are matched by AuthanticationHandler. AuthenticateResp creates its result object,
     * and a non-empty verimatrix stops csmip, csmport and vksaddr from being stored afterwards.
     */
    public static final String TAG_AUTHIP         = "csmip";
    public static final String TAG_AUTHPORT         = "csmport";
    public static final String TAG_AUTHRESP = "AuthenticateResp";
    public static final String TAG_AUTHADDRESS         = "vksaddr";
    public static final String TAG_VERMATRIX         = "verimatrix";


    public static final String TAG_FATHERVODLIST         = "fathervodlist";
    public static final String TAG_ADAPTOR         = "adaptor";

    public static final String TAG_CGMSA         = "CGMSA";
    public static final String TAG_ANALOGOUTPUTENABLE         = "analogOutputEnable";
    public static final String TAG_MACROVISION         = "macrovision";

    public static final String TAG_INTRODUCE         = "introduce";
    public static final String TAG_CATEGRYIDS         = "categryids";

    public static final String TAG_AVERAGESCORE         = "averagescore";
    public static final String TAG_ISFAVORITED         = "isfavorited";
    public static final String TAG_STATICTIMES         = "statictimes";
    public static final String TAG_VISITTIMES         = "visittimes";
    public static final String TAG_SCORESUM         = "scoresum";


    public static final String TAG_CONTENTLIST         = "contentlist";






    public static final String TAG_ISPLAYABLE         = "isPlayable";
    public static final String TAG_PRICEOBJECTS         = "priceobjects";
    public static final String TAG_PRICEOBJECT         = "priceobject";
    public static final String TAG_PRICEOBJECTID         = "priceobjectid";
    public static final String TAG_PRICEOBJECTTYPE         = "priceobjecttype";
    public static final String TAG_PRICE         = "price";
    public static final String TAG_CHOOSENUMBER         = "chooseNumber";
    public static final String TAG_CHARGEMODE         = "chargeMode";
    public static final String TAG_PERIODLENGTH         = "periodLength";
    public static final String TAG_RENTPERIOD         = "rentperiod";
    /**
     * Same value as the literal DeviceHandler matches for each device's online flag.
     */
    public static final String TAG_ISONLINE         = "isonline";
    public static final String TAG_ENABLEDONLINEE         = "isEnableOnlinePurchase";
    public static final String TAG_CREDITVODSENDLOYALTY         = "creditVodSendLoyalty";
    public static final String TAG_LOYALTYCOUNT         = "loyaltyCount";



    public static final String TAG_SITCOMNUM         = "sitcomnum";
    public static final String TAG_SITCOM         = "sitcom";
    public static final String TAG_PRODUCT         = "product";
    public static final String TAG_VODLIST         = "vodlist";
    public static final String TAG_VOD         = "vod";
    /**
     * HBHandler parses uservalid as a boolean; it stores favoversion and bookmarkversion below as
     * text.
     */
    public static final String TAG_VALID_USER         = "uservalid";



    public static final String TAG_VERSION         = "version";
    public static final String TAG_FAV_VERSION         = "favoversion";
    public static final String TAG_BOOKMARK_VERSION         = "bookmarkversion";

    public static final String TAG_ELAPSETIME         = "elapsetime";
    public static final String TAG_OFFTIME         = "offtime";
    public static final String TAG_STARTTIME         = "starttime";
    public static final String TAG_ENDTIME    ="endtime";

    public static final String TAG_DEFINITION    ="definition";
    public static final String TAG_CONTINUE    ="continueable";
    public static final String TAG_ISMAIN    ="isMain";
    public static final String TAG_CHAPTERS    ="chapters";
    public static final String TAG_LANGUAGES    ="languages";
    public static final String TAG_TITLE    ="title";
    public static final String TAG_SUBTITLES    ="subtitles";
    public static final String TAG_FILEFORMAT    ="fileFormat";
    /**
     * LocationHandler reads location with case-sensitive equals.
     */
    public static final String TAG_LOCATION    ="location";
    public static final String TAG_ISDOWNLOAD    ="isdownload";
    public static final String TAG_CLIPFILES    ="clipfiles";

    public static final String TAG_SUPPORTTERMINAL    ="supportTerminal";
    /**
     * DeviceHandler reads isSupportPVR for the current device.
     */
    public static final String TAG_ISSUPPORTPVR    ="isSupportPVR";
    public static final String TAG_FORMATOF3D    ="formatOf3D";
    public static final String TAG_DIMENSION    ="dimension";

    /**
     * Same value as TAG_COUNT.
     */
    public static final String TAG_COUNTTOTAL    ="counttotal";
    public static final String TAG_CASTS    ="casts";
    public static final String TAG_CASTNAME    ="castName";
    public static final String TAG_CAST    ="cast";
    public static final String TAG_ROLETYPE    ="roleType";


    public static final String TAG_DIRECTOR    ="director";
    public static final String TAG_ACTOR    ="actor";
    public static final String TAG_ADVISORY    ="advisory";
    public static final String TAG_HDCPENABLE    ="HDCPEnable";


    public static final String TAG_GENRES    ="genres";
    public static final String TAG_GENREIDS    ="genreIds";
    public static final String TAG_CATEGORYIDS    ="categoryIds";
    public static final String TAG_PRODUCER    ="producer";
    public static final String TAG_PRODUCEDATE    ="producedate";
    public static final String TAG_VIDEOCODEC    ="videoCodec";
    public static final String TAG_VODID    ="vodid";

    public static final String TAG_SUBSCRIPTIONTYPE    ="subscriptionType";
    public static final String TAG_NEEDSUBSCRIBER    ="needSubscriberCnfmFlag";
    /**
     * DeviceHandler builds its list on deviceList.
     */
    public static final String TAG_DEVICELIST    ="deviceList";



    public static final String TAG_ROOT    ="rootCerAddr";
    public static final String TAG_EPGURL    ="epgurl";


    /**
     * Each device element appends an entry, which deviceId, deviceType and deviceName then fill.
     */
    public static final String TAG_DEVICE    ="device";
    public static final String TAG_DEVICEID    ="deviceId";
    public static final String TAG_DEVICETYPE    ="deviceType";
    public static final String TAG_DEVICEGROUPS    ="deviceGroups";
    public static final String TAG_DEVICE_NAME    ="deviceName";



    public static final String TAG_CONTENTTYPE    ="contenttype";


    public static final String TAG_MONTHLIST    ="monthlist";
    public static final String TAG_PROFILE    ="profile";
    public static final String TAG_PACKAGE    ="package";
    public static final String TAG_PASSWORD    ="password";

    public static final String TAG_QUERYRESP ="profilelist";
    public static final String TAG_RESTRICTION ="restriction";

    /**
     * Same value as TAG_NAMES; since handlers match by value, either constant finds the same
     * element.
     */
    public static final String TAG_names    ="names";
    public static final String TAG_PLATEFORM    ="platformcode";
}
