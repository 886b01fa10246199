/*
 * Caches catalogue and TV data in a local SQLite database: VOD titles with their media files,
 * clips, names, cast, chapters and series rows, plus episodes, categories, top-slider entries,
 * channels with playbills, bookmarks and favourites. initialize builds the single instance from
 * the application context, and getInstance hands it out. freeResources closes the helper and
 * clears the instance, so initialize must run again before further use. The data methods open the
 * database through the private SQLiteOpenHelper subclass. Batch inserts append rows inside one
 * transaction, and reads turn cursor rows into data objects through their cursor constructors or
 * factory methods.
 */
package qa.MozaicGO.Android.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.data.Bookmarks;
import qa.MozaicGO.Android.data.Casts;
import qa.MozaicGO.Android.data.Categories;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.data.Chapter;
import qa.MozaicGO.Android.data.Favorite;
import qa.MozaicGO.Android.data.Media;
import qa.MozaicGO.Android.data.Names;
import qa.MozaicGO.Android.data.Sitcom;
import qa.MozaicGO.Android.data.TopSlider;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.model.Playbill;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Log;

/**
 * Implementing SQLTables brings the *_PROJECTION enums into scope. Each constant's name() is the
 * column name written or read, so renaming a constant changes the SQL column it addresses.
 */
public class SQLUtils implements SQLTables {
	public static final String TAG = "SQLUtils";
	private static final boolean D = false;

	/**
	 * Preference key written by updateChannelMediaId. It is set to true once every channel update
	 * in the loop has run, and to false when the loop throws.
	 */
	public static final String RECORDING_ACCESS = "pvr_access";

	/**
	 * Holds the one instance. It is null before initialize and again after freeResources, and
	 * getInstance returns it as it is in those states.
	 */
	private static SQLUtils sInstance = null;
	/**
	 * Owns the database connection. Every data method reaches the database through
	 * getWritableDatabase or getReadableDatabase, which delegate to it.
	 */
	SQLHelper mSqlHelper;

	/**
	 * Private, so the only way to build an instance is through initialize.
	 */
	private SQLUtils(Context context) {
		mSqlHelper = new SQLHelper(context);
	}

	/**
	 * Creates the instance on the first call only; later calls keep the existing helper even when
	 * given another context. Passing getApplicationContext means the helper holds the long-lived
	 * application context rather than whatever context the caller supplied.
	 */
	public static void initialize(Context context) {
		if (sInstance == null) {
			Log.e("SQLUtils", "db initialize");
			sInstance = new SQLUtils(context.getApplicationContext());
		}
	}

	/**
	 * Returns null until initialize has run and again after freeResources, so callers must
	 * initialize first.
	 */
	public static SQLUtils getInstance() {
		return sInstance;
	}

	/**
	 * Closes the helper's database and drops the singleton. The next initialize builds a new
	 * helper. References to this instance that callers still hold keep pointing at the closed
	 * helper.
	 */
	public void freeResources() {
		mSqlHelper.close();
		sInstance = null;
	}

	/**
	 * Deletes the vod rows of one or more categories. catId may be a comma-separated list,
	 * optionally quoted. splitIdList turns it into values that are bound as parameters, so "12,
	 * '34'" becomes catid IN (?,?) with 12 and 34. Only the vod table is touched: media, names,
	 * castinfo, chapter and sitecom rows keyed by those titles' ids stay.
	 */
	public void deleteVod(String catId) {
		Log.d(TAG, "deleteVod() ");
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		String[] catIds = splitIdList(catId);
		db.delete("vod", VOD_PROJECTION.catid.name() + " IN (" + placeholders(catIds.length) + ")", catIds);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Splits a comma-separated id list, trims each part and removes one pair of matching outer
	 * quotes, turning doubled inner quotes into single ones. For example, " 'a''b' , "c" ,d" gives
	 * a'b, c and d. Commas are split even inside quotes, so 'x,y' yields 'x and y' with their
	 * stray quotes kept.
	 */
	private static String[] splitIdList(String ids) {
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			// A part needs at least two characters and the same quote at both ends. A lone quote
			// or mismatched quotes are left unchanged.
			if (p.length() >= 2 && ((p.startsWith("'") && p.endsWith("'")) || (p.startsWith("\"") && p.endsWith("\"")))) {
				char q = p.charAt(0);
				p = p.substring(1, p.length() - 1).replace("" + q + q, "" + q);
			}
			parts[i] = p;
		}
		return parts;
	}

	/**
	 * Builds the bind markers for an IN list: 3 gives "?,?,?", 1 gives "?" and 0 gives an empty
	 * string. The count must equal the length of the argument array passed with it.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(',');
			sb.append('?');
		}
		return sb.toString();
	}

	private long mCurrentCBIndex = 0;

	/**
	 * Stores a batch of VOD titles under catId in one transaction. For each Vod, the child rows
	 * (media files, clips, names, cast, chapters, series entries) are inserted first, then the vod
	 * row itself. Rows are always appended, so storing the same title twice leaves two copies, and
	 * deleteVod removes only the vod rows. Each vod row gets catId from the argument, not from the
	 * Vod object.
	 */
	public void insertVod(Queue<Vod> vod, String catId) {
		Log.d(TAG, "insertVod() ");
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Iterating does not remove elements, so the caller's queue is unchanged afterwards.
			for (Iterator<Vod> iterator = vod.iterator(); iterator.hasNext();) {
				Vod vData = iterator.next();
				ContentValues cv = new ContentValues();

				// Each child group has its own try/catch. An exception inside one group stops only
				// that group's remaining rows. The other groups and the vod row are still written
				// and can still commit.
				try {
					if (vData.getMediaFiles() != null) {
						for (int i = 0; i < vData.getMediaFiles().size(); i++) {
							ContentValues cv_media = new ContentValues();
							Media mData = vData.getMediaFiles().get(i);
							cv_media.put(MEDIA_PROJECTION.id.name(), mData.getId());
							cv_media.put(MEDIA_PROJECTION.vodid.name(), vData.getId());
							// media_type "0" marks a regular media file. Clip files share this
							// table with "1", and vodid links both kinds to their title.
							cv_media.put(MEDIA_PROJECTION.media_type.name(), "0");
							cv_media.put(MEDIA_PROJECTION.elapsetime.name(), mData.getElapsetime());
							cv_media.put(MEDIA_PROJECTION.bitrate.name(), mData.getBitrate());
							cv_media.put(MEDIA_PROJECTION.isdownload.name(), mData.getIsdownload());
							cv_media.put(MEDIA_PROJECTION.definition.name(), mData.getDefinition());
							cv_media.put(MEDIA_PROJECTION.HDCPEnable.name(), mData.getHDCPEnable());
							cv_media.put(MEDIA_PROJECTION.macrovision.name(), mData.getMacrovision());
							cv_media.put(MEDIA_PROJECTION.dimension.name(), mData.getDimension());
							cv_media.put(MEDIA_PROJECTION.formatOf3D.name(), mData.getFormatOf3D());
							cv_media.put(MEDIA_PROJECTION.supportTerminal.name(), mData.getSupportTerminal());
							cv_media.put(MEDIA_PROJECTION.fileFormat.name(), mData.getFileFormat());
							cv_media.put(MEDIA_PROJECTION.CGMSA.name(), mData.getCGMSA());
							cv_media.put(MEDIA_PROJECTION.encrypt.name(), mData.getEncrypt());
							cv_media.put(MEDIA_PROJECTION.analogOutputEnable.name(), mData.getAnalogOutputEnable());
							cv_media.put(MEDIA_PROJECTION.videoCodec.name(), mData.getVideoCodec());
							// SQLiteDatabase.insert reports a failed insert by returning -1 rather
							// than throwing, so a rejected row is skipped without notice.
							db.insert("media", null, cv_media);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (vData.getClipfiles() != null) {
						for (int i = 0; i < vData.getClipfiles().size(); i++) {
							ContentValues cv_clipfiles = new ContentValues();
							Media mData = vData.getClipfiles().get(i);
							cv_clipfiles.put(MEDIA_PROJECTION.id.name(), mData.getId());
							cv_clipfiles.put(MEDIA_PROJECTION.vodid.name(), vData.getId());
							// Clip rows go to the same media table and are told apart from media
							// files only by media_type "1". getAllMediaFile returns both kinds.
							cv_clipfiles.put(MEDIA_PROJECTION.media_type.name(), "1");
							cv_clipfiles.put(MEDIA_PROJECTION.elapsetime.name(), mData.getElapsetime());
							cv_clipfiles.put(MEDIA_PROJECTION.bitrate.name(), mData.getBitrate());
							cv_clipfiles.put(MEDIA_PROJECTION.isdownload.name(), mData.getIsdownload());
							cv_clipfiles.put(MEDIA_PROJECTION.definition.name(), mData.getDefinition());
							cv_clipfiles.put(MEDIA_PROJECTION.HDCPEnable.name(), mData.getHDCPEnable());
							cv_clipfiles.put(MEDIA_PROJECTION.macrovision.name(), mData.getMacrovision());
							cv_clipfiles.put(MEDIA_PROJECTION.dimension.name(), mData.getDimension());
							cv_clipfiles.put(MEDIA_PROJECTION.formatOf3D.name(), mData.getFormatOf3D());
							cv_clipfiles.put(MEDIA_PROJECTION.supportTerminal.name(), mData.getSupportTerminal());
							cv_clipfiles.put(MEDIA_PROJECTION.fileFormat.name(), mData.getFileFormat());
							cv_clipfiles.put(MEDIA_PROJECTION.CGMSA.name(), mData.getCGMSA());
							cv_clipfiles.put(MEDIA_PROJECTION.encrypt.name(), mData.getEncrypt());
							cv_clipfiles.put(MEDIA_PROJECTION.analogOutputEnable.name(), mData.getAnalogOutputEnable());
							cv_clipfiles.put(MEDIA_PROJECTION.videoCodec.name(), mData.getVideoCodec());
							db.insert("media", null, cv_clipfiles);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (vData.getNames() != null) {
						for (int i = 0; i < vData.getNames().size(); i++) {
							ContentValues cv_names = new ContentValues();
							Names mData = vData.getNames().get(i);
							// Names rows are key/value pairs per title, keyed by the parent vod
							// id.
							cv_names.put(NAMES_PROJECTION.vodid.name(), vData.getId());
							cv_names.put(NAMES_PROJECTION.key.name(), mData.getKey());
							cv_names.put(NAMES_PROJECTION.value.name(), mData.getValue());
							db.insert("names", null, cv_names);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (vData.getCasts() != null) {
						for (int i = 0; i < vData.getCasts().size(); i++) {
							ContentValues cv_casts = new ContentValues();
							Casts mData = vData.getCasts().get(i);
							// Cast rows keep castId, roleType and castName per title, keyed by the
							// parent vod id.
							cv_casts.put(CASTINFO_PROJECTION.vodid.name(), vData.getId());
							cv_casts.put(CASTINFO_PROJECTION.castId.name(), mData.getCastId());
							cv_casts.put(CASTINFO_PROJECTION.roleType.name(), mData.getRoleType());
							cv_casts.put(CASTINFO_PROJECTION.castName.name(), mData.getCastName());
							db.insert("castinfo", null, cv_casts);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (vData.getChapters() != null) {
						for (int i = 0; i < vData.getChapters().size(); i++) {
							ContentValues cv_chapter = new ContentValues();
							Chapter mData = vData.getChapters().get(i);
							cv_chapter.put(CHAPTER_PROJECTION.vodid.name(), vData.getId());
							cv_chapter.put(CHAPTER_PROJECTION.id.name(), mData.getId());
							cv_chapter.put(CHAPTER_PROJECTION.title.name(), mData.getTitle());
							cv_chapter.put(CHAPTER_PROJECTION.offtime.name(), mData.getOfftime());
							// The chapter's poster is stored in the picture column.
							cv_chapter.put(CHAPTER_PROJECTION.picture.name(), mData.getPoster());
							db.insert("chapter", null, cv_chapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (vData.getSitcom() != null) {
						for (int i = 0; i < vData.getSitcom().size(); i++) {
							ContentValues cv_sitcom = new ContentValues();
							Sitcom mData = vData.getSitcom().get(i);
							// vod_vodid holds the parent title's id and vodid holds the series
							// entry's own id; these rows go to the table named sitecom.
							cv_sitcom.put(SITCOM_PROJECTION.vod_vodid.name(), vData.getId());
							cv_sitcom.put(SITCOM_PROJECTION.vodid.name(), mData.getVodid());
							cv_sitcom.put(SITCOM_PROJECTION.sitcomnum.name(), mData.getSitcomnum());
							cv_sitcom.put(SITCOM_PROJECTION.vodtype.name(), mData.getVodtype());
							cv_sitcom.put(SITCOM_PROJECTION.name.name(), mData.getName());
							db.insert("sitecom", null, cv_sitcom);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The vod row is built after the child rows. An exception here is not caught per
				// item and goes to the outer catch.
				cv.put(VOD_PROJECTION.id.name(), vData.getId());
				cv.put(VOD_PROJECTION.catid.name(), catId);
				cv.put(VOD_PROJECTION.name.name(), vData.getName());
				cv.put(VOD_PROJECTION.type.name(), vData.getType());
				cv.put(VOD_PROJECTION.introduce.name(), vData.getIntroduce());
				cv.put(VOD_PROJECTION.poster.name(), vData.getPoster());
				cv.put(VOD_PROJECTION.cast_actor.name(), vData.getCast_actor());
				cv.put(VOD_PROJECTION.cast_director.name(), vData.getCast_director());
				cv.put(VOD_PROJECTION.cast_producer.name(), vData.getCast_producer());
				cv.put(VOD_PROJECTION.cast_adaptor.name(), vData.getCast_adaptor());
				cv.put(VOD_PROJECTION.vodtype.name(), vData.getVodtype());
				cv.put(VOD_PROJECTION.sitcomnum.name(), vData.getSitcomnum());
				cv.put(VOD_PROJECTION.price.name(), vData.getPrice());
				cv.put(VOD_PROJECTION.genres.name(), vData.getGenres());
				cv.put(VOD_PROJECTION.rentperiod.name(), vData.getRentperiod());
				cv.put(VOD_PROJECTION.ratingid.name(), vData.getRatingid());
				cv.put(VOD_PROJECTION.starttime.name(), vData.getStarttime());
				cv.put(VOD_PROJECTION.endtime.name(), vData.getEndtime());
				cv.put(VOD_PROJECTION.isfavorited.name(), vData.getIsfavorited());
				cv.put(VOD_PROJECTION.issubscribed.name(), vData.getIssubscribed());
				cv.put(VOD_PROJECTION.subscriptionType.name(), vData.getSubscriptionType());
				cv.put(VOD_PROJECTION.restriction.name(), vData.getRestriction());
				cv.put(VOD_PROJECTION.producedate.name(), vData.getProducedate());
				cv.put(VOD_PROJECTION.foreignsn.name(), vData.getForeignsn());
				cv.put(VOD_PROJECTION.statictimes.name(), vData.getStatictimes());
				cv.put(VOD_PROJECTION.averagescore.name(), vData.getAveragescore());
				cv.put(VOD_PROJECTION.scoresum.name(), vData.getScoresum());
				cv.put(VOD_PROJECTION.loyaltyCount.name(), vData.getLoyaltyCount());
				cv.put(VOD_PROJECTION.languages.name(), vData.getLanguages());
				cv.put(VOD_PROJECTION.creditVodSendLoyalty.name(), vData.getCreditVodSendLoyalty());
				cv.put(VOD_PROJECTION.visittimes.name(), vData.getVisittimes());
				cv.put(VOD_PROJECTION.subtitles.name(), vData.getSubtitles());
				cv.put(VOD_PROJECTION.isplayable.name(), vData.getIsplayable());
				cv.put(VOD_PROJECTION.categryids.name(), vData.getCategryids());

				db.insert("vod", null, cv);
			}
			// Reached only when no exception escaped the per-group blocks. Otherwise
			// endTransaction rolls back every row of the batch, including the child rows of
			// earlier titles.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception in insertVod = " + e.toString());
		} finally {
			// Runs in every case, committing if setTransactionSuccessful was reached and rolling
			// back otherwise.
			db.endTransaction();
		}
	}

	/**
	 * Stores playUrl on every vod row whose id equals vod.getId(). Since inserts append, that can
	 * be several rows, and the count is logged. Only the vod table has a playUrl column, so
	 * episode rows are not updated here.
	 */
	public void setVodPlayUrl(Vod vod, String playUrl) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(VOD_PROJECTION.playUrl.name(), playUrl);
		int update = db.update("vod", cv, VOD_PROJECTION.id.name() + "=?",
				new String[] { vod.getId() });
		Log.d(TAG, "setVodPlayUrl() update " + update);
        db.setTransactionSuccessful();
        db.endTransaction();
	}

	/**
	 * Same mapping as insertVod, but each title row goes into the episode table. Child rows still
	 * go into the shared media, names, castinfo, chapter and sitecom tables keyed by the title id.
	 * This is how getEpisodesFromCategory later finds an episode's media through getAllMediaFile.
	 */
	public void insertEpisode(ArrayList<Vod> vod, String catId) {
		Log.d(TAG, "insertEpisode()");
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Iterator<Vod> iterator = vod.iterator(); iterator.hasNext();) {
				Vod vData = iterator.next();
				ContentValues cv = new ContentValues();

				// As in insertVod, each child group catches its own exceptions, so one bad group
				// does not stop the others.
				try {
					if (vData.getMediaFiles() != null) {
						for (int i = 0; i < vData.getMediaFiles().size(); i++) {
							ContentValues cv_media = new ContentValues();
							Media mData = vData.getMediaFiles().get(i);
							cv_media.put(MEDIA_PROJECTION.id.name(), mData.getId());
							cv_media.put(MEDIA_PROJECTION.vodid.name(), vData.getId());
							cv_media.put(MEDIA_PROJECTION.media_type.name(), "0");
							cv_media.put(MEDIA_PROJECTION.elapsetime.name(), mData.getElapsetime());
							cv_media.put(MEDIA_PROJECTION.bitrate.name(), mData.getBitrate());
							cv_media.put(MEDIA_PROJECTION.isdownload.name(), mData.getIsdownload());
							cv_media.put(MEDIA_PROJECTION.definition.name(), mData.getDefinition());
							cv_media.put(MEDIA_PROJECTION.HDCPEnable.name(), mData.getHDCPEnable());
							cv_media.put(MEDIA_PROJECTION.macrovision.name(), mData.getMacrovision());
							cv_media.put(MEDIA_PROJECTION.dimension.name(), mData.getDimension());
							cv_media.put(MEDIA_PROJECTION.formatOf3D.name(), mData.getFormatOf3D());
							cv_media.put(MEDIA_PROJECTION.supportTerminal.name(), mData.getSupportTerminal());
							cv_media.put(MEDIA_PROJECTION.fileFormat.name(), mData.getFileFormat());
							cv_media.put(MEDIA_PROJECTION.CGMSA.name(), mData.getCGMSA());
							cv_media.put(MEDIA_PROJECTION.encrypt.name(), mData.getEncrypt());
							cv_media.put(MEDIA_PROJECTION.analogOutputEnable.name(), mData.getAnalogOutputEnable());
							cv_media.put(MEDIA_PROJECTION.videoCodec.name(), mData.getVideoCodec());
							db.insert("media", null, cv_media);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (vData.getClipfiles() != null) {
						for (int i = 0; i < vData.getClipfiles().size(); i++) {
							ContentValues cv_clipfiles = new ContentValues();
							Media mData = vData.getClipfiles().get(i);
							cv_clipfiles.put(MEDIA_PROJECTION.id.name(), mData.getId());
							cv_clipfiles.put(MEDIA_PROJECTION.vodid.name(), vData.getId());
							// Clip files are tagged with media_type "1", as in insertVod.
							cv_clipfiles.put(MEDIA_PROJECTION.media_type.name(), "1");
							cv_clipfiles.put(MEDIA_PROJECTION.elapsetime.name(), mData.getElapsetime());
							cv_clipfiles.put(MEDIA_PROJECTION.bitrate.name(), mData.getBitrate());
							cv_clipfiles.put(MEDIA_PROJECTION.isdownload.name(), mData.getIsdownload());
							cv_clipfiles.put(MEDIA_PROJECTION.definition.name(), mData.getDefinition());
							cv_clipfiles.put(MEDIA_PROJECTION.HDCPEnable.name(), mData.getHDCPEnable());
							cv_clipfiles.put(MEDIA_PROJECTION.macrovision.name(), mData.getMacrovision());
							cv_clipfiles.put(MEDIA_PROJECTION.dimension.name(), mData.getDimension());
							cv_clipfiles.put(MEDIA_PROJECTION.formatOf3D.name(), mData.getFormatOf3D());
							cv_clipfiles.put(MEDIA_PROJECTION.supportTerminal.name(), mData.getSupportTerminal());
							cv_clipfiles.put(MEDIA_PROJECTION.fileFormat.name(), mData.getFileFormat());
							cv_clipfiles.put(MEDIA_PROJECTION.CGMSA.name(), mData.getCGMSA());
							cv_clipfiles.put(MEDIA_PROJECTION.encrypt.name(), mData.getEncrypt());
							cv_clipfiles.put(MEDIA_PROJECTION.analogOutputEnable.name(), mData.getAnalogOutputEnable());
							cv_clipfiles.put(MEDIA_PROJECTION.videoCodec.name(), mData.getVideoCodec());
							db.insert("media", null, cv_clipfiles);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (vData.getNames() != null) {
						for (int i = 0; i < vData.getNames().size(); i++) {
							ContentValues cv_names = new ContentValues();
							Names mData = vData.getNames().get(i);
							cv_names.put(NAMES_PROJECTION.vodid.name(), vData.getId());
							cv_names.put(NAMES_PROJECTION.key.name(), mData.getKey());
							cv_names.put(NAMES_PROJECTION.value.name(), mData.getValue());
							db.insert("names", null, cv_names);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (vData.getCasts() != null) {
						for (int i = 0; i < vData.getCasts().size(); i++) {
							ContentValues cv_casts = new ContentValues();
							Casts mData = vData.getCasts().get(i);
							cv_casts.put(CASTINFO_PROJECTION.vodid.name(), vData.getId());
							cv_casts.put(CASTINFO_PROJECTION.castId.name(), mData.getCastId());
							cv_casts.put(CASTINFO_PROJECTION.roleType.name(), mData.getRoleType());
							cv_casts.put(CASTINFO_PROJECTION.castName.name(), mData.getCastName());
							db.insert("castinfo", null, cv_casts);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (vData.getChapters() != null) {
						for (int i = 0; i < vData.getChapters().size(); i++) {
							ContentValues cv_chapter = new ContentValues();
							Chapter mData = vData.getChapters().get(i);
							cv_chapter.put(CHAPTER_PROJECTION.vodid.name(), vData.getId());
							cv_chapter.put(CHAPTER_PROJECTION.id.name(), mData.getId());
							cv_chapter.put(CHAPTER_PROJECTION.title.name(), mData.getTitle());
							cv_chapter.put(CHAPTER_PROJECTION.offtime.name(), mData.getOfftime());
							cv_chapter.put(CHAPTER_PROJECTION.picture.name(), mData.getPoster());
							db.insert("chapter", null, cv_chapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (vData.getSitcom() != null) {
						for (int i = 0; i < vData.getSitcom().size(); i++) {
							ContentValues cv_sitcom = new ContentValues();
							Sitcom mData = vData.getSitcom().get(i);
							// Parent title id goes in vod_vodid and the series entry id goes in
							// vodid.
							cv_sitcom.put(SITCOM_PROJECTION.vod_vodid.name(), vData.getId());
							cv_sitcom.put(SITCOM_PROJECTION.vodid.name(), mData.getVodid());
							cv_sitcom.put(SITCOM_PROJECTION.sitcomnum.name(), mData.getSitcomnum());
							cv_sitcom.put(SITCOM_PROJECTION.vodtype.name(), mData.getVodtype());
							cv_sitcom.put(SITCOM_PROJECTION.name.name(), mData.getName());
							db.insert("sitecom", null, cv_sitcom);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cv.put(VOD_PROJECTION.id.name(), vData.getId());
				cv.put(VOD_PROJECTION.catid.name(), catId);
				cv.put(VOD_PROJECTION.name.name(), vData.getName());
				cv.put(VOD_PROJECTION.type.name(), vData.getType());
				cv.put(VOD_PROJECTION.introduce.name(), vData.getIntroduce());
				cv.put(VOD_PROJECTION.poster.name(), vData.getPoster());
				cv.put(VOD_PROJECTION.cast_actor.name(), vData.getCast_actor());
				cv.put(VOD_PROJECTION.cast_director.name(), vData.getCast_director());
				cv.put(VOD_PROJECTION.cast_producer.name(), vData.getCast_producer());
				cv.put(VOD_PROJECTION.cast_adaptor.name(), vData.getCast_adaptor());
				cv.put(VOD_PROJECTION.vodtype.name(), vData.getVodtype());
				cv.put(VOD_PROJECTION.sitcomnum.name(), vData.getSitcomnum());
				cv.put(VOD_PROJECTION.price.name(), vData.getPrice());
				cv.put(VOD_PROJECTION.genres.name(), vData.getGenres());
				cv.put(VOD_PROJECTION.rentperiod.name(), vData.getRentperiod());
				cv.put(VOD_PROJECTION.ratingid.name(), vData.getRatingid());
				cv.put(VOD_PROJECTION.starttime.name(), vData.getStarttime());
				cv.put(VOD_PROJECTION.endtime.name(), vData.getEndtime());
				cv.put(VOD_PROJECTION.isfavorited.name(), vData.getIsfavorited());
				cv.put(VOD_PROJECTION.issubscribed.name(), vData.getIssubscribed());
				cv.put(VOD_PROJECTION.subscriptionType.name(), vData.getSubscriptionType());
				cv.put(VOD_PROJECTION.restriction.name(), vData.getRestriction());
				cv.put(VOD_PROJECTION.producedate.name(), vData.getProducedate());
				cv.put(VOD_PROJECTION.foreignsn.name(), vData.getForeignsn());
				cv.put(VOD_PROJECTION.statictimes.name(), vData.getStatictimes());
				cv.put(VOD_PROJECTION.averagescore.name(), vData.getAveragescore());
				cv.put(VOD_PROJECTION.scoresum.name(), vData.getScoresum());
				cv.put(VOD_PROJECTION.loyaltyCount.name(), vData.getLoyaltyCount());
				cv.put(VOD_PROJECTION.languages.name(), vData.getLanguages());
				cv.put(VOD_PROJECTION.creditVodSendLoyalty.name(), vData.getCreditVodSendLoyalty());
				cv.put(VOD_PROJECTION.visittimes.name(), vData.getVisittimes());
				cv.put(VOD_PROJECTION.subtitles.name(), vData.getSubtitles());
				cv.put(VOD_PROJECTION.isplayable.name(), vData.getIsplayable());
				cv.put(VOD_PROJECTION.categryids.name(), vData.getCategryids());

				// This is the only difference from insertVod: the title row goes into episode,
				// whose columns match vod except that episode has no playUrl column.
				db.insert("episode", null, cv);
			}
			// Any exception outside the per-group blocks skips this line, and endTransaction then
			// rolls the batch back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception in insertVod = " + e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns every channels row as a Channel built from the cursor, without playbills; an empty
	 * table gives an empty list. Exceptions are not caught here, but the finally block still
	 * closes the cursor.
	 */
	public ArrayList<Channel> getChannels() {
		Cursor c = null;
		ArrayList<Channel> channels = new ArrayList<Channel>();
		try {
			SQLiteQueryBuilder QB = new SQLiteQueryBuilder();
			QB.setTables("channels");
			SQLiteDatabase db = getWritableDatabase();
			c = QB.query(db, null, null, null, null, null, null);
			if (c != null && c.getCount() > 0) {
				// Rows are visited by position, from 0 to getCount()-1, and Channel reads the
				// current row.
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					channels.add(new Channel(c));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return channels;
	}

	/**
	 * Appends each Channel as the ContentValues it produces itself, all in one transaction. Any
	 * exception is logged and not rethrown. The whole batch rolls back because
	 * setTransactionSuccessful was not reached.
	 */
	public void insertChannels(ArrayList<Channel> channels) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < channels.size(); i++) {
				Channel data = channels.get(i);
				ContentValues cv = data.toContentValues();
				db.insert("channels", null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "Exception in insertChannels", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Copies each channel's mediaId onto the stored rows that have the same channelId. Channels
	 * with no stored row are skipped rather than inserted. The outcome is also recorded under
	 * RECORDING_ACCESS in the CryptoManager preferences: true when the loop finishes, false when
	 * it throws.
	 */
	public void updateChannelMediaId(ArrayList<Channel> channels) {
		SQLiteDatabase db = getWritableDatabase();
		Log.e(TAG," ojejku ojejku ojejku ojejku ojejku ojejku ojejku ojejku ojejku ojejku " +
				"ojejku ojejku ojejku ojejku ojejku ojejku ojejku ojejku ojejku ojejku " +
				"ojejku ojejku ojejku ojejku ojejku ojejku ojejku ojejku ojejku ojejku " +
				"ojejku ojejku ojejku ojejku ojejku ojejku ojejku ojejku");
		db.beginTransaction();
		try {
			for (int i = 0; i < channels.size(); i++) {
				Channel channel = channels.get(i);
				ContentValues args = new ContentValues();
				args.put("mediaId", channel.getMediaId());
				// Checks that the row exists before updating; a count of zero skips the update for
				// this channel.
				Cursor cu = db.rawQuery(
  						  "SELECT * FROM " + "channels" + " WHERE channelId=?",
								new String[] { String.valueOf(channel.getChannelId()) });
				cu.moveToFirst();
				if (cu.getCount() > 0) {
					// Updates every stored row with that channelId, so duplicate rows all receive
					// the new mediaId.
					db.update("channels", args, "channelId=?", new String[] { channel.getChannelId() });
				}
				cu.close();
			}
			// The transaction is marked successful before the preference is written. An exception
			// while writing the preference still lets the updates commit, and the catch then
			// stores false.
			db.setTransactionSuccessful();

			CryptoManager prefsManager = CryptoManager.getInstance(MozaicGOApplication.getInstance());
			boolean canRecord = true;
			// apply() writes the preference asynchronously, so it may reach disk after this method
			// returns.
			prefsManager.getPrefs().edit().
			putBoolean(RECORDING_ACCESS, canRecord).apply();
			android.util.Log.d(TAG, "can record set to" + String.valueOf(canRecord));

		} catch (Exception e) {
			// The loop threw, so the transaction is not marked successful and endTransaction rolls
			// back every update of this call.
			Log.e(TAG, "Exception in updateChannels", e);

			CryptoManager prefsManager = CryptoManager.getInstance(MozaicGOApplication.getInstance());
			boolean canRecord = false;
			prefsManager.getPrefs().edit().
			putBoolean(RECORDING_ACCESS, canRecord).apply();
			android.util.Log.d(TAG, "can record set to" + String.valueOf(canRecord));
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Appends one topslider row per entry with its vodid and type, logging each row id (-1 for a
	 * failed insert). Any exception rolls the batch back.
	 */
	public void insertTopSlider(ArrayList<TopSlider> sliders) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < sliders.size(); i++) {
				TopSlider data = sliders.get(i);
				ContentValues cv = new ContentValues();
				cv.put(TOP_SLIDER_PROJECTION.vodid.name(), data.getVodid());
				cv.put(TOP_SLIDER_PROJECTION.type.name(), data.getType());
				long x = db.insert("topslider", null, cv);
				Log.d(TAG, "insertTopSlider() insertTopSlider = " + x);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception in insertTopSlider = " + e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Appends categories rows in one transaction. parentcatid links a child to its parent, which
	 * getCategories_fromId, getCategoriesSeasons and getVodFromCatId rely on. The queue is
	 * iterated, not drained.
	 */
	public void insertCategories(Queue<Categories> dataQueue) {
		Log.d(TAG, "insertCategories()");
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {

			for (Iterator<Categories> iterator = dataQueue.iterator(); iterator.hasNext();) {
				Categories data = iterator.next();
				ContentValues cv = new ContentValues();
				cv.put(CATEGORIES_PROJECTION.catid.name(), data.getCatid());
				cv.put(CATEGORIES_PROJECTION.catname.name(), data.getCatname());
				cv.put(CATEGORIES_PROJECTION.cattype.name(), data.getCattype());
				cv.put(CATEGORIES_PROJECTION.catposter.name(), data.getCatposter());
				cv.put(CATEGORIES_PROJECTION.haschildren.name(), data.getHaschildren());
				cv.put(CATEGORIES_PROJECTION.ratingid.name(), data.getRatingid());
				cv.put(CATEGORIES_PROJECTION.issubscribed.name(), data.getIssubscribed());
				cv.put(CATEGORIES_PROJECTION.foreignsn.name(), data.getForeignsn());
				cv.put(CATEGORIES_PROJECTION.parentcatid.name(), data.getParentcatid());
				db.insert("categories", null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception in insertCategories = " + e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes every bookmark row, with the same effect as removeAllBookmarks.
	 */
	public void clearBookmarks() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.delete("bookmarks", null, null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Deletes every bookmark row for vodId. x holds the number of rows removed, 0 when none
	 * matched. Errors are logged and not rethrown.
	 */
	public void removeBookMark(String vodId) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put(BOOKMARKS_PROJECTION.vodid.name(), vodId);
			long x = db.delete("bookmarks", BOOKMARKS_PROJECTION.vodid.name() + "=?",
					new String[] { vodId });
			Log.i(TAG, "Remove bookmark id= "+x);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception in removeBookMark = " + e.toString());
		}
	}

	/**
	 * Returns true when at least one bookmark row has this vodid, and false when none does or the
	 * query throws.
	 */
	public boolean isInBookMark(String vodId) {
		boolean r = true;
		SQLiteDatabase db = getReadableDatabase();
		Cursor mCursor = null;
		try {
			mCursor = db.query("bookmarks", new String[] { BOOKMARKS_PROJECTION.vodid.name() },
					BOOKMARKS_PROJECTION.vodid.name() + "=?", new String[] { vodId }, null, null,
					null);
			if (mCursor.getCount() <= 0)
				r = false;
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception in removeBookMark = " + e.toString());
			return false;
		} finally {
			if (mCursor != null)
				mCursor.close();
		}

		return r;
	}

	/**
	 * Appends one bookmark row outside a transaction. Nothing checks for an existing row, so
	 * adding the same vodId twice leaves two rows. getBookmark then returns one of them, and
	 * updateBookmarkTime changes both.
	 */
	public void addToBookmark(Bookmarks data) {
		Log.d(TAG, "addToBookmark() vodId="+data.getVodId()+" fatVodId="+data.getFatVodId()+" time="+data.getTime());
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put(BOOKMARKS_PROJECTION.vodid.name(), data.getVodId());
			cv.put(BOOKMARKS_PROJECTION.fatvodid.name(), data.getFatVodId());
			cv.put(BOOKMARKS_PROJECTION.time.name(), data.getTime());
			db.insert("bookmarks", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception in addToBookmark = " + e.toString());
		}
	}

	/**
	 * Returns the first bookmark row for vodId, with all four columns copied as strings, or null
	 * when there is none. Exceptions from the query are not caught here.
	 */
	public Bookmarks getBookmark(String vodId) {
		Bookmarks mBookmarks = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor mCursor = db.query("bookmarks", null,
				BOOKMARKS_PROJECTION.vodid.name() + "=?", new String[] {vodId}, null, null, null);
		// moveToFirst returns false on an empty result, which leads to the null return.
		if (mCursor != null && mCursor.moveToFirst()) {
			mBookmarks = new Bookmarks();
			mBookmarks.set_id(mCursor.getString(mCursor.getColumnIndex(BOOKMARKS_PROJECTION._id.name())));
			mBookmarks.setVodId(mCursor.getString(mCursor.getColumnIndex(BOOKMARKS_PROJECTION.vodid.name())));
			mBookmarks.setFatVodId(mCursor.getString(mCursor.getColumnIndex(BOOKMARKS_PROJECTION.fatvodid.name())));
			mBookmarks.setTime(mCursor.getString(mCursor.getColumnIndex(BOOKMARKS_PROJECTION.time.name())));
			mCursor.close();
		} else {
			if (mCursor != null)
				mCursor.close();
		}
		return mBookmarks;
	}

	/**
	 * Stores time as the float's decimal text, so 12.5f becomes "12.5" and 100f becomes "100.0".
	 * Returns false when no bookmark exists for vodId. This method never inserts one, so a first
	 * position must go through addToBookmark.
	 */
	public boolean updateBookmarkTime(String vodId, float time) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(BOOKMARKS_PROJECTION.time.name(), String.valueOf(time));
		int affectedRows = db.update("bookmarks", cv,
				BOOKMARKS_PROJECTION.vodid.name() + "=?", new String[]{vodId});
		return (affectedRows > 0);
	}

	/**
	 * Batch form of addToBookmark. It writes the same three columns, appends them in one
	 * transaction, and rolls back the whole batch if any insert throws.
	 */
	public void addToBookmark(ArrayList<Bookmarks> mBookmarks) {
		Log.d(TAG, "addToBookmark()");
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();

			for (Iterator<Bookmarks> iterator = mBookmarks.iterator(); iterator.hasNext();) {
				Bookmarks data = iterator.next();
				ContentValues cv = new ContentValues();
				cv.put(BOOKMARKS_PROJECTION.vodid.name(), data.getVodId());
				cv.put(BOOKMARKS_PROJECTION.fatvodid.name(), data.getFatVodId());
				cv.put(BOOKMARKS_PROJECTION.time.name(), data.getTime());
				db.insert("bookmarks", null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception in addToBookmark = " + e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes every favourites row; removeAllFavorites does the same through raw SQL.
	 */
	public void clearFavourite() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.delete("favorites", null, null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Removes the favourites whose vodid is in the comma-separated ids, parsed as in deleteVod.
	 * For example, "7,'8'" removes vod ids 7 and 8.
	 */
	public void removeFromFavorites(String ids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		String[] idList = splitIdList(ids);
		db.delete("favorites", FAVORITES_PROJECTION.vodid.name() + " IN (" + placeholders(idList.length) + ")", idList);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Empties favorites with a single DELETE inside a transaction.
	 */
	public void removeAllFavorites() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("DELETE FROM favorites");
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Loads the channels of one type on a new background thread, attaches each channel's
	 * playbills, appends them to the caller's list and then sends message 0 to handler. The
	 * message goes out even after an exception, with whatever channels were added before it, so
	 * the receiver cannot tell a failure from a short result by the message alone. The caller's
	 * list is filled on the worker thread and should be read only after the message arrives.
	 */
	public void getChannels(final String type, final ArrayList<Channel> channels, final Handler handler) {
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						Cursor c = null;
						try {
							SQLiteQueryBuilder QB = new SQLiteQueryBuilder();
							QB.setTables("channels");
							SQLiteDatabase db = getWritableDatabase();
							// type is bound through String.valueOf, so a null type is bound as the
							// text "null".
							c = QB.query(db, null, "type = ?", new String[] { String.valueOf(type) }, null, null, null);
							if (c != null && c.getCount() > 0) {
								for (int i = 0; i < c.getCount(); i++) {
									c.moveToPosition(i);
									Channel channel = new Channel(c);
									// Runs one playbills query per channel, so N channels cost N+1
									// queries.
									for (Playbill playbil : getPlaybill(channel.getChannelId())) {
										channel.addPlaybill(playbil);
									}
									channels.add(channel);
								}
							}
						} catch (Exception e) {
							Log.e(TAG, "getChannels() Something went terrible wrong : " + e.getMessage());
						} finally {
							if (c != null) {
								c.close();
							}
						}
						Log.d(TAG, "pobrano, wysylam mesga, channels.size()=" + channels.size());
						// Sent after the finally block in every case. The message carries no data,
						// only the signal that loading has ended.
						handler.obtainMessage(0).sendToTarget();
					}

				}).start();
	}

	/**
	 * Returns the channels of one type without playbills. Exceptions are logged and the channels
	 * collected so far are returned, so a failure can look like a shorter list.
	 */
	public ArrayList<Channel> getChannelsWithoutPlaybils(String type) {
		Cursor c = null;
		ArrayList<Channel> channels = new ArrayList<Channel>();
		try {
			SQLiteQueryBuilder QB = new SQLiteQueryBuilder();
			QB.setTables("channels");
			SQLiteDatabase db = getWritableDatabase();
			c = QB.query(db, null, "type = ?", new String[] { String.valueOf(type) }, null, null, null);
			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					Channel channel = new Channel(c);
					channels.add(channel);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getChannelsWithoutPlaybils() Something went terrible wrong : " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return channels;
	}

	/**
	 * An empty genre drops the genre filter. A non-empty genre must equal the whole genreIds
	 * value, so "5" does not match a stored "5,7". A null genre throws at length(); the exception
	 * is caught and logged, and an empty list is returned.
	 */
	public ArrayList<Channel> getChannelsWithoutPlaybils(String type, String genre) {
		Cursor c = null;
		ArrayList<Channel> channels = new ArrayList<Channel>();
		try {
			SQLiteQueryBuilder QB = new SQLiteQueryBuilder();
			QB.setTables("channels");
			SQLiteDatabase db = getWritableDatabase();
			if (genre.length() > 0) {
				c = QB.query(db, null, "type = ? AND genreIds = ?", new String[] { String.valueOf(type), genre }, null,
						null, null);
			} else {
				c = QB.query(db, null, "type = ?", new String[] { String.valueOf(type) }, null, null, null);
			}
			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					Channel channel = new Channel(c);
					channels.add(channel);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getChannelsWithoutPlaybils() Something went terrible wrong : " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return channels;
	}

	/**
	 * Same filtering as getChannelsWithoutPlaybils(type, genre), but each Channel's mPlaybills
	 * field is set to the list read from playbills for its channelId.
	 */
	public ArrayList<Channel> getChannels(String type, String genre) {
		Cursor c = null;
		ArrayList<Channel> channels = new ArrayList<Channel>();
		try {
			SQLiteQueryBuilder QB = new SQLiteQueryBuilder();
			QB.setTables("channels");
			SQLiteDatabase db = getWritableDatabase();
			if (genre.length() > 0) {
				c = QB.query(db, null, "type = ? AND genreIds = ?", new String[] { String.valueOf(type), genre }, null,
						null, null);
			} else {
				c = QB.query(db, null, "type = ?", new String[] { String.valueOf(type) }, null, null, null);
			}
			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					Channel channel = new Channel(c);
					// Assigns a fresh list rather than adding to one, replacing whatever list the
					// field held.
					channel.mPlaybills = getPlaybill(channel.getChannelId());
					Log.d(TAG, "channel "+channel.getChannelNo()+" playbils="+channel.mPlaybills.size());
					channels.add(channel);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Something went terrible wrong : " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return channels;
	}

	/**
	 * Works like getChannels(type, genre) with an empty genre: it returns all channels of the
	 * type, each with its playbills loaded by a separate query.
	 */
	public ArrayList<Channel> getChannels(String type) {
		Cursor c = null;
		ArrayList<Channel> channels = new ArrayList<Channel>();
		try {
			SQLiteQueryBuilder QB = new SQLiteQueryBuilder();
			QB.setTables("channels");
			SQLiteDatabase db = getWritableDatabase();
			c = QB.query(db, null, "type = ?", new String[] { String.valueOf(type) }, null, null, null);
			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					Channel channel = new Channel(c);
					channel.mPlaybills = getPlaybill(channel.getChannelId());
					Log.d(TAG, "channel "+channel.getChannelNo()+" playbils="+channel.mPlaybills.size());
					channels.add(channel);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Something went terrible wrong : " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return channels;
	}

	/**
	 * Returns every playbills row across all channels as a Playbill built from the cursor.
	 * Exceptions propagate after the cursor is closed.
	 */
	public ArrayList<Playbill> getPlaybill() {
		Cursor c = null;
		ArrayList<Playbill> playbills = new ArrayList<Playbill>();
		try {
			SQLiteQueryBuilder QB = new SQLiteQueryBuilder();
			QB.setTables("playbills");
			SQLiteDatabase db = getWritableDatabase();
			c = QB.query(db, null, null, null, null, null, null);
			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					playbills.add(new Playbill(c));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return playbills;
	}

	/**
	 * Returns the playbills of one channel, matched on the channelid column; a null channelId is
	 * bound as the text "null". The read sits inside a transaction that is marked successful and
	 * ended before the cursor is closed.
	 */
	public ArrayList<Playbill> getPlaybill(String channelId) {
		Cursor c = null;
		ArrayList<Playbill> playbills = new ArrayList<Playbill>();
		try {
			SQLiteQueryBuilder QB = new SQLiteQueryBuilder();
			QB.setTables("playbills");
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			c = QB.query(db, null, "channelid = ?", new String[] { String.valueOf(channelId) }, null, null, null);
			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					playbills.add(new Playbill(c));
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return playbills;
	}

	/**
	 * Empties playbills with DELETE. Unlike clearPlaybills, this keeps the table and its
	 * AUTOINCREMENT counter, so new _id values continue from the old ones.
	 */
	public void removeAllPlayBills() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("DELETE FROM playbills");
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Appends playbills in one transaction; a null or empty list returns before the database is
	 * opened. Start and end times are stored as text through Playbill.sDateFormat, the rating id
	 * as its string form and the program type as its name() value. Any exception, such as a null
	 * program type failing at name(), rolls back the whole batch.
	 */
	public void addToPlayBills(List<Playbill> playbills) {

		if (playbills == null || playbills.size() == 0)
			return;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Iterator<Playbill> iterator = playbills.iterator(); iterator.hasNext();) {
				Playbill playbill = iterator.next();
				ContentValues cv = new ContentValues();
				cv.put(PLAYBILL_PROJECTION.name.name(), playbill.getName());
				cv.put(PLAYBILL_PROJECTION.channelid.name(), playbill.getChannelId());
				cv.put(PLAYBILL_PROJECTION.startTime.name(), Playbill.sDateFormat.format(playbill.getStartTime()));
				cv.put(PLAYBILL_PROJECTION.endTime.name(), Playbill.sDateFormat.format(playbill.getEndTime()));
				cv.put(PLAYBILL_PROJECTION.introduce.name(), playbill.getIntroduce());
				cv.put(PLAYBILL_PROJECTION.ratingid.name(), "" + playbill.getRatingId());
				cv.put(PLAYBILL_PROJECTION.director.name(), playbill.getDirector());
				cv.put(PLAYBILL_PROJECTION.actor.name(), playbill.getActor());
				cv.put(PLAYBILL_PROJECTION.producer.name(), playbill.getProducer());
				cv.put(PLAYBILL_PROJECTION.genres.name(), playbill.getSimpleGeners());
				cv.put(PLAYBILL_PROJECTION.programType.name(), playbill.getProgramType().name());
				cv.put(PLAYBILL_PROJECTION.identifier.name(), playbill.getIdentifier());
				cv.put(PLAYBILL_PROJECTION.subNum.name(), playbill.getmSubNum());
				db.insert("playbills", null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "addToPlayBills() Exception in insertPlayBill = " + e.toString());
		} finally {
			db.endTransaction();
			// Logs the size of the input list, not the number of rows actually committed.
			Log.d(TAG, "addToPlayBills() Total " + playbills.size());
		}
	}

	/**
	 * Removes bookmark rows whose vodid is in the comma-separated ids, parsed by splitIdList as in
	 * deleteVod.
	 */
	public void removeFromBookmarks(String ids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		String[] idList = splitIdList(ids);
		db.delete("bookmarks",
				BOOKMARKS_PROJECTION.vodid.name() + " IN (" + placeholders(idList.length) + ")", idList);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Empties bookmarks through raw SQL, with the same result as clearBookmarks.
	 */
	public void removeAllBookmarks() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("DELETE FROM bookmarks");
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Appends one favorites row per Favorite, with getFavoId as favoid and getId as vodid. Nothing
	 * prevents duplicates, but getFavorites reads titles through an IN subquery, so a title
	 * favourited twice is listed once per vod row. A null or empty list returns before the
	 * database is opened.
	 */
	public void addToFavorites(ArrayList<Favorite> favos) {
		Log.d(TAG, "addToFavorites()");
		if (favos == null || favos.size() == 0)
			return;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Iterator<Favorite> iterator = favos.iterator(); iterator
					.hasNext();) {
				Favorite data = iterator.next();
				ContentValues cv = new ContentValues();
				cv.put(FAVORITES_PROJECTION.favoid.name(), data.getFavoId());
				cv.put(FAVORITES_PROJECTION.vodid.name(), data.getId());
				db.insert("favorites", null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "addToFavorites()  Exception in insertFavorites = " + e.toString());
		} finally {
			db.endTransaction();
			Log.d(TAG, "Total " + favos.size() + " vod added to favourite");
		}
	}

	/**
	 * Returns the first vod row with this id, or null. The empty column array makes the query
	 * select every column, which Vod.createFromCursorPosition reads.
	 */
	public Vod getVod_fromId(String id) {
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.query("vod", new String[] {}, VOD_PROJECTION.id.name() + " =?", new String[] { String.valueOf(id) },
					null, null, null);
			// moveToNext on a fresh cursor moves to the first row, so only the first match is
			// read.
			if (c.moveToNext()) {
				Vod data = Vod.createFromCursorPosition(c);
				return data;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Looks up the category whose catid equals id and returns the first match, or null.
	 */
	public Categories getCategory_parentId(String id) {
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.query("categories", new String[] {}, CATEGORIES_PROJECTION.catid.name() + " =?",
					new String[] { String.valueOf(id) }, null, null, null);
			if (c.moveToNext()) {
				Categories data = Categories.createFromCursorPosition(c);
				return data;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns the catid of the first vod row with this id, or null when the title is not stored. A
	 * title stored under several categories yields only one of them.
	 */
	public String getCategoryfromVodId(String id) {
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.query("vod",
					new String[] { VOD_PROJECTION.catid.name() },
					VOD_PROJECTION.id.name() + " =?", new String[] { String.valueOf(id) }, null, null,
					null);
			if (c.moveToNext()) {
				return c.getString(c.getColumnIndex(VOD_PROJECTION.catid
						.name()));
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Both branches pick titles whose catid appears in a subquery over categories, so only
	 * categories present in that table count. With isAll, the set is id plus every category whose
	 * parentcatid is id. For example, with rows 10 and 11 under parent 1, id "1" returns the
	 * titles of 10 and 11, and of 1 if category 1 is itself stored. Without isAll, the set is just
	 * id and catid.
	 */
	public ArrayList<Vod> getVodFromCatId(String id, String catid, boolean isAll) {
		Log.d(TAG, "[getVodFromCatId] id=" + id);
		ArrayList<Vod> mVods = new ArrayList<Vod>();
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (isAll == true) {
				c = db.rawQuery("SELECT * FROM vod WHERE vod."
						+ VOD_PROJECTION.catid.name() + " in(SELECT categories."
						+ CATEGORIES_PROJECTION.catid.name()
						+ " FROM categories" + " WHERE categories."
						+ CATEGORIES_PROJECTION.catid.name() + "=?"
						+ " or categories."
						+ CATEGORIES_PROJECTION.parentcatid.name() + "=?)",
						new String[] { id, id });
			} else {
				c = db.rawQuery("SELECT * FROM vod WHERE vod."
						+ VOD_PROJECTION.catid.name() + " in(SELECT categories."
						+ CATEGORIES_PROJECTION.catid.name()
						+ " FROM categories" + " WHERE categories."
						+ CATEGORIES_PROJECTION.catid.name() + "=?"
						+ " or categories."
						+ CATEGORIES_PROJECTION.catid.name() + "=?)",
						new String[] { id, catid });
			}

			// moveToFirst fails on an empty result, leaving the list empty. Otherwise the loop
			// walks the rows until isAfterLast.
			if (c != null && c.moveToFirst()) {
				Vod mVod;
				while (c.isAfterLast() == false) {
					mVod = Vod.createFromCursorPosition(c);
					mVods.add(mVod);
					c.moveToNext();
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return mVods;
	}

	/**
	 * Returns the titles stored directly under catid, matched on the catid column without
	 * consulting categories. Rows come back in no specified order, with no duplicate removal.
	 */
	public ArrayList<Vod> getVodsFromCategory(String catid) {
		Log.d(TAG, "getVodsFromCategory() catId=" + catid);
		ArrayList<Vod> mVods = new ArrayList<Vod>();
		SQLiteDatabase db = getWritableDatabase();

		Cursor c  = db.query("vod",
				new String[] { },
				VOD_PROJECTION.catid.name() + " =?",
				new String[] { String.valueOf(catid) }, null, null, null);

		if (c != null && c.moveToFirst()) {
			while (c.isAfterLast() == false) {
				Vod mVod = Vod.createFromCursorPosition(c);
				mVods.add(mVod);
				c.moveToNext();
			}
		}
		if (c != null)
			c.close();
		return mVods;
	}

	// Selects all vods whose category ids contain the given catid, without duplicates
	public ArrayList<Vod> getVodsFromCategoryIds(String catid) {
		// The filter is LIKE '%catid%', a substring match on the categryids text, so catid "12" is
		// also found inside a stored "112,5". LIKE also treats % and _ inside catid as wildcards
		// and ignores ASCII case.
		Log.d(TAG, "getVodsFromCategoryIds() catId=" + catid);
		ArrayList<Vod> mVods = new ArrayList<Vod>();
		SQLiteDatabase db = getWritableDatabase();

		Cursor c  = db.query(
				"vod",
				new String[] { },
				VOD_PROJECTION.categryids.name() + " LIKE ?",
				new String[] { "%" + catid + "%" }, null, null, null);

		if (c != null && c.moveToFirst()) {
			while (c.isAfterLast() == false) {
				Vod mVod = Vod.createFromCursorPosition(c);
				// Keeps the first row seen for each vod id by scanning the list built so far. The
				// scan is linear, so n rows cost up to about n²/2 comparisons.
				if (mVods.size() > 0) {
					boolean found = false;
					for (int i =0; i< mVods.size() && !found; i++) {
						if (mVods.get(i).getId().equals(mVod.getId())) {
							found = true;
						}
					}
					if (!found) {
						mVods.add(mVod);
					}
				} else {
					mVods.add(mVod);
				}
				c.moveToNext();
			}
		}
		if (c != null)
			c.close();
		return mVods;
	}

	/**
	 * Returns the episodes stored under catid. Each episode gets all of its media rows from
	 * getAllMediaFile, which includes both media files (media_type 0) and clips (1), at the cost
	 * of one extra query per episode.
	 */
	public ArrayList<Vod> getEpisodesFromCategory(String catid) {
		Log.d(TAG, "getEpisodesFromCategory()");
		ArrayList<Vod> mVods = new ArrayList<Vod>();
		SQLiteDatabase db = getWritableDatabase();

		Cursor c  = db.query("episode",
				new String[] { },
				VOD_PROJECTION.catid.name() + " =?",
				new String[] { String.valueOf(catid) }, null, null, null);

		if (c != null && c.moveToFirst()) {
			while (c.isAfterLast() == false) {
				Vod mVod = Vod.createFromCursorPosition(c);
				ArrayList<Media> arrMedia =  new ArrayList<Media>();
				// The cast holds because getAllMediaFile builds an ArrayList.
				arrMedia = (ArrayList<Media>) getAllMediaFile(mVod.getId());
				mVod.setMediaFiles(arrMedia);
				mVods.add(mVod);
				c.moveToNext();
			}
		}
		if (c != null)
			c.close();
		return mVods;
	}

	/**
	 * Returns the direct children of category id, the rows whose parentcatid equals id, in no
	 * specified order. Grandchildren are not included.
	 */
	public ArrayList<Categories> getCategories_fromId(String id) {
		Cursor c = null;
		ArrayList<Categories> catData = new ArrayList<Categories>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.query("categories", new String[] {},
					CATEGORIES_PROJECTION.parentcatid.name() + " =?", new String[] { String.valueOf(id) }, null, null,
					null);

			if (c != null && c.moveToFirst()) {
				Categories data;
				while (c.isAfterLast() == false) {
					data = Categories.createFromCursorPosition(c);
					catData.add(data);
					c.moveToNext();
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return catData;
	}

	/**
	 * Returns the direct children of id that have haschildren = 0. The column is text, so SQLite
	 * compares the literal as text and matches rows storing "0". Each row is turned into a Vod
	 * through Categories.createFromCursorPositionVod.
	 */
	public ArrayList<Vod> getCategoriesABCD_fromId(String id) {
		Cursor c = null;
		ArrayList<Vod> vodData = new ArrayList<Vod>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.query("categories", new String[] {},
					CATEGORIES_PROJECTION.parentcatid.name() + " =? and "
							+ CATEGORIES_PROJECTION.haschildren.name() + " =0", new String[] { String.valueOf(id) },
					null, null, null);

			if (c != null && c.moveToFirst()) {
				Vod data;
				while (c.isAfterLast() == false) {
					data = Categories.createFromCursorPositionVod(c);
					vodData.add(data);
					c.moveToNext();
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return vodData;
	}

	/**
	 * Same as getCategoriesABCD_fromId without the haschildren filter: every direct child of id,
	 * turned into a Vod.
	 */
	public ArrayList<Vod> getCategoriesSeasons(String id) {
		Cursor c = null;
		ArrayList<Vod> vodData = new ArrayList<Vod>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.query("categories", new String[] {},
					CATEGORIES_PROJECTION.parentcatid.name() + " =? ",
					new String[] { String.valueOf(id) }, null, null, null);

			if (c != null && c.moveToFirst()) {
				Vod data;
				while (c.isAfterLast() == false) {
					data = Categories.createFromCursorPositionVod(c);
					vodData.add(data);
					c.moveToNext();
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return vodData;
	}

	/**
	 * Returns the first topslider row for this vodid, or null.
	 */
	public TopSlider getTopSlider_fromId(String id) {
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.query("topslider", new String[] {},
					TOP_SLIDER_PROJECTION.vodid.name() + " =?", new String[] { String.valueOf(id) }, null, null,
					null);
			if (c.moveToNext()) {
				TopSlider data = TopSlider.createFromCursorPosition(c);
				return data;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Joins topslider to vod on vodid = id and groups by vodid, so each slider title yields one
	 * row even when vod or topslider hold copies. Slider entries with no stored vod are dropped.
	 * With GROUP BY and no aggregate, SQLite takes the values of one row per group, and without
	 * ORDER BY the list order is not fixed.
	 */
	public ArrayList<Vod> getTopSlider() {
		Vod mVod;
		Cursor c = null;
		ArrayList<Vod> vods = new ArrayList<Vod>();
		try {
			SQLiteQueryBuilder QB = new SQLiteQueryBuilder();
			QB.setTables("topslider INNER JOIN vod ON topslider."
					+ TOP_SLIDER_PROJECTION.vodid.name() + "=vod."
					+ VOD_PROJECTION.id.name() + "");
			SQLiteDatabase db = getWritableDatabase();
			// The fifth argument is the GROUP BY column, not a selection.
			c = QB.query(db, null, null, null, TOP_SLIDER_PROJECTION.vodid.name(), null, null);
			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					mVod = Vod.createFromCursorPosition(c);
					vods.add(mVod);
				}

			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return vods;
	}

	/**
	 * Returns one media row for vodid, or null. GROUP BY vodid collapses all of that title's media
	 * and clip rows into one, and the query does not fix which row supplies the values.
	 */
	public Media getDuration(String vodid) {
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.query("media", new String[] {},
					MEDIA_PROJECTION.vodid.name() + " =?", new String[] { String.valueOf(vodid) },
					MEDIA_PROJECTION.vodid.name(), null, null);
			if (c.moveToFirst()) {
				Media data = Media.createFromCursorPosition(c);
				return data;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}

	}

	/**
	 * Returns all media rows for vodid, both media files and clips, in no specified order, or an
	 * empty list when there are none.
	 */
	public List<Media> getAllMediaFile(String vodid) {
		List<Media> medias = new ArrayList<Media>();
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			String countQuery = "SELECT * FROM media WHERE " + MEDIA_PROJECTION.vodid.name()
					+ " =? ;";
			// vodid is bound through String.valueOf, so a null value becomes the text "null".
			c = db.rawQuery(countQuery, new String[] { String.valueOf(vodid) });
			if (c.moveToFirst()) {
				do {
					medias.add(Media.createFromCursorPosition(c));
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return medias;

	}

	/**
	 * Rows are matched on the vodtype column: returns every vod whose vodtype equals id.
	 */
	public Queue<Vod> getVodWithEpisodes(String id) {
		Queue<Vod> vodList = new LinkedList<Vod>();
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.query("vod", new String[] {},
					VOD_PROJECTION.vodtype.name() + " =?", new String[] { String.valueOf(id) }, null, null,
					null);

			if (c != null && c.getCount() > 0) {

				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					// Rows are read by position, so the queue keeps cursor order.
					vodList.add(Vod.createFromCursorPosition(c));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return vodList;
	}

	/**
	 * Returns the titles whose id appears in favorites. The IN subquery returns each vod row once,
	 * however many favorites point at it. If the same id is stored in several vod rows, all of
	 * them come back, and contains() drops later ones only as far as Vod.equals treats them as
	 * equal.
	 */
	public ArrayList<Vod> getFavorites() {
		Log.d(TAG, "getFavorites()");
		Cursor c = null;
		ArrayList<Vod> mVods = new ArrayList<Vod>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.rawQuery("SELECT * FROM vod WHERE vod."
					+ VOD_PROJECTION.id.name() + " IN(SELECT "
					+ FAVORITES_PROJECTION.vodid.name() + " FROM favorites)",
					null);
			if (c != null && c.moveToFirst()) {
				Vod mVod;
				while (c.isAfterLast() == false) {

					mVod = Vod.createFromCursorPosition(c);

					if (!mVods.contains(mVod))
						mVods.add(mVod);
					c.moveToNext();
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return mVods;
	}

	/**
	 * Returns true when any favorites row has this vodid, and false when none does or the query
	 * throws.
	 */
	public boolean isFavorite(String vodID) {
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.query("favorites", new String[] {},
					FAVORITES_PROJECTION.vodid.name() + " =?", new String[] { String.valueOf(vodID) },
					null, null, null);
			// Only getCount decides the result; no column is read.
			if (c != null && c.getCount() > 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}


	/**
	 * Lists bookmarked titles by joining each bookmark to the vod row whose id equals either its
	 * vodid or its fatvodid. The bookmark's own vodid is selected first under the alias vodid, a
	 * name the vod table does not have, so getColumnIndex finds it.
	 */
	public ArrayList<Vod> getBookmarks() {
		Cursor c = null;
		ArrayList<Vod> mVods = new ArrayList<Vod>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.rawQuery("SELECT bookmarks." + BOOKMARKS_PROJECTION.vodid.name() + " "
					+ BOOKMARKS_PROJECTION.vodid.name()
					+ ", vod.* FROM bookmarks INNER JOIN vod ON bookmarks."
					+ BOOKMARKS_PROJECTION.vodid.name() + "=vod."
					+ VOD_PROJECTION.id.name() + " OR bookmarks."
					+ BOOKMARKS_PROJECTION.fatvodid.name() + "=vod."
					+ VOD_PROJECTION.id.name(), null);
			if (c != null && c.moveToFirst()) {
				Vod mVod;
				String vodId, favVodId;
				while (c.isAfterLast() == false) {
					mVod = Vod.createFromCursorPosition(c);
					vodId = mVod.getId();
					// Reads the aliased bookmark vodid, not vod.id.
					favVodId = c.getString(c.getColumnIndex(BOOKMARKS_PROJECTION.vodid.name()));
					// Set only when the join matched through fatvodid. For example, a bookmark
					// with vodid E5 and fatvodid S1 joins vod row S1; E5 differs from S1, so the
					// returned S1 carries E5 through setFatVodId. If E5 is also a stored vod, it
					// comes back separately without that value.
					if (!vodId.equals(favVodId)) {
						mVod.setFatVodId(favVodId);
					}
					// contains() uses Vod.equals. A title reached by several bookmarks, or through
					// both columns, yields several joined rows.
					if (!mVods.contains(mVod))
						mVods.add(mVod);
					c.moveToNext();
				}
			}
		}  finally {
			if (c != null) {
				c.close();
			}
		}
		return mVods;
	}

	/**
	 * Opens the database file and builds its schema. Every column is declared Varchar and only _id
	 * is a key, so nothing stops duplicate rows.
	 */
	private class SQLHelper extends SQLiteOpenHelper {

		public SQLHelper(Context context) {
			// Version 19: raising it makes onUpgrade run on devices holding an older file, and a
			// lower number makes SQLiteOpenHelper's default onDowngrade throw.
			super(context, "ooredoo_v1.db", null, 19);

		}

		// called by system if db doesn't exists
		@Override
		public void onCreate(SQLiteDatabase db) {

			// Creates every table except channels, which only dropTable creates. IF NOT EXISTS
			// lets onUpgrade reuse these statements.
			Log.i(TAG, "[onCreate] Creating databases");

			db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, fatvodid Varchar, time Varchar);");

			db.execSQL("CREATE TABLE IF NOT EXISTS categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, catid Varchar, catname Varchar, cattype Varchar, catposter Varchar, haschildren Varchar, ratingid Varchar, issubscribed Varchar, foreignsn Varchar, parentcatid Varchar);");

			db.execSQL("CREATE TABLE IF NOT EXISTS favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, favoid Varchar);");

			db.execSQL("CREATE TABLE IF NOT EXISTS topslider (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, type Varchar);");

			db.execSQL("CREATE TABLE IF NOT EXISTS vod (_id INTEGER PRIMARY KEY AUTOINCREMENT, catid Varchar, id Varchar, name Varchar, type Varchar, introduce Varchar, poster Varchar, cast_actor Varchar, cast_director Varchar, cast_producer Varchar, cast_adaptor Varchar, casts Varchar, vodtype Varchar, sitcomnum Varchar, price Varchar, genres Varchar, rentperiod Varchar, ratingid Varchar, starttime Varchar, endtime Varchar, isfavorited Varchar, issubscribed Varchar, subscriptionType Varchar, restriction Varchar, producedate Varchar, foreignsn Varchar, sitcom Varchar, statictimes Varchar, averagescore Varchar, scoresum Varchar, loyaltyCount Varchar, languages Varchar, creditVodSendLoyalty Varchar, visittimes Varchar, subtitles Varchar, isplayable Varchar, categryids Varchar, playUrl Varchar);");

			db.execSQL("CREATE TABLE IF NOT EXISTS episode (_id INTEGER PRIMARY KEY AUTOINCREMENT, catid Varchar, id Varchar, name Varchar, type Varchar, introduce Varchar, poster Varchar, cast_actor Varchar, cast_director Varchar, cast_producer Varchar, cast_adaptor Varchar, casts Varchar, vodtype Varchar, sitcomnum Varchar, price Varchar, genres Varchar, rentperiod Varchar, ratingid Varchar, starttime Varchar, endtime Varchar, isfavorited Varchar, issubscribed Varchar, subscriptionType Varchar, restriction Varchar, producedate Varchar, foreignsn Varchar, sitcom Varchar, statictimes Varchar, averagescore Varchar, scoresum Varchar, loyaltyCount Varchar, languages Varchar, creditVodSendLoyalty Varchar, visittimes Varchar, subtitles Varchar, isplayable Varchar, categryids Varchar);");

			db.execSQL("CREATE TABLE IF NOT EXISTS media (_id INTEGER PRIMARY KEY AUTOINCREMENT, id Varchar,vodid Varchar, media_type Varchar, elapsetime Varchar, bitrate Varchar, isdownload Varchar, definition Varchar, HDCPEnable Varchar, macrovision Varchar, dimension Varchar, formatOf3D Varchar, supportTerminal Varchar, fileFormat Varchar, CGMSA Varchar, encrypt Varchar, analogOutputEnable Varchar, videoCodec Varchar);");

			db.execSQL("CREATE TABLE IF NOT EXISTS sitecom (_id INTEGER PRIMARY KEY AUTOINCREMENT, vod_vodid Varchar, vodid Varchar, sitcomnum Varchar, vodtype Varchar, name Varchar);");

			db.execSQL("CREATE TABLE IF NOT EXISTS chapter (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, id Varchar, title Varchar, offtime Varchar, picture Varchar);");

			db.execSQL("CREATE TABLE IF NOT EXISTS castinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, castId Varchar, roleType Varchar, castName Varchar);");

			db.execSQL("CREATE TABLE IF NOT EXISTS names (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, key Varchar, value Varchar);");

			db.execSQL("CREATE TABLE IF NOT EXISTS playbills (_id INTEGER PRIMARY KEY AUTOINCREMENT, name Varchar, channelid Varchar, startTime Varchar, endTime Varchar, introduce Varchar, ratingid Varchar, director Varchar, actor Varchar, producer Varchar, genres Varchar, identifier Varchar, programType Varchar, subNum Varchar);");

			Log.i(TAG, "databases created");

		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			Log.i(TAG, "[onOpen] on Open database");
		}

		// called by system if the database version is larger than the stored one
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Reruns onCreate. Because each statement is CREATE TABLE IF NOT EXISTS, existing
			// tables keep their columns and rows, and only tables not yet in the file are added.
			Log.i(TAG, "[onUpgrade] Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", all old data will be destroyed");
			onCreate(db);

		}

	}

	/**
	 * SQLiteOpenHelper keeps the opened database and hands back the same object on later calls, so
	 * the many calls here do not open new connections. The first call may create or upgrade the
	 * file.
	 */
	public SQLiteDatabase getWritableDatabase() {
		return mSqlHelper.getWritableDatabase();
	}

	/**
	 * Usually returns the same writable database. The helper falls back to read-only only when the
	 * file cannot be opened for writing.
	 */
	public SQLiteDatabase getReadableDatabase() {
		return mSqlHelper.getReadableDatabase();
	}

	/**
	 * Drops the catalogue, channel, bookmark and favourite tables and recreates them empty,
	 * including channels, in one transaction. Playbills is not dropped, so its rows survive and
	 * only its CREATE IF NOT EXISTS runs. SQL and other exceptions are logged and not rethrown.
	 */
	public void dropTable() {
		SQLiteDatabase db;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			db.execSQL("DROP TABLE IF EXISTS bookmarks");
			db.execSQL("DROP TABLE IF EXISTS categories");
			db.execSQL("DROP TABLE IF EXISTS favorites");
			db.execSQL("DROP TABLE IF EXISTS topslider");
			db.execSQL("DROP TABLE IF EXISTS vod");
			db.execSQL("DROP TABLE IF EXISTS episode");
			db.execSQL("DROP TABLE IF EXISTS media");
			db.execSQL("DROP TABLE IF EXISTS sitecom");
			db.execSQL("DROP TABLE IF EXISTS chapter");
			db.execSQL("DROP TABLE IF EXISTS names");
			db.execSQL("DROP TABLE IF EXISTS castinfo");
			db.execSQL("DROP TABLE IF EXISTS channels");

			// Unlike the list in onCreate, this list also creates channels.
			db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, fatvodid Varchar, time Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, channelType Varchar, channelName Varchar, channelId Varchar, channelLogoUri Varchar, liveTVPlayUri Varchar, ratingId Varchar, networkPlayUri Varchar, channo Varchar, mediaId Varchar,type Varchar, iscpvr Integer, genreIds Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, catid Varchar, catname Varchar, cattype Varchar, catposter Varchar, haschildren Varchar, ratingid Varchar, issubscribed Varchar, foreignsn Varchar, parentcatid Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, favoid Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS topslider (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, type Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS vod (_id INTEGER PRIMARY KEY AUTOINCREMENT, catid Varchar, id Varchar, name Varchar, type Varchar, introduce Varchar, poster Varchar, cast_actor Varchar, cast_director Varchar, cast_producer Varchar, cast_adaptor Varchar, casts Varchar, vodtype Varchar, sitcomnum Varchar, price Varchar, genres Varchar, rentperiod Varchar, ratingid Varchar, starttime Varchar, endtime Varchar, isfavorited Varchar, issubscribed Varchar, subscriptionType Varchar, restriction Varchar, producedate Varchar, foreignsn Varchar, sitcom Varchar, statictimes Varchar, averagescore Varchar, scoresum Varchar, loyaltyCount Varchar, languages Varchar, creditVodSendLoyalty Varchar, visittimes Varchar, subtitles Varchar, isplayable Varchar, categryids Varchar, playUrl Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS episode (_id INTEGER PRIMARY KEY AUTOINCREMENT, catid Varchar, id Varchar, name Varchar, type Varchar, introduce Varchar, poster Varchar, cast_actor Varchar, cast_director Varchar, cast_producer Varchar, cast_adaptor Varchar, casts Varchar, vodtype Varchar, sitcomnum Varchar, price Varchar, genres Varchar, rentperiod Varchar, ratingid Varchar, starttime Varchar, endtime Varchar, isfavorited Varchar, issubscribed Varchar, subscriptionType Varchar, restriction Varchar, producedate Varchar, foreignsn Varchar, sitcom Varchar, statictimes Varchar, averagescore Varchar, scoresum Varchar, loyaltyCount Varchar, languages Varchar, creditVodSendLoyalty Varchar, visittimes Varchar, subtitles Varchar, isplayable Varchar, categryids Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS media (_id INTEGER PRIMARY KEY AUTOINCREMENT, id Varchar,vodid Varchar, media_type Varchar, elapsetime Varchar, bitrate Varchar, isdownload Varchar, definition Varchar, HDCPEnable Varchar, macrovision Varchar, dimension Varchar, formatOf3D Varchar, supportTerminal Varchar, fileFormat Varchar, CGMSA Varchar, encrypt Varchar, analogOutputEnable Varchar, videoCodec Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS sitecom (_id INTEGER PRIMARY KEY AUTOINCREMENT, vod_vodid Varchar, vodid Varchar, sitcomnum Varchar, vodtype Varchar, name Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS chapter (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, id Varchar, title Varchar, offtime Varchar, picture Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS castinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, castId Varchar, roleType Varchar, castName Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS names (_id INTEGER PRIMARY KEY AUTOINCREMENT, vodid Varchar, key Varchar, value Varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS playbills (_id INTEGER PRIMARY KEY AUTOINCREMENT, name Varchar, channelid Varchar, startTime Varchar, endTime Varchar, introduce Varchar, ratingid Varchar, director Varchar, actor Varchar, producer Varchar, genres Varchar, identifier Varchar, programType Varchar, subNum Varchar);");
			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "SQLException = dropTable =" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception = dropTable =" + e.getMessage());
		}

	}
	/**
	 * Replaces playbills with an empty table. Dropping the table also removes its AUTOINCREMENT
	 * counter, so _id restarts from 1, unlike removeAllPlayBills.
	 */
	public void clearPlaybills() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("DROP TABLE IF EXISTS playbills");
		db.execSQL("CREATE TABLE IF NOT EXISTS playbills (_id INTEGER PRIMARY KEY AUTOINCREMENT, name Varchar, channelid Varchar, startTime Varchar, endTime Varchar, introduce Varchar, ratingid Varchar, director Varchar, actor Varchar, producer Varchar, genres Varchar, identifier Varchar, programType Varchar, subNum Varchar);");
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
