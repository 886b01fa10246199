/*
 * Holds one video-on-demand record as mostly string fields plus lists of Names, Casts, Media,
 * Chapter and Sitcom objects. Instances come from the full constructor, from the empty constructor
 * plus setters, or from createFromCursorPosition, which reads the cursor's current row column by
 * column using the names in SQLTables.VOD_PROJECTION. Equality and hashing look only at id, so two
 * instances with the same id count as the same item in sets and maps even when every other field
 * differs. clone makes a shallow copy, so a clone shares its lists with the original, and toString
 * prints every field for logging.
 */
package qa.MozaicGO.Android.data;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import qa.MozaicGO.Android.sql.SQLTables;
import qa.MozaicGO.Android.utils.Log;

/**
 * Implementing Cloneable is what lets clone below reach Object.clone without it throwing
 * CloneNotSupportedException.
 */
public class Vod implements Serializable , Cloneable {

	/**
	 * Fixed so that serialized instances still load after compatible edits to the class; changing
	 * it makes older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 2430812599628675573L;
	
	/**
	 * The "" defaults apply only while a field is never assigned; the constructor and the setters
	 * store whatever they receive, null included.
	 */
	private String _id = "";
	private String catid = "";
	/**
	 * Only field read by equals and hashCode, so it must be non-null before an instance is
	 * compared or hashed, since both call methods on it directly.
	 */
	private String id = "";
	private String name = "";
	/**
	 * List fields default to null rather than empty, and createFromCursorPosition never fills any
	 * of them, so a Vod built from a cursor has null names, casts, mediaFiles, clipfiles, chapters
	 * and sitcom until the setters are called.
	 */
	private ArrayList<Names> names = null;
	private String type = "";
	private String introduce = "";
	private String poster = "";
	private String cast_actor = "";
	private String cast_director = "";
	private String cast_producer = "";
	private String cast_adaptor = "";
	private ArrayList<Casts> casts = null;
	private String vodtype = "";
	private String sitcomnum = "";
	private String price = "";
	private String genres = "";
	private ArrayList<Media> mediaFiles = null;
	private ArrayList<Media> clipfiles = null;
	private ArrayList<Chapter> chapters = null;
	private String rentperiod = "";
	private String ratingid = "";
	private String starttime = "";
	private String endtime = "";
	private String isfavorited = "";
	private String issubscribed = "";
	

	private String subscriptionType = "";
	private String restriction = "";
	private String producedate = "";
	private String foreignsn = "";
	private ArrayList<Sitcom> sitcom = null;
	private String statictimes = "";
	private String averagescore = "";
	private String scoresum = "";
	private String loyaltyCount = "";
	private String languages = "";
	private String creditVodSendLoyalty = "";
	private String visittimes = "";
	private String subtitles = "";
	private String isplayable = "";
	private String categryids = "";
	/**
	 * Left out of the full constructor; only setPlayUrl or the cursor factory assign it, and the
	 * factory leaves it at "" when the column cannot be read.
	 */
	private String playUrl = "";
	/**
	 * Unlike the other string fields this starts at "-1", and neither constructor nor the cursor
	 * factory touches it, so it keeps that value until setFatVodId is called.
	 */
	private String fatVodId = "-1";

	/**
	 * Copies each argument straight into its field, lists by reference, so later changes the
	 * caller makes to those lists also show through this Vod. _id, playUrl and fatVodId keep their
	 * defaults.
	 */
	public Vod(String catid, String id, String name,
			ArrayList<Names> names, String type, String introduce,
			String poster, String cast_actor, String cast_director,
			String cast_producer, String cast_adaptor,
			ArrayList<Casts> casts, String vodtype,
			String sitcomnum, String price, String genres,
			ArrayList<Media> mediaFiles, ArrayList<Media> clipfiles,
			ArrayList<Chapter> chapters, String rentperiod, String ratingid,
			String starttime, String endtime, String isfavorited,
			String issubscribed, String subscriptionType,
			String restriction, String producedate, String foreignsn,
			ArrayList<Sitcom> sitcom, String statictimes,
			String averagescore, String scoresum,
			String loyaltyCount, String languages,
			String creditVodSendLoyalty, String visittimes,
			String subtitles, String isplayable, String categryids) {
		super();
		this.catid = catid;
		this.id = id;
		this.name = name;
		this.names = names;
		this.type = type;
		this.introduce = introduce;
		this.poster = poster;
		this.cast_actor = cast_actor;
		this.cast_director = cast_director;
		this.cast_producer = cast_producer;
		this.cast_adaptor = cast_adaptor;
		this.casts = casts;
		this.vodtype = vodtype;
		this.sitcomnum = sitcomnum;
		this.price = price;
		this.genres = genres;
		this.mediaFiles = mediaFiles;
		this.clipfiles = clipfiles;
		this.chapters = chapters;
		this.rentperiod = rentperiod;
		this.ratingid = ratingid;
		this.starttime = starttime;
		this.endtime = endtime;
		this.isfavorited = isfavorited;
		this.issubscribed = issubscribed;
		this.subscriptionType = subscriptionType;
		this.restriction = restriction;
		this.producedate = producedate;
		this.foreignsn = foreignsn;
		this.sitcom = sitcom;
		this.statictimes = statictimes;
		this.averagescore = averagescore;
		this.scoresum = scoresum;
		this.loyaltyCount = loyaltyCount;
		this.languages = languages;
		this.creditVodSendLoyalty = creditVodSendLoyalty;
		this.visittimes = visittimes;
		this.subtitles = subtitles;
		this.isplayable = isplayable;
		this.categryids = categryids;
	}



	/**
	 * Leaves every field at its default; the cursor factory starts from this and fills fields one
	 * setter at a time.
	 */
	public Vod() {
	}



	/**
	 * Reads whichever row the cursor is positioned on, so the caller must have moved it onto a
	 * valid row first; a null cursor gives null. getColumnIndexOrThrow throws
	 * IllegalArgumentException for a missing column, so every column read here except playUrl must
	 * be present in the cursor or the whole call fails.
	 */
	public static Vod createFromCursorPosition(Cursor cPosition) {
		if (cPosition == null) {
			return null;
		}
		Vod vod = new Vod();
		
		vod.setId(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.id.name())));
		vod.setCatid(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.catid.name())));
		vod.setName(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.name.name())));
		vod.setType(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.type.name())));
		vod.setIntroduce(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.introduce.name())));
		// The poster value must be non-null here, because indexOf is called on it with no check.
		String posters = cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.poster.name()));
		
		// Only the first of a comma-separated poster list is kept
		if(posters.indexOf(",") != -1)
		{
			// Example: "a.jpg,b.jpg" has its first comma at index 5, so substring(0, 5) keeps
			// "a.jpg"; a value that begins with a comma yields "".
			vod.setPoster(posters.substring(0, posters.indexOf(",")));
		}
		else
		{
			// With no comma the whole string is stored unchanged, including "".
			vod.setPoster(posters);
		}
		vod.setCast_actor(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.cast_actor.name())));
		vod.setCast_director(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.cast_director.name())));
		vod.setCast_producer(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.cast_producer.name())));
		vod.setCast_adaptor(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.cast_adaptor.name())));
		vod.setVodtype(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.vodtype.name())));
		vod.setSitcomnum(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.sitcomnum.name())));
		vod.setPrice(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.price.name())));
		vod.setGenres(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.genres.name())));
		vod.setRentperiod(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.rentperiod.name())));
		vod.setRatingid(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.ratingid.name())));
		vod.setStarttime(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.starttime.name())));
		vod.setEndtime(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.endtime.name())));
		vod.setIsfavorited(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.isfavorited.name())));
		vod.setIssubscribed(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.issubscribed.name())));
		vod.setSubscriptionType(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.subscriptionType.name())));
		vod.setRestriction(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.restriction.name())));
		vod.setProducedate(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.producedate.name())));
		vod.setForeignsn(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.foreignsn.name())));
		vod.setStatictimes(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.statictimes.name())));
		vod.setAveragescore(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.averagescore.name())));
		vod.setScoresum(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.scoresum.name())));
		vod.setLoyaltyCount(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.loyaltyCount.name())));
		vod.setLanguages(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.languages.name())));
		vod.setCreditVodSendLoyalty(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.creditVodSendLoyalty.name())));
		vod.setVisittimes(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.visittimes.name())));
		vod.setSubtitles(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.subtitles.name())));
		vod.setIsplayable(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.isplayable.name())));
		vod.setCategryids(cPosition.getString(cPosition
				.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.categryids.name())));
		
		// The playUrl column may be absent from the cursor
		try {
			vod.setPlayUrl(cPosition.getString(cPosition
					.getColumnIndexOrThrow(SQLTables.VOD_PROJECTION.playUrl.name())));
		} catch (Exception e) {
			// Any exception, not only a missing column, lands here, leaves playUrl at "" and lets
			// the Vod still be returned. _id is still "" at this point because nothing in the
			// factory sets it, so the message starts with a space and then the name.
			Log.i("VOD", vod._id + " " +vod.getName() + " missing playurl.");
		}
		// Returned with all list fields still null and fatVodId at "-1".
		return vod;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to or removing from it changes this
	 * Vod.
	 */
	public ArrayList<Names> getNames() {
		return names;
	}

	public void setNames(ArrayList<Names> names) {
		this.names = names;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getPoster() {
		return poster;
	}

	/**
	 * Stores the value as given; trimming to the first comma-separated entry happens only in
	 * createFromCursorPosition.
	 */
	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getCast_actor() {
		return cast_actor;
	}

	public void setCast_actor(String cast_actor) {
		this.cast_actor = cast_actor;
	}

	public String getCast_director() {
		return cast_director;
	}

	public void setCast_director(String cast_director) {
		this.cast_director = cast_director;
	}

	public String getCast_producer() {
		return cast_producer;
	}

	public void setCast_producer(String cast_producer) {
		this.cast_producer = cast_producer;
	}

	public String getCast_adaptor() {
		return cast_adaptor;
	}

	public void setCast_adaptor(String cast_adaptor) {
		this.cast_adaptor = cast_adaptor;
	}

	public ArrayList<Casts> getCasts() {
		return casts;
	}

	public void setCasts(ArrayList<Casts> casts) {
		this.casts = casts;
	}

	public String getVodtype() {
		return vodtype;
	}

	public void setVodtype(String vodtype) {
		this.vodtype = vodtype;
	}

	public String getSitcomnum() {
		return sitcomnum;
	}

	public void setSitcomnum(String sitcomnum) {
		this.sitcomnum = sitcomnum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGenres() {
		return genres;
	}

	public void setGenres(String genres) {
		this.genres = genres;
	}

	/**
	 * Same list instance is shared with the caller and with any clone of this Vod.
	 */
	public ArrayList<Media> getMediaFiles() {
		return mediaFiles;
	}

	public void setMediaFiles(ArrayList<Media> mediaFiles) {
		this.mediaFiles = mediaFiles;
	}

	/**
	 * May be null for instances built from a cursor, since the factory never sets it.
	 */
	public ArrayList<Media> getClipfiles() {
		return clipfiles;
	}

	public void setClipfiles(ArrayList<Media> clipfiles) {
		this.clipfiles = clipfiles;
	}

	public ArrayList<Chapter> getChapters() {
		return chapters;
	}

	public void setChapters(ArrayList<Chapter> chapters) {
		this.chapters = chapters;
	}

	public String getRentperiod() {
		return rentperiod;
	}

	public void setRentperiod(String rentperiod) {
		this.rentperiod = rentperiod;
	}

	public String getRatingid() {
		return ratingid;
	}

	public void setRatingid(String ratingid) {
		this.ratingid = ratingid;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getIsfavorited() {
		return isfavorited;
	}

	public void setIsfavorited(String isfavorited) {
		this.isfavorited = isfavorited;
	}

	public String getIssubscribed() {
		return issubscribed;
	}

	public void setIssubscribed(String issubscribed) {
		this.issubscribed = issubscribed;
	}


	public String getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public String getRestriction() {
		return restriction;
	}

	public void setRestriction(String restriction) {
		this.restriction = restriction;
	}

	public String getProducedate() {
		return producedate;
	}

	public void setProducedate(String producedate) {
		this.producedate = producedate;
	}

	public String getForeignsn() {
		return foreignsn;
	}

	public void setForeignsn(String foreignsn) {
		this.foreignsn = foreignsn;
	}

	public ArrayList<Sitcom> getSitcom() {
		return sitcom;
	}

	public void setSitcom(ArrayList<Sitcom> sitcom) {
		this.sitcom = sitcom;
	}

	public String getStatictimes() {
		return statictimes;
	}

	public void setStatictimes(String statictimes) {
		this.statictimes = statictimes;
	}

	public String getAveragescore() {
		return averagescore;
	}

	public void setAveragescore(String averagescore) {
		this.averagescore = averagescore;
	}

	public String getScoresum() {
		return scoresum;
	}

	public void setScoresum(String scoresum) {
		this.scoresum = scoresum;
	}

	public String getLoyaltyCount() {
		return loyaltyCount;
	}

	public void setLoyaltyCount(String loyaltyCount) {
		this.loyaltyCount = loyaltyCount;
	}

	public String getLanguages() {
		return languages;
	}

	public void setLanguages(String languages) {
		this.languages = languages;
	}

	public String getCreditVodSendLoyalty() {
		return creditVodSendLoyalty;
	}

	public void setCreditVodSendLoyalty(String creditVodSendLoyalty) {
		this.creditVodSendLoyalty = creditVodSendLoyalty;
	}

	public String getVisittimes() {
		return visittimes;
	}

	public void setVisittimes(String visittimes) {
		this.visittimes = visittimes;
	}

	public String getSubtitles() {
		return subtitles;
	}

	public void setSubtitles(String subtitles) {
		this.subtitles = subtitles;
	}

	public String getIsplayable() {
		return isplayable;
	}

	public void setIsplayable(String isplayable) {
		this.isplayable = isplayable;
	}

	public String getCategryids() {
		return categryids;
	}

	public void setCategryids(String categryids) {
		this.categryids = categryids;
	}

	/**
	 * Object.clone copies each field value: strings are immutable so they are effectively
	 * independent, but every ArrayList field points at the same list in both copies, so adding a
	 * Media to the clone's mediaFiles also adds it to the original's. Because the class implements
	 * Cloneable the exception is not thrown from here, though the signature still makes callers
	 * handle it.
	 */
	@Override
	public Vod clone() throws CloneNotSupportedException {
	    return (Vod) super.clone();
	}



	/**
	 * Returns "" for a cursor-built Vod whose playUrl column could not be read, and null if null
	 * was stored.
	 */
	public String getPlayUrl() {
		return playUrl;
	}



	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}



	/**
	 * Returns "-1" until setFatVodId has been called, whichever way the instance was built.
	 */
	public String getFatVodId() {
		return fatVodId;
	}



	public void setFatVodId(String fatVodId) {
		this.fatVodId = fatVodId;
	}

	/**
	 * getClass comparison means an instance of a subclass is never equal to a plain Vod, even with
	 * the same id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Vod vod = (Vod) o;

		// Only ids are compared: two Vods with id "42" but different names are equal. If this id
		// is null the call throws NullPointerException, while a null id on the other object just
		// gives false.
		if (!id.equals(vod.id)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Agrees with equals by hashing only id; changing id through setId while the instance sits
		// in a HashSet or HashMap key leaves it filed under the old hash, where lookups no longer
		// find it.
		return id.hashCode();
	}




	@Override
	public String toString() {
		// List fields print through ArrayList.toString, which calls each element's own toString,
		// and a null list prints as "null". _id is included even though nothing in this class
		// assigns it.
		return "Vod{" +
				"_id='" + _id + '\'' +
				", catid='" + catid + '\'' +
				", id='" + id + '\'' +
				", name='" + name + '\'' +
				", names=" + names +
				", type='" + type + '\'' +
				", introduce='" + introduce + '\'' +
				", poster='" + poster + '\'' +
				", cast_actor='" + cast_actor + '\'' +
				", cast_director='" + cast_director + '\'' +
				", cast_producer='" + cast_producer + '\'' +
				", cast_adaptor='" + cast_adaptor + '\'' +
				", casts=" + casts +
				", vodtype='" + vodtype + '\'' +
				", sitcomnum='" + sitcomnum + '\'' +
				", price='" + price + '\'' +
				", genres='" + genres + '\'' +
				", mediaFiles=" + mediaFiles +
				", clipfiles=" + clipfiles +
				", chapters=" + chapters +
				", rentperiod='" + rentperiod + '\'' +
				", ratingid='" + ratingid + '\'' +
				", starttime='" + starttime + '\'' +
				", endtime='" + endtime + '\'' +
				", isfavorited='" + isfavorited + '\'' +
				", issubscribed='" + issubscribed + '\'' +
				", subscriptionType='" + subscriptionType + '\'' +
				", restriction='" + restriction + '\'' +
				", producedate='" + producedate + '\'' +
				", foreignsn='" + foreignsn + '\'' +
				", sitcom=" + sitcom +
				", statictimes='" + statictimes + '\'' +
				", averagescore='" + averagescore + '\'' +
				", scoresum='" + scoresum + '\'' +
				", loyaltyCount='" + loyaltyCount + '\'' +
				", languages='" + languages + '\'' +
				", creditVodSendLoyalty='" + creditVodSendLoyalty + '\'' +
				", visittimes='" + visittimes + '\'' +
				", subtitles='" + subtitles + '\'' +
				", isplayable='" + isplayable + '\'' +
				", categryids='" + categryids + '\'' +
				", playUrl='" + playUrl + '\'' +
				", fatVodId='" + fatVodId + '\'' +
				'}';
	}
}
