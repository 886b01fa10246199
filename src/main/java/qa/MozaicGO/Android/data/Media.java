/*
 * Carries one media entry as seventeen string fields keyed by id and vodid, all kept as text with
 * nothing parsed or checked, even numeric-looking values such as bitrate. The full constructor
 * sets every field at once. createFromCursorPosition reads only id and elapsetime from a database
 * row and leaves the other fifteen fields empty. Getters return exactly what was stored, so they
 * return null only where a setter or the constructor passed null.
 */
package qa.MozaicGO.Android.data;

import android.database.Cursor;

import java.io.Serializable;

import qa.MozaicGO.Android.sql.SQLTables;

public class Media implements Serializable {
	/**
	 * Fixed so serialized Media objects stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 2999876546543214828L;

	private static final String TAG = "Media";

	/**
	 * Every field starts as "" rather than null, so a Media from the no-argument constructor or
	 * from a cursor returns empty strings for anything not set.
	 */
	private String id = "";

	private String vodid = "";

	private String media_type = "";

	private String elapsetime = "";

	private String bitrate = "";

	private String isdownload = "";

	private String definition = "";

	private String HDCPEnable = "";

	private String macrovision = "";

	private String dimension = "";

	private String formatOf3D = "";

	private String supportTerminal = "";

	private String fileFormat = "";

	private String CGMSA = "";

	private String encrypt = "";

	private String analogOutputEnable = "";

	private String videoCodec = "";

	public Media() {
	}

	/**
	 * All seventeen parameters are Strings, so swapping two arguments still compiles but stores
	 * values in the wrong fields; the order must follow the parameter list exactly. Null arguments
	 * are stored as null, replacing the empty defaults.
	 */
	public Media(String id, String vodid, String media_type, String elapsetime,
			String bitrate, String isdownload, String definition,
			String hDCPEnable, String macrovision, String dimension,
			String formatOf3D, String supportTerminal, String fileFormat,
			String cGMSA, String encrypt, String analogOutputEnable,
			String videoCodec) {
		super();
		this.id = id;
		this.vodid = vodid;
		this.media_type = media_type;
		this.elapsetime = elapsetime;
		this.bitrate = bitrate;
		this.isdownload = isdownload;
		this.definition = definition;
		// No this. prefix is needed because the parameter hDCPEnable differs in case from the
		// field HDCPEnable; the same holds for cGMSA below.
		HDCPEnable = hDCPEnable;
		this.macrovision = macrovision;
		this.dimension = dimension;
		this.formatOf3D = formatOf3D;
		this.supportTerminal = supportTerminal;
		this.fileFormat = fileFormat;
		CGMSA = cGMSA;
		this.encrypt = encrypt;
		this.analogOutputEnable = analogOutputEnable;
		this.videoCodec = videoCodec;
	}

	public String getMedia_type() {
		return media_type;
	}

	public void setMedia_type(String media_type) {
		this.media_type = media_type;
	}

	public String getVodid() {
		return vodid;
	}

	public void setVodid(String vodid) {
		this.vodid = vodid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getElapsetime() {
		return elapsetime;
	}

	public void setElapsetime(String elapsetime) {
		this.elapsetime = elapsetime;
	}

	public String getBitrate() {
		return bitrate;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	public String getIsdownload() {
		return isdownload;
	}

	public void setIsdownload(String isdownload) {
		this.isdownload = isdownload;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getHDCPEnable() {
		return HDCPEnable;
	}

	public void setHDCPEnable(String hDCPEnable) {
		HDCPEnable = hDCPEnable;
	}

	public String getMacrovision() {
		return macrovision;
	}

	public void setMacrovision(String macrovision) {
		this.macrovision = macrovision;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getFormatOf3D() {
		return formatOf3D;
	}

	public void setFormatOf3D(String formatOf3D) {
		this.formatOf3D = formatOf3D;
	}

	public String getSupportTerminal() {
		return supportTerminal;
	}

	public void setSupportTerminal(String supportTerminal) {
		this.supportTerminal = supportTerminal;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getCGMSA() {
		return CGMSA;
	}

	public void setCGMSA(String cGMSA) {
		CGMSA = cGMSA;
	}

	public String getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
	}

	public String getAnalogOutputEnable() {
		return analogOutputEnable;
	}

	public void setAnalogOutputEnable(String analogOutputEnable) {
		this.analogOutputEnable = analogOutputEnable;
	}

	public String getVideoCodec() {
		return videoCodec;
	}

	public void setVideoCodec(String videoCodec) {
		this.videoCodec = videoCodec;
	}

	/**
	 * Returns null for a null cursor; otherwise builds a Media from the current row but copies
	 * only id and elapsetime, even when the row holds other columns.
	 */
	public static Media createFromCursorPosition(Cursor c) {
		if (c == null) {
			return null;

		} else {
			Media media = new Media();
			// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the
			// named column, so the query must include both MEDIA_PROJECTION.id and elapsetime.
			media.setId(c
					.getString(c
							.getColumnIndexOrThrow(SQLTables.MEDIA_PROJECTION.id
									.name())));
			media.setElapsetime(c
					.getString(c
							.getColumnIndexOrThrow(SQLTables.MEDIA_PROJECTION.elapsetime
									.name())));
			return media;
		}
	}

}
