/*
 * Represents one scheduled program on a channel, with its name, start and end times, cast, genres,
 * rating, program type and sub number. An instance is built from an Android Parcel, a database
 * Cursor row, a DOM Node read through XPath, or explicit arguments, or many are built at once from
 * an XML string by a pull parser. Date text is read and printed with the shared sDateFormat, so
 * the parsers and toString use the same pattern and zone. Identity rests on the identifier alone,
 * since equals and hashCode use only mIdentifier. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package qa.MozaicGO.Android.model;

import android.database.Cursor;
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

  @Override public int describeContents() {
    return 0;
  }

  /**
   * A null start or end time is written as 0L and a null rating as 0, so after a round trip they
   * come back as the epoch Date and 0 rather than null. A null program type is written as
   * Default's ordinal.
   */
  @Override public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(mIdentifier);
    parcel.writeString(mName);
    parcel.writeString(mChannelId);
    parcel.writeLong(mStartTime == null ? 0L : mStartTime.getTime());
    parcel.writeLong(mEndTime == null ? 0L : mEndTime.getTime());
    parcel.writeString(mIntroduce);
    parcel.writeInt(mRatingId == null ? 0 : mRatingId.intValue());
    parcel.writeString(mDirector);
    parcel.writeString(mActor);
    parcel.writeString(mProducer);
    parcel.writeStringList(mGenres);
    parcel.writeInt((mProgramType == null ? ProgramType.Default : mProgramType).ordinal());
    parcel.writeString(mSubNum);
  }

  public static final Parcelable.Creator<Playbill> CREATOR = new Parcelable.Creator<Playbill>() {
    public Playbill createFromParcel(Parcel in) {
      return new Playbill(in);
    }

    public Playbill[] newArray(int size) {
      return new Playbill[size];
    }
  };
  /**
   * writeToParcel stores the ordinal and the Parcel constructor indexes values() with it, so
   * reordering or inserting constants changes how parcelled entries are read back.
   */
  public enum ProgramType {
    Default,
    Movie,
    Episode,
  }

  public Playbill(Parcel in){

    mIdentifier = in.readString() ;
    mName = in.readString();
    mChannelId= in.readString();

    // Dates are always rebuilt as Date objects here, so an unparcelled Playbill never has null
    // times, even if the sender had them null.
    mStartTime = new Date (in.readLong());
    mEndTime = new Date( in.readLong());

    mIntroduce= in.readString();
    mRatingId= in.readInt();

    mDirector= in.readString();
    mActor = in.readString();
    mProducer= in.readString();

    mGenres = new ArrayList<String>();
    in.readStringList(mGenres);

    int tmpMProgramType = 0;
    tmpMProgramType = in.readInt();
    mProgramType = Playbill.ProgramType.values()[tmpMProgramType];
    mSubNum = in.readString();
  }

  public Playbill(){
  };

  /**
   * Text fields start as empty strings, but the times, rating and program type stay null unless a
   * constructor sets them.
   */
  protected String mIdentifier = "";
  protected String mName= "";
  protected String mChannelId="";
  protected Date mStartTime;
  protected Date mEndTime;
  protected String mIntroduce="";
  protected Number mRatingId ;
  protected String mDirector = "";
  protected String mActor= "";
  protected String mProducer= "";
  protected List<String> mGenres= new ArrayList <String>();
  protected ProgramType mProgramType;
  protected String mSubNum ="";

  /**
   * Reads one row by fixed column names, expecting dates as yyyyMMddHHmmss text and genres as one
   * slash-joined string.
   */
  public Playbill(Cursor cursor)
  {
    mName =    cursor.getString(cursor.getColumnIndex("name"));
    mIdentifier = cursor.getString(cursor.getColumnIndex("identifier"));
    mChannelId = cursor.getString(cursor.getColumnIndex("channelid"));

    try{
      // endTime is parsed first, and if either parse fails both times are reset to now, so a good
      // endTime is discarded when startTime is bad.
      mEndTime = sDateFormat.parse(cursor.getString(cursor.getColumnIndex("endTime")));
      mStartTime =  sDateFormat.parse(cursor.getString(cursor.getColumnIndex("startTime")));
    } catch (Exception e){
      mEndTime = new Date();
      mStartTime = new Date();
      e.printStackTrace();
    }

    mIntroduce =   cursor.getString(cursor.getColumnIndex("introduce"));
    // The rating is stored as text and converted here; a non-numeric value throws
    // NumberFormatException, which this constructor does not catch.
    mRatingId =   Integer.valueOf( cursor.getString(cursor.getColumnIndex("ratingid")));
    mDirector =  cursor.getString(cursor.getColumnIndex("director")) ;
    mActor= cursor.getString(cursor.getColumnIndex("actor"));
    mProducer= cursor.getString(cursor.getColumnIndex("producer"));
    mSubNum = cursor.getString(cursor.getColumnIndex("subNum"));

    String gene=  cursor.getString(cursor.getColumnIndex("genres"));
    mGenres= new ArrayList <String>();
    // Splits the format written by getSimpleGeners, so "Drama/News/" gives [Drama, News] and the
    // empty piece after the trailing slash is dropped.
    for(String gen :gene.split("/")){
      if(!gen.isEmpty()){
        mGenres.add(gen);
      }
    }

    // These matches are case-sensitive on the capitalized enum names, unlike
    // programTypeFromString; any other value leaves mProgramType null.
    String type=  cursor.getString(cursor.getColumnIndex("programType"));

    if(type.equals("Default")){
      mProgramType = ProgramType.Default;
    }

    if(type.equals("Movie")){
      mProgramType = ProgramType.Movie;
    }

    if(type.equals("Episode")){
      mProgramType = ProgramType.Episode;
    }

  }

  public Playbill(String name , String chId, Date startTime, Date endTime) {
    mName = name;
    mIdentifier = "";
    mChannelId= chId;
    try{
      mEndTime =endTime;
      mStartTime =  startTime ;
    }catch (Exception e){
      mEndTime = new Date();
      mStartTime = new Date();
      e.printStackTrace();
    }
    // Entries built this way have an empty identifier, so they all compare equal to each other.
    mProgramType = ProgramType.Default ;
    mRatingId = 5;
  }

  public Playbill(Node node) {
    XPath xPath = XPathFactory.newInstance().newXPath();
    try {
      mIdentifier = xPath.evaluate(".//id/text()", node);
      mChannelId = xPath.evaluate(".//channelid/text()", node);
      mName = xPath.evaluate(".//name/text()", node);
      mIntroduce = xPath.evaluate(".//introduce/text()", node);
      mSubNum =  xPath.evaluate(".//subNum/text()", node);
      // Evaluated as NUMBER, so mRatingId holds a Double, and a missing element yields NaN.
      mRatingId =  (Number) xPath.evaluate(".//ratingid/text()", node, XPathConstants.NUMBER);

      String programType = xPath.evaluate(".//programType/text()", node);
      mProgramType = Playbill.programTypeFromString(programType);

      mActor = xPath.evaluate(".//cast/actor/text()", node);
      mProducer =  xPath.evaluate(".//cast/producer/text()", node);
      mDirector =  xPath.evaluate(".//cast/director/text()", node);

      // Genres in XML are comma-separated, not slash-separated as in the Cursor row; empty pieces
      // such as in "Drama,,News" are skipped.
      String genresList = xPath.evaluate(".//genres/text()", node);
      for (String genre : genresList.split(",")) {
        if (genre !=null && genre.length() > 0) {
          mGenres.add(genre);
        }
      }

      // A ParseException on the start time skips parsing the end time; the catch below then fills
      // whichever time is still null with now.
      String dateString;
      dateString = xPath.evaluate(".//starttime/text()", node);
      mStartTime =  Playbill.getDateFormat().parse(dateString);
      dateString = xPath.evaluate(".//endtime/text()", node);

      mEndTime =  Playbill.getDateFormat().parse(dateString) ;
    } catch(XPathExpressionException e) {
      // On an XPath error the remaining fields and both times keep their prior values, so the
      // times can stay null.
      Log.e(TAG, "Could not parse channel", e);
    } catch (ParseException e) {
      Log.e(TAG, "Could not parse channel", e);
      if (mStartTime == null) {
        mStartTime = new Date();
      }
      if (mEndTime == null) {
        mEndTime = new Date();
      }
    }
  }

  public String getTimeFormated(){
    // Returned unchanged if formatting throws, for example when a time is null, so callers get an
    // empty string.
    String res = "";
    // 'h' gives hours 1-12, so noon shows as "12:00 PM". It formats in the device's default time
    // zone, not the zone of sDateFormat.
    SimpleDateFormat  sdf = new SimpleDateFormat("h:mm aa");

    try{
      res = sdf.format(this.mStartTime) + " - " + sdf.format(this.mEndTime);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return res;
  }

  /**
   * One instance shared by every Playbill and caller; its Asia/Qatar zone decides how the
   * yyyyMMddHHmmss text maps to an instant.
   */
  public final static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
  static {
    sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Qatar"));


  }


  public static DateFormat getDateFormat() {
    return sDateFormat;
  }

  /**
   * Walks the events once: each START_TAG starts a fresh buffer, so TEXT collects only the
   * innermost element's content. Each <playbill> start creates a new entry and appends it at once,
   * and each later END_TAG writes the trimmed text into the field named by that tag on the most
   * recent entry. End tags seen before the first <playbill> are ignored.
   */
  public static List<Playbill> parseXMLPlaybillList(
          String inputXMLResponse) throws XmlPullParserException, IOException, ParseException {
    List<Playbill> xmlPlaybillList = new ArrayList<Playbill>();
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(true);
    XmlPullParser xpp = factory.newPullParser();

    xpp.setInput(new StringReader(inputXMLResponse));
    int eventType = xpp.getEventType();
    String currentTagName = null;
    Playbill playbill = null;
    StringBuffer buffer = null;
    while(eventType != XmlPullParser.END_DOCUMENT) {
      if(eventType == XmlPullParser.START_TAG) {
        currentTagName  =xpp.getName();
        buffer = new StringBuffer();
        if("playbill".equals(currentTagName)) {
          playbill = new Playbill();
          xmlPlaybillList.add(playbill);
        }
      }
      if(eventType == XmlPullParser.TEXT) {
        buffer.append(xpp.getText());
      }
      if(eventType == XmlPullParser.END_TAG
              && playbill != null) {
        currentTagName = xpp.getName();
        String text = buffer.toString().trim();
        if("id".equals(currentTagName)) {
          playbill.mIdentifier = text;
        }
        if("channelid".equals(currentTagName)) {
          playbill.mChannelId = text;
        }
        if("name".equals(currentTagName)) {
          playbill.mName = text;
        }
        if("introduce".equals(currentTagName)) {
          playbill.mIntroduce = text;
        }
        if("ratingid".equals(currentTagName)) {
          // Empty or non-numeric text throws NumberFormatException out of this method, ending the
          // whole parse.
          playbill.mRatingId = Integer.valueOf(text);
        }
        if("programType".equals(currentTagName)) {
          playbill.mProgramType = Playbill.programTypeFromString(text);
        }
        if("starttime".equals(currentTagName)) {
          // Uses the shared Qatar-zone format; bad text throws ParseException, which this method
          // declares and does not catch.
          playbill.mStartTime = sDateFormat.parse(text);
        }
        if("endtime".equals(currentTagName)) {
          playbill.mEndTime = sDateFormat.parse(text);
        }
        if("actor".equals(currentTagName)) {
          playbill.mActor = text;
        }
        if("producer".equals(currentTagName)) {
          playbill.mProducer = text;
        }
        if("director".equals(currentTagName)) {
          playbill.mDirector = text;
        }
        if("genres".equals(currentTagName)) {
          for (String genre : text.split(",")) {
            if (genre !=null && genre.length() > 0) {
              playbill.mGenres.add(genre);
            }
          }
        }
        if("subNum".equals(currentTagName)){
          playbill.mSubNum = text;
        }
      }
      eventType = xpp.next();
    }
    return xmlPlaybillList;
  }

  /**
   * Only the exact lowercase strings match, so "Movie" or a null value both give Default.
   */
  public static Playbill.ProgramType programTypeFromString(String value) {
    if("movie".equals(value)) {
      return Playbill.ProgramType.Movie;
    } else if("episode".equals(value)) {
      return Playbill.ProgramType.Episode;
    }
    return Playbill.ProgramType.Default;
  }

  public String getIdentifier() {
    return mIdentifier;
  }

  @Override
  public boolean equals(Object other) {
    // For a non-Playbill, including null, Object.equals is reached, and it is false because the
    // argument cannot be this object. Two Playbills are equal whenever their identifiers match,
    // whatever their other fields.
    return !(other instanceof Playbill) ?
            super.equals(other) :
            getIdentifier().equals(
                    ((Playbill)other).getIdentifier());
  }

  @Override
  public int hashCode() {
    // Hashes only the identifier so that objects that are equal under equals share a hash.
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

  public List<String> getGenres(){
    return mGenres;
  }

  public String getSimpleGeners(){
    // Each genre is followed by a slash, so [Drama, News] gives "Drama/News/" and an empty list
    // gives "", the form the Cursor constructor splits back.
    StringBuilder  stringBuilder = new StringBuilder ();
    for (String string : mGenres ) {
      stringBuilder .append(string);
      stringBuilder .append("/");
    }
    return stringBuilder .toString();
  }

  public ProgramType getProgramType(){
    return mProgramType;
  }

  public String getChannelId(){
    return mChannelId;
  }

  public String getmSubNum(){
    return mSubNum;
  }

  @Override
  public String toString() {
    // Prints times in the shared format's Asia/Qatar zone, whereas getTimeFormated uses the
    // device's zone.
    return String.format("<Playbill id=%s name=%s startTime=%s endTime=%s>",
            getIdentifier(),
            getName(),
            getDateFormat().format(getStartTime()),
            getDateFormat().format(getEndTime()));
  }
}
