/*
 * Builds the parameter maps sent to an XML-over-HTTP service. Most methods clear one shared
 * StringBuffer and append an XML declaration plus one request element named after the operation.
 * They then return the text in a new HashMap under the key "request". Text fields that can hold
 * user input go through escapeXml, and the playbill and recording builders format dates with
 * Playbill's date format through String.format. The callback form of getProgramList splits a time
 * window at the current moment, then fetches the pieces one after another through NetworManager.
 * It gathers the parsed playbills into one list before calling back.
 */
package qa.MozaicGO.Android.request;

import android.content.Context;
import android.os.Build;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.data.Price;
import qa.MozaicGO.Android.data.Product;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Device;
import qa.MozaicGO.Android.model.Playbill;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.utils.Constants;
import qa.MozaicGO.Android.utils.Log;

/**
 * Every member is static, so callers use the builders directly on the class and never need an
 * instance.
 */
public class MozaicRequestBuilder  {

    /**
     * Every XML builder deletes this buffer's whole contents before appending, so no request
     * carries text from an earlier call. Each returned map holds the String made by toString at
     * that moment, so a later build that refills the buffer does not change maps already returned.
     */
    private static StringBuffer xml_request = new StringBuffer();
    /**
     * Key under which each XML builder stores its finished document; getLoginRequest is the only
     * builder that uses a different key.
     */
    private static final String PARAM_XML = "request";
    private static final String PARAM_PASSWORD = "password";
    /**
     * Used only by getLoginRequest, which sends the user id as a plain form field instead of an
     * XML document.
     */
    private static final String PARAM_USERID = "UserID";
    private static final String TAG = MozaicRequestBuilder.class.getSimpleName();

    public static final String ALL_ACCESS = "-1";

    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final String HEADER_CONTENT_TYPE_FORM_ENCODED = "text/xml;charset=utf-8";

    public static String XML_STRING = "";

    public static final String STARZ_MOVIES = "2023";
    public static final String STARZ_SERIES = "2022";
    public static final String MOZAIC_MOVIE_CLUB = "1129";
    public static final String MOZAIC_TV_CLUB = "1131";
    public static final String STARZ_KIDS = "2024";
    public static final String MOZAIC_CLUBS = "1979";
    public static final String STARZ_CLUBS = "1980";
    public static final String GENRE_GENERAL = "2200";
    public static final String GENRE_KIDS = "2201";
    public static final String GENRE_MOVIES = "2202";
    public static final String GENRE_MUSIC = "2203";
    public static final String GENRE_NEWS = "2204";
    public static final String GENRE_SPORTS = "2205";

    /**
     * The literal ids here hold the same values as DisneyChannelsOnDemand, ABCTVOnDemand and
     * DisneyMoviesOnDemand. Because they are written out rather than referenced, changing those
     * constants will not change this array.
     */
    public static String[] catIds3_0 = {"2016", "2011", "2012", MOZAIC_TV_CLUB, MOZAIC_MOVIE_CLUB};
    /**
     * Built from the named constants, so this array follows any change to STARZ_SERIES,
     * STARZ_KIDS, STARZ_MOVIES and the two club ids.
     */
    public static String[] catIds = {STARZ_SERIES, STARZ_KIDS, STARZ_MOVIES, MOZAIC_TV_CLUB, MOZAIC_MOVIE_CLUB};
    /**
     * Mixes constant references with literals; "2011" matches ABCTVOnDemand, and "2260", "2259",
     * "2258" and "2289" match the Starz series and kids constants below. The literals must be
     * edited by hand if those constants change.
     */
    public static String[] catAllIds = {STARZ_SERIES, "2011", STARZ_KIDS, "2260", "2259", "2258", "2289", STARZ_MOVIES, MOZAIC_TV_CLUB, MOZAIC_MOVIE_CLUB};

    /**
     * The three literals hold the same values as TV_CONTROL_RECOMENDED, TV_CONTROL_NEWS and
     * TV_CONTROL_GENRES, in that order, but do not refer to them.
     */
    public static String[] tvControllIds = {"1069", "1025", "1045"};



    public static final String MovieArabGeneral = "2211";
    public static final String TVArabKids = "2241";
    public static final String TVArabGeneral = "2243";
    public static final String TVKids = "2242";
    public static final String TVNewAdditions = "2247";
    public static final String TVComedy = "2246";
    public static final String TVDrama = "2245";
    public static final String TVDocumentary = "2244";
    public static final String MoviesThriller = "2212";
    public static final String MoviesFamily = "2213";
    public static final String MoviesDrama = "2214";
    public static final String MoviesComedy = "2215";
    public static final String MoviesActionAdventure = "2216";
    public static final String MoviesRecommends = "2217";
    public static final String MoviesNewAdditions = "2218";

    public static final String StarzSeriesAndMore = "2258";
    public static final String StarzSeriesSeasons = "2259";
    public static final String StarzSeriesArrived = "2260";
    public static final String StarzKidsSeries = "2289";
    public static final String StarzKidsMovies = "2290";
    public static final String StarzMoviesSciFi = "2273";
        public static final String StarzMoviesThriler = "2274";
        public static final String StarzMoviesAction = "2275";
        public static final String StarzMoviesRomance = "2276";
        public static final String StarzMoviesDrama = "2277";
        public static final String StarzMoviesComedy = "2278";
        public static final String StarzMoviesFamily = "2279";
        public static final String StarzMoviesArrived = "2280";
    public static final String DisneyMoviesOnDemand = "2012";
    public static final String DisneyChannelsOnDemand = "2016";
    public static final String MovieArabFamily = "20321";
    public static final String ABCTVOnDemand = "2011";

    public static final String ABCSTUDIO_DISNEYMOVIES  = "1991";
    public static final String DISNEYCHANNEL = "4001";

    public static final String ONDEMANDCLUBS = "1699";
    public static final String OnDemandsKids = "1133";
    public static final String OnDemandClubs = "8001";


    public static final String TV_CONTROL_NEWS = "1025";
    public static final String TV_CONTROL_SPECIAL_OFFERS = "1002";
    public static final String TV_CONTROL_RECOMENDED = "1069";
    public static final String TV_CONTROL_TOP_TITLES = "1070";
    public static final String TV_CONTROL_GENRES = "1045";


    public static final String TV_CONTROL_GENRES_DRAMA = "1010";
    public static final String TV_CONTROL_GENRES_FAMILY = "1066";
    public static final String TV_CONTROL_GENRES_ACTION_ADVENTURE = "1086";
    public static final String TV_CONTROL_GENRES_COMEDY = "1087";
    public static final String TV_CONTROL_GENRES_BOLLYWOOD = "1088";
    public static final String TV_CONTROL_GENRES_ARABIC = "1089";

    /**
     * Server method names. fetchPrograms passes METHOD_PROGRAMLIST as the last argument to
     * NetworManager.addRequest next to the matching request map, so each builder pairs with one of
     * these names.
     */
    public static final String METHOD_LOGIN = "Login";
    public static final String METHOD_QUERYPROFILE = "QueryProfile";
    public static final String METHOD_SWITCHPROFILE = "SwitchProfile";
    public static final String METHOD_GETDEVICES = "GetDeviceList";
    public static final String METHOD_REPLACEDEVICE = "ReplaceDevice";
    public static final String METHOD_GETTOPSLIDER = "QueryRecmdRegionContent";
    public static final String METHOD_SEARCH = "Search";
    public static final String METHOD_HEARTBEAT = "HeartBit";
    public static final String METHOD_Logout = "Logout";
    public static final String METHOD_CONTENT_DETAIL = "ContentDetail";
    public static final String METHOD_FAVORITEMANAGEMENT = "FavoriteManagement";
    public static final String METHOD_BOOKMARKMANAGEMENT = "BookmarkManagement";
    public static final String METHOD_QUERYLOCATION = "QueryLocation";

    public static final String METHOD_AUTHANTICATE ="Authenticate";
    public static final String METHOD_CATEGORYLIST = "CategoryList";
    public static final String METHOD_CHECKPASSWORD = "CheckPassword";
    public static final String METHOD_VODLIST = "VodList";
    public static final String METHOD_EPISODELIST = "SitcomList";
    public static final String METHOD_VODAUTHORIZATION = "Authorization";
    public static final String METHOD_GETPLAYBACKURl = "Play";


    public static final String METHOD_SUBSCRIPTION = "Subscribe";
    public static final String METHOD_GET_FAVOURITE = "GetFavorite";
    public static final String METHOD_GET_BOOKMARK = "GetBookmark";

    public static final String METHOD_GET_PLAY_CHANNELS = "AllChannel";
    public static final String METHOD_GETCHANNELLIST = "ChannelList";
    public static final String METHOD_PROGRAMLIST = "PlayBillList";
    public static final String METHOD_ADD_RECORD_REQUST = "AddPVR";
    public static final String METHOD_ADD_SERIES_RECORD_REQUST = "PeriodPVRMgmt";
    public static final String METHOD_QUERY_PVR_REQ = "QueryPVR";

    // Escapes XML special characters in user-supplied text
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand must be replaced first. If it were replaced later, the "&" inside an
        // already written "&lt;" would become "&amp;lt;". Example: a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Does not touch the shared buffer: the map holds a single UserID entry and no XML.
     */
    public static HashMap<String, String> getLoginRequest(String userid) {

        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_USERID, userid);
        return multipartRequestParams;
    }

    /**
     * The mac, terminalid and caDeviceId elements all carry the same formatted address for a named
     * user and are left empty for an anonymous one. The authenticator comes from Constants using
     * the context, token, user id and password. The vendor and OS version come from the running
     * device's Build fields.
     */
    public static HashMap<String, String> getAuhanticationRequest(Context c, String userid, String password,String encyToken,String androidId) {
        // Read before the anonymous check, so the DRM info is asked for its MAC even when the
        // result will not be sent.
        String macAddress = MozaicGOApplication.getInstance().getDrmInfo().getMac();
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<AuthenticateReq>");
        xml_request.append("<userid>" + escapeXml(userid) + "</userid>");
        // Upper-casing and removing colons turns a value such as "0a:1b:2c:3d:4e:5f" into
        // "0A1B2C3D4E5F"; the trailing toString on an existing String has no effect.
        xml_request.append("<mac>"+(Profile.isAnonymousUserId(userid) ?"" : macAddress.toUpperCase().replaceAll(":","").toString())+"</mac>");
        xml_request.append("<terminaltype>AndriodPhoneAPP</terminaltype>");
        xml_request.append("<authenticator>" + Constants.getAuthanticarRequest(c,encyToken,userid,password) + "</authenticator>");
        xml_request.append("<userType>0</userType>");
        xml_request.append("<terminalid>"+(Profile.isAnonymousUserId(userid) ?"" : macAddress.toUpperCase().replaceAll(":","").toString())+"</terminalid>");
        xml_request.append("<caDeviceInfo>");
        xml_request.append("<CADeviceInfo>");
        xml_request.append("<caDeviceType>5</caDeviceType>");
        xml_request.append("<caDeviceId>"+(Profile.isAnonymousUserId(userid) ?"" : macAddress.toUpperCase().replaceAll(":","").toString())+"</caDeviceId>");
        xml_request.append("</CADeviceInfo>");
        xml_request.append("</caDeviceInfo>");
        xml_request.append("<terminalVendor>"+getDeviceName()+"</terminalVendor>");
        xml_request.append("<osVersion>"+android.os.Build.VERSION.RELEASE+"</osVersion>");
        xml_request.append("</AuthenticateReq>");
        // Only the user id is logged, not the assembled document that holds the authenticator.
        Log.v(TAG, "Auth Request built for userid= " + userid);
        HashMap<String, String> multipartRequestParams = new HashMap<>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }
    /**
     * Produces a readable device label for the terminalVendor element, avoiding a doubled maker
     * name when the model string already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. With maker "maker" and model "maker M1", the model is used
        // alone and gives "Maker M1". With maker "Maker" and model "M1", the result is "Maker M1"
        // built from both.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Returns "" for null or empty input instead of throwing. Only the first character is changed;
     * the rest of the string is kept as given.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // The char and String concatenate into a String here, for example "sample" becomes
            // "Sample".
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * The int type is written in decimal inside the type element, for example 2 gives
     * <type>2</type>.
     */
    public static HashMap<String, String> getQueryProfileRequest(int type) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<QueryProfileReq><type>" + type + "</type></QueryProfileReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * The password is escaped so characters such as '<' or '&' in it cannot break the element
     * structure.
     */
    public static HashMap<String, String> getSwitchProfileRequest(String id, String password) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<SwitchProfileReq><id>" + id + "</id><password>" + escapeXml(password) + "</password></SwitchProfileReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    public static HashMap<String, String> getDeviceListRequest(String id) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<GetDeviceReq><userid>" + escapeXml(id) + "</userid></GetDeviceReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Overload of the single-argument form that adds a deviceType element; both values are
     * escaped.
     */
    public static HashMap<String, String> getDeviceListRequest(String id, String deviceType) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<GetDeviceReq><userid>" + escapeXml(id) + "</userid><deviceType>" + escapeXml(deviceType) + "</deviceType></GetDeviceReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }
    
    /**
     * The parameter named old_id fills the userid element and deviceid fills orgDeviceId.
     */
    public static HashMap<String, String> getReplaceDeviceListRequest(String deviceid, String old_id) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<ReplaceDeviceReq><userid>" + escapeXml(old_id) + "</userid><orgDeviceId>" + escapeXml(deviceid) + "</orgDeviceId></ReplaceDeviceReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * The caller's region id and content type are inserted as given; ordertype is always 4.
     */
    public static HashMap<String, String> getTopSliderRequest(String contenttype, String regionId) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<QueryRecmdRegionContentReq><recmdRegionID>" + regionId + "</recmdRegionID><contenttype>" + contenttype + "</contenttype><ordertype>4</ordertype></QueryRecmdRegionContentReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * The keyword is escaped, so "Tom & Jerry" is sent as "Tom &amp; Jerry". Content type, type,
     * count -1 and offset 0 are fixed for every search.
     */
    public static HashMap<String, String> getSearchQueryContentRequest(String queryKeyword) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<SearchReq><key>" + escapeXml(queryKeyword) + "</key><contenttype>VOD</contenttype><type>1023</type><count>-1</count><offset>0</offset></SearchReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    public static HashMap<String, String> getVodDetailContentRequest(String vodid) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<ContentDetailReq><vod>" + vodid + "</vod></ContentDetailReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * CLEAR carries no content id, unlike the DELETE and ADD forms below, which name one VIDEO_VOD
     * item.
     */
    public static HashMap<String, String> getClearAllFavouriteRequest() {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<FavoMgmtReq><action>CLEAR</action></FavoMgmtReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Bookmark counterpart of the favourite CLEAR request, using the BMMgmtReq element.
     */
    public static HashMap<String, String> getClearAllBookmarkRequest() {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<BMMgmtReq><action>CLEAR</action></BMMgmtReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    public static HashMap<String, String> getClearFavouriteRequest(String contentid) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<FavoMgmtReq><action>DELETE</action>" + "<contentid>" + contentid + "</contentid><contenttype>VIDEO_VOD</contenttype></FavoMgmtReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }


    /**
     * Same shape as getClearFavouriteRequest except for the ADD action.
     */
    public static HashMap<String, String> addFavouriteRequest(String contentid) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<FavoMgmtReq><action>ADD</action>" + "<contentid>" + contentid + "</contentid><contenttype>VIDEO_VOD</contenttype></FavoMgmtReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());

        return multipartRequestParams;
    }

    /**
     * fathervodid must be non-null because equals is called on it. The string "-1" means there is
     * no parent item, and then the fathervodid element is left out. playtime is written as a plain
     * decimal int in the time element.
     */
    public static HashMap<String, String> addToBookmarkRequest(String contentid,String fathervodid, int playtime) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        if (!fathervodid.equals("-1"))
            xml_request.append("<BMMgmtReq><action>ADD</action>" + "<contentid>" + contentid + "</contentid><bookMarkType>0</bookMarkType>"+"<fathervodid>"+fathervodid+"</fathervodid>"+"<time>"+playtime+"</time></BMMgmtReq>");
        else
            xml_request.append("<BMMgmtReq><action>ADD</action>" + "<contentid>" + contentid + "</contentid><bookMarkType>0</bookMarkType>"+"<time>"+playtime+"</time></BMMgmtReq>");

            HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
            multipartRequestParams.put(PARAM_XML, xml_request.toString());
            Log.d(MozaicRequestBuilder.class.getSimpleName(),"[addToBookmarkRequest] contentId="+contentid+" fatVodId="+fathervodid +" Time="+playtime);
            return multipartRequestParams;

    }

    /**
     * Uses the same "-1" rule for fathervodid as addToBookmarkRequest, and fathervodid must again
     * be non-null.
     */
    public static HashMap<String, String> getClearBookmarkRequest(String contentid,String fathervodid) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        if (!fathervodid.equals("-1"))
            xml_request.append("<BMMgmtReq><action>DELETE</action>" + "<contentid>" + fathervodid + "</contentid><bookMarkType>0</bookMarkType>"+"<fathervodid>"+contentid+"</fathervodid></BMMgmtReq>");
        else
                xml_request.append("<BMMgmtReq><action>DELETE</action>" + "<contentid>" + contentid + "</contentid><bookMarkType>0</bookMarkType></BMMgmtReq>");

        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        Log.d(MozaicRequestBuilder.class.getSimpleName(),"[getClearBookmarkRequest] contentId="+contentid+" fatVodId="+fathervodid);
        return multipartRequestParams;
    }

    /**
     * The subscriber id is escaped and sent as userid in a HeartBitReq.
     */
    public static HashMap<String, String> getHBRequest(String subid) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<HeartBitReq><userid>" + escapeXml(subid) + "</userid></HeartBitReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Fixed request with no parameters; only VIDEO_VOD favourites are asked for.
     */
    public static HashMap<String, String> getFavouriteRequest() {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<GetFavoReq><contenttype>VIDEO_VOD</contenttype></GetFavoReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Fixed request asking for bookmarks of bookMarkType 0, the same type the add and delete
     * builders use.
     */
    public static HashMap<String, String> getBookmarkRequest() {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<GetBMReq><bookMarkType>0</bookMarkType></GetBMReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    public static HashMap<String, String> getQueryLocation() {

        xml_request.delete(0, xml_request.length());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }
    public static HashMap<String, String> getLogoutRequest() {

        xml_request.delete(0, xml_request.length());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * The categories string is placed in one categoryid element as given. count -1, offset 0 and
     * orderType 3 are fixed, and the whole request is logged.
     */
    public static  HashMap<String, String> getCategoryList(String categories) {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<CategoryListReq><categoryid>"+categories+"</categoryid><type>VOD</type><count>-1</count><offset>0</offset><orderType>3</orderType></CategoryListReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        Log.v(TAG,"Request"+xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Fixed VodList request for category 1025 with count 100; it takes no arguments.
     */
    public static  HashMap<String, String> getVodListTest() {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<VodListReq><categoryid>1025</categoryid><count>100</count><offset>0</offset></VodListReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }
    /**
     * Same category query as getEpisodeList but sorted with orderType 3; the request is logged
     * before it is returned.
     */
    public static  HashMap<String, String> getVodList(String type) {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<VodListReq><categoryid>"+type+"</categoryid><count>-1</count><offset>0</offset><orderType>3</orderType></VodListReq>");
        Log.v(TAG,"getVodList() "+xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Builds a VodListReq, not a SitcomListReq, and differs from getVodList only in its sort
     * element and value.
     */
    public static  HashMap<String, String> getEpisodeList(String type) {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<VodListReq><categoryid>"+type+"</categoryid><count>-1</count><offset>0</offset><ordertype>4</ordertype></VodListReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * The password is escaped, and type is written as a decimal int next to it.
     */
    public static  HashMap<String, String> checkPassword(String password,int type) {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<CheckPasswordReq><password>"+escapeXml(password)+"</password><type>"+type+"</type></CheckPasswordReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Asks for the episodes under one parent item with a fixed page of count 100 from offset 0, so
     * only the first hundred come back.
     */
    public static  HashMap<String, String> getListOfEpisodes(String vodid) {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<SitcomListReq><vodid>"+vodid+"</vodid><count>100</count><offset>0</offset></SitcomListReq>");
        HashMap<String, String> multipartRequestParams = new HashMap<>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }
    /**
     * vod must be non-null. When its sitcom list is present and non-empty the request gains an
     * empty fathervodid element; otherwise the element is left out. The request is logged in both
     * cases.
     */
    public static  HashMap<String, String> callVODAuthorization(String categoryID,Vod vod) {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        if (vod.getSitcom()!=null&&vod.getSitcom().size()>0) {
            xml_request.append("<AuthorizationReq>" +
                    "<playtype>1</playtype>" +
                    "<cateogryid>" + categoryID + "</cateogryid>" +
                    "<contenttype>VIDEO_VOD</contenttype>" +
                    "<businesstype>1</businesstype>" +
                    "<fathervodid></fathervodid>" +
                    "<contentid>" + vod.getId() + "</contentid></AuthorizationReq>");
        }
        else {
            xml_request.append("<AuthorizationReq>" +
                    "<playtype>1</playtype>" +
                    "<cateogryid>" + categoryID + "</cateogryid>"+
            "<contenttype>VIDEO_VOD</contenttype>"+
                    "<businesstype>1</businesstype>"+
            "<contentid>" + vod.getId() + "</contentid></AuthorizationReq>");
        }

        Log.v(TAG,"[Vod Authorization] "+xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * The quality argument fills the playtype element, while playbillid 10 and begintime 100 are
     * fixed values.
     */
    public static  HashMap<String, String> getPlayBackUrl(String vodid,String mediaid,String quality) {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<PlayReq><contentid>"+vodid+"</contentid><mediaid>"+mediaid+"</mediaid><playbillid>10</playbillid><begintime>100</begintime><playtype>"+quality+"</playtype></PlayReq>");
        Log.d(TAG,"[get PlayBackUrl] "+xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Same PlayReq element as getPlayBackUrl but with only a content id and a fixed playtype of 5.
     * It is logged under the same tag.
     */
    public static  HashMap<String, String> getTrailerUrl(String vodid) {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<PlayReq><contentid>"+vodid+"</contentid><playtype>5</playtype></PlayReq>");
        Log.d(TAG,"[get PlayBackUrl] "+xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }
    /**
     * The service id and service type come from the product's price-object fields, and
     * continuetype from getContinueable. getChooseNumebr must be non-null because equals is called
     * on it.
     */
    public static HashMap<String, String> getSubscription(Product product) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<SubscribeReq>" +
                "<productid>"+product.getProductid()+"</productid>" +
                "<serviceid>"+product.getPriceobjectid()+"</serviceid>" +
                "<servicetype>"+product.getPriceobjecttype()+"</servicetype>" +
                "<continuetype>"+product.getContinueable()+"</continuetype>");
        xml_request.append("<priceobjects>");
        // This if has no braces and controls only the for loop. With a choose number of "1", each
        // Price becomes one priceobject element with an escaped name. Any other value leaves
        // priceobjects empty.
        if (product.getChooseNumebr().equals("1"))
            for (Price  price : product.getPrices()) {
                xml_request.append("<priceobject>" +
                        "<id>" + price.getPriceobjectid() + "</id>" +
                        "<type>" + price.getType() + "</type>" +
                        "<name>" + escapeXml(price.getPriceobjectname()) + "</name>"+
                        "<contentid>"+price.getContentid()+"</contentid>"+
                "<contenttype>"+price.getContenttype()+"</contenttype>"+
                "</priceobject>");
            }

            // Runs whatever the choose number is, so the priceobjects and SubscribeReq elements
            // are always closed.
            xml_request.append("</priceobjects></SubscribeReq>");

            HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
            multipartRequestParams.put(PARAM_XML, xml_request.toString());
            return multipartRequestParams;

    }

    /**
     * Asks for up to 999 channels from offset 0 in domain 0 and namespace 1, the same pair
     * getProgramList(Date, Date) uses.
     */
    public static HashMap<String, String> getChannelList() {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<ChannelListReq><domain>0</domain><channelNamespace>1</channelNamespace><count>999</count><offset>0</offset></ChannelListReq>");

        Log.d(TAG,"[POST getChannelList] "+xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Differs from getChannelList in domain, namespace and an explicit VIDEO_CHANNEL content type,
     * still with count 999 from offset 0.
     */
    public static HashMap<String, String> getChannelListForRecordingInTVControl() {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<ChannelListReq><domain>2</domain><channelNamespace>2</channelNamespace><contentType>VIDEO_CHANNEL</contentType><count>999</count><offset>0</offset></ChannelListReq>");
        Log.d(TAG,"[POST getChannelListForRecordingInTVControl] "+xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Paged form: length fills count and offset is passed through. For example, pages of 50 use
     * (0, 50), then (50, 50), then (100, 50).
     */
    public static HashMap<String, String> getChannelListForRecordingInTVControl(int offset,int length) {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<ChannelListReq><domain>2</domain><channelNamespace>2</channelNamespace><contentType>VIDEO_CHANNEL</contentType><count>"+length+"</count><offset>"+offset+"</offset></ChannelListReq>");
        Log.d(TAG,"[POST getChannelListForRecordingInTVControl] "+xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * channel, playbill and device must be non-null. The program id comes from the Playbill's
     * identifier, and checkExist is fixed at 1. This is the only record request here that sends
     * checkExist.
     */
    public static HashMap<String, String> getRecordRequest(Channel channel,Playbill playbill,Device device) {

        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append("<AddPVRReq>" +
                "<programId>"+playbill.getIdentifier()+"</programId>" +
                "<deviceId>"+device.getDeviceId()+"</deviceId>" +
                "<checkExist>1</checkExist>"+
                "<mediaId>"+channel.getMediaId()+"</mediaId>"+
                "<type>1</type>"
         +
         "</AddPVRReq>");
        Log.e("[POST getRecordRequest]", xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Like getRecordRequest, but the program id is passed in as pillid instead of being read from
     * a Playbill, and there is no checkExist element.
     */
    public static HashMap<String, String> getRecordRequestByProgram(Channel channel,Device device,String pillid) {

        DateFormat dateFormat = Playbill.getDateFormat();
        String requestFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
                "<AddPVRReq>" +
                "<mediaId>"+channel.getMediaId()+"</mediaId>" +
                "<programId>"+pillid+"</programId>" +
                "<deviceId>"+device.getDeviceId()+"</deviceId>" +
                "<type>1</type>"+
                "</AddPVRReq>";
        String msgString= String.format(requestFormat,"");
        xml_request.delete(0, xml_request.length());
        xml_request.append(msgString);
        Log.e("[POST getRecordRequest]", xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Records by time span on a channel rather than by program. The two %s markers take the
     * formatted begin and end times.
     */
    public static HashMap<String, String> getRecordRequestByChannel(Channel channel,Device device, Date begintime,Date endtime) {
        String requestFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
                "<AddPVRReq>" +
                "<mediaId>"+channel.getMediaId()+"</mediaId>" +
                "<deviceId>"+device.getDeviceId()+"</deviceId>" +
                "<type>1</type>"+"<beginTime>%s</beginTime>"
                +"<endTime>%s</endTime>"
                +
                "</AddPVRReq>";

        DateFormat dateFormat = Playbill.getDateFormat();
        // A null begintime gives an empty beginTime element, but endtime must be non-null because
        // before is called on it. String.format ignores the third argument because the pattern has
        // only two specifiers.
        String msgString= String.format(requestFormat,begintime!=null?dateFormat.format(begintime):"",endtime!=null?dateFormat.format(endtime):"",endtime.before(new Date())==true?1:0);

        xml_request.delete(0, xml_request.length());
        xml_request.append(msgString);
        Log.e("[POST getRecordRequest]", xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Adds a series recording keyed by keyword. The escaped keyword and the ids pass through
     * String.format, so a '%' in the keyword is doubled to reach the request as written; with no
     * specifiers present, the "" argument is ignored. The spaces between elements are sent as
     * written.
     */
    public static HashMap<String, String> getPeriodPVRMgmtReq(String mediaId,Device device,String keyword) {
        String requestFormat =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
                        "<PeriodPVRMgmtReq>" +
                        "<action>ADD</action>"+
                        "<programSerialEnable>1</programSerialEnable> "+
                        "<task> <seriesType>1</seriesType> " +
                        "<mediaId>"+mediaId+"</mediaId>" +
                        "<deviceId>"+device.getDeviceId()+"</deviceId>" +
                        "<type>1</type>"+"<keyword>"+escapeXml(keyword).replace("%", "%%")+"</keyword> "
                        +
                        "</task> " +
                        "</PeriodPVRMgmtReq>";

        DateFormat dateFormat = Playbill.getDateFormat();
        String msgString= String.format(requestFormat,"");

        xml_request.delete(0, xml_request.length());
        xml_request.append(msgString);
        Log.e("[POST PeriodPVRMgmtReq]", xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Fixed query for up to 200 entries from offset 0. The spaces inside tags and around values
     * are sent exactly as written.
     */
    public static HashMap<String, String> getQueryPVRReq() {
        xml_request.delete(0, xml_request.length());
        xml_request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_request.append(" <QueryPVRReq><type>0</type><count > 200 </count ><offset > 0 </offset ><pvrType > 1 </pvrType ><expandSubTask > 1 </expandSubTask ></QueryPVRReq>");
        Log.e("[POST getRecordRequest]", xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Used by fetchPrograms for each piece of a split window. The %d type is 1 when the end time
     * is already past and 0 otherwise.
     */
    public static HashMap<String, String> getProgramListForTvControll(Date begintime,Date endtime,String channelId) {


        String requestFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+

                "<PlayBillListReq>" +
                "<channelid>"+channelId+"</channelid>" +
                "<begintime>%s</begintime>" +
                "<endtime>%s</endtime>" +
                "<type>%d</type>" +
                "<count>"+(-1)+"</count>"+
                "</PlayBillListReq>";

        DateFormat dateFormat = Playbill.getDateFormat();
        // Example: for 08:00 to 09:00 on a day already over, type is 1; for a window ending
        // tomorrow, type is 0. A null begintime gives an empty element, but endtime must be
        // non-null.
        String msgString= String.format(requestFormat,begintime!=null?dateFormat.format(begintime):"",endtime!=null?dateFormat.format(endtime):"",endtime.before(new Date())==true?1:0);
        xml_request.delete(0, xml_request.length());
        xml_request.append(msgString);
        Log.d(TAG,"[POST getProgramListForTvControll] "+xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * The type here is fixed at 2, so the third format argument has no specifier to fill and is
     * ignored. The log tag repeats the one from getProgramListForTvControll.
     */
    public static HashMap<String, String> getProgramListForPlay(Date begintime,Date endtime,String channelId) {

        String requestFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+
        "<PlayBillListReq>" +
                "<channelid>"+channelId+"</channelid>" +
                "<begintime>%s</begintime>" +
                "<endtime>%s</endtime>" +
                "<type>2</type>" +
                "<count>"+(-1)+"</count>"+
        "</PlayBillListReq>";

        DateFormat dateFormat = Playbill.getDateFormat();
        String msgString= String.format(requestFormat,begintime!=null?dateFormat.format(begintime):"",endtime!=null?dateFormat.format(endtime):"",endtime.before(new Date())==true?1:0);
        xml_request.delete(0, xml_request.length());
        xml_request.append(msgString);
        Log.d(TAG,"[POST getProgramListForTvControll] "+xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<String, String>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Same past-or-not type rule as getProgramListForTvControll. It selects channels by domain 0
     * and namespace 1 instead of one channel id.
     */
    public static HashMap<String, String> getProgramList(Date begintime,Date endtime) {


        String requestFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+

                "<PlayBillListReq>" +
                "<domain>0</domain>" +"<channelNamespace>1</channelNamespace>" +

                "<begintime>%s</begintime>" +
                "<endtime>%s</endtime>" +
                "<type>%d</type>" +
        "<count>"+(-1)+"</count>"+
                "</PlayBillListReq>";
        DateFormat dateFormat = Playbill.getDateFormat();
        String msgString= String.format(requestFormat,begintime!=null?dateFormat.format(begintime):"",endtime!=null?dateFormat.format(endtime):"",endtime.before(new Date())==true?1:0);

        xml_request.delete(0, xml_request.length());
        xml_request.append(msgString);
        Log.v(TAG,"[POST getProgramList] "+xml_request.toString());
        HashMap<String, String> multipartRequestParams = new HashMap<>();
        multipartRequestParams.put(PARAM_XML, xml_request.toString());
        return multipartRequestParams;
    }

    /**
     * Collects the programs of one channel over a window, calling completion once with the joined
     * list or with an error. Example: begin 10:00, end 14:00, now 12:00 gives ranges 10–12 and
     * 12–14. The later range is fetched first and sent with type 0. The earlier one is built after
     * the first reply, when its 12:00 end has normally passed, so it gets type 1.
     */
    public static void getProgramList(Date begintime,Date endtime,String channelId, final ProgramListCompletion completion) {
        Date now = new Date();
        List<Date> dates = new ArrayList<>();
        dates.add(begintime);
        dates.add(endtime);
        // Both tests are strict, so a now equal to either bound, or outside the window, adds no
        // split and leaves one range.
        if (now.after(begintime) && now.before(endtime)) {
            dates.add(now);
        }
        // Orders the dates by time, and equal dates compare as 0. If begintime is after endtime,
        // sorting swaps them, so the single range still runs from the earlier date to the later
        // one.
        Collections.sort(dates, new Comparator<Date>() {
            @Override
            public int compare(Date date, Date date2) {
                if (date.before(date2)) {
                    return -1;
                } else if (date.after(date2)) {
                    return 1;
                }
                return 0;
            }
        });

        // Ranges are pushed earliest first and popped last first, so playbills from later ranges
        // come before those from earlier ones in the final list.
        Stack<DateRange> ranges = new Stack<>();

        // Each adjacent pair of sorted dates makes one range: two dates give one range and three
        // give two.
        for (int i = 0; i < dates.size()-1; i++) {
            DateRange range = new DateRange();
            range.startDate = dates.get(i);
            range.endDate = dates.get(i+1);
            ranges.push(range);
        }
        // Starts the chain with an empty list that every later step appends to.
        fetchPrograms(ranges, channelId, new ArrayList<Playbill>(), completion);
    }

    /**
     * Issues one request at a time: the next range is fetched only from inside the previous
     * success callback. dateRanges and finalPlaybills are shared and mutated by every step of the
     * chain.
     */
    private static void fetchPrograms(final Stack<DateRange> dateRanges, final String channelId, final List<Playbill> finalPlaybills, final ProgramListCompletion completion) {
        // An empty stack ends the chain, including the case where no range was ever built.
        // Completion gets the gathered list and a null error, and a null completion is skipped.
        if (dateRanges.size() == 0) {
            if (completion != null) {
                completion.onComplete(finalPlaybills, null);
            }
        } else {
            // Popping before sending makes the stack shrink by one per reply, so the recursion
            // ends after as many requests as there were ranges.
            final DateRange dateRange = dateRanges.pop();

            // A fresh NetworManager and listener are created for each range. The request map comes
            // from getProgramListForTvControll and is sent by POST with METHOD_PROGRAMLIST.
            new NetworManager().addListener(new Requestlistener() {
                @Override
                public void onSuccess(int requestId, String response) {
                    Log.i("programs aaa", response);
                    try {
                        List<Playbill> playbills = Playbill.parseXMLPlaybillList(response);
                        finalPlaybills.addAll(playbills);
                        // Recurses only after this range's playbills are added, which keeps
                        // requests in order and never runs two at once.
                        fetchPrograms(dateRanges, channelId, finalPlaybills, completion);
                    } catch (Exception e) {
                        NetworManager.Error error = new NetworManager.Error(e.getMessage(), 0);
                        if (completion != null) {
                            completion.onComplete(null, error);
                        }
                        Log.e(TAG, "Could not parse response", e);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    NetworManager.Error error = new NetworManager.Error(errorMsg, 0);
                    if (completion != null) {
                        completion.onComplete(null, error);
                    }
                }
            }).addRequest(getProgramListForTvControll(dateRange.startDate, dateRange.endDate, channelId), RequestMethod.POST, MozaicGOApplication.getInstance(), METHOD_PROGRAMLIST);
        }
    }

    /**
     * In the shown code the callback receives either a list with a null exception on success or a
     * null list with an Error on failure, never both.
     */
    public interface ProgramListCompletion {
        void onComplete(List<Playbill> playbills, Exception e);
    }

    /**
     * Plain holder for one piece of a split window; getProgramList fills both fields before
     * pushing it, and fetchPrograms only reads them.
     */
    public static class DateRange {
        public Date startDate;
        public Date endDate;
    }
}
