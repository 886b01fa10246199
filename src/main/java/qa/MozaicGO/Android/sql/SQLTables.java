package qa.MozaicGO.Android.sql;

/**
 * Column names of the app's tables. Each enum lists its table's columns in CREATE TABLE order
 * (SQLUtils.SQLHelper.onCreate), starting with _id, so name() is the column name and ordinal() its
 * index in a cursor over all columns. Keep the order in step with the CREATE TABLE statements.
 */
public interface SQLTables {

	/** Tables vod and episode (episode has no playUrl). */
	public enum VOD_PROJECTION {
		_id, catid, id, name, type, introduce, poster, cast_actor, cast_director, cast_producer,
		cast_adaptor, casts, vodtype, sitcomnum, price, genres, rentperiod, ratingid, starttime,
		endtime, isfavorited, issubscribed, subscriptionType, restriction, producedate, foreignsn,
		sitcom, statictimes, averagescore, scoresum, loyaltyCount, languages, creditVodSendLoyalty,
		visittimes, subtitles, isplayable, categryids, playUrl
	}

	/** Table media. */
	public enum MEDIA_PROJECTION {
		_id, id, vodid, media_type, elapsetime, bitrate, isdownload, definition, HDCPEnable,
		macrovision, dimension, formatOf3D, supportTerminal, fileFormat, CGMSA, encrypt,
		analogOutputEnable, videoCodec
	}

	/** Table categories. */
	public enum CATEGORIES_PROJECTION {
		_id, catid, catname, cattype, catposter, haschildren, ratingid, issubscribed, foreignsn,
		parentcatid
	}

	/** Table bookmarks. */
	public enum BOOKMARKS_PROJECTION {
		_id, vodid, fatvodid, time
	}

	/** Table favorites. */
	public enum FAVORITES_PROJECTION {
		_id, vodid, favoid
	}

	/** Table topslider. */
	public enum TOP_SLIDER_PROJECTION {
		_id, vodid, type
	}

	/** Table sitecom. */
	public enum SITCOM_PROJECTION {
		_id, vod_vodid, vodid, sitcomnum, vodtype, name
	}

	/** Table chapter. */
	public enum CHAPTER_PROJECTION {
		_id, vodid, id, title, offtime, picture
	}

	/** Table castinfo. */
	public enum CASTINFO_PROJECTION {
		_id, vodid, castId, roleType, castName
	}

	/** Table names. */
	public enum NAMES_PROJECTION {
		_id, vodid, key, value
	}

	/** Table playbills. */
	public enum PLAYBILL_PROJECTION {
		_id, name, channelid, startTime, endTime, introduce, ratingid, director, actor, producer,
		genres, identifier, programType, subNum
	}
}
