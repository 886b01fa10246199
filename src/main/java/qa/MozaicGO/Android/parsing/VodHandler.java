/*
 * Reads a VOD listing XML response in one pass with an Android pull parser and builds a list of
 * Vod objects, each carrying lists of names, sitcom entries and media files. parse looks at each
 * start tag and writes the element's text into whichever object is currently open. It uses the
 * current-object fields (vod, sitcom, mediaFiles, names) and the parent string to decide which
 * owner a shared child tag such as name or id belongs to. After parse returns, callers read the
 * results through getVods, getCount, getRetcode and getRetMsg. All state lives in fields, so a
 * second parse call starts from whatever the first one left in them.
 */
package qa.MozaicGO.Android.parsing;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import qa.MozaicGO.Android.data.Casts;
import qa.MozaicGO.Android.data.Chapter;
import qa.MozaicGO.Android.data.Media;
import qa.MozaicGO.Android.data.Names;
import qa.MozaicGO.Android.data.Sitcom;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.utils.Log;

public class VodHandler implements DTD{
    /**
     * Stays null until a vodlist start tag is seen, so getVods returns null for a response without
     * one.
     */
    private ArrayList<Vod> vodData;
    private int count = -1;
    /**
     * Set from the counttotal element; stays 0 when that element is absent or empty.
     */
    private int vodCount = 0;
    /**
     * Comma-joined text of the string children of categoryIds, reset at each vod start tag; for
     * example, strings "3" and "7" give "3,7".
     */
    private String categryids_csv = "";
    /**
     * Built the same way from string elements read while parent is genreIds.
     */
    private String genreids_csv = "";
    /**
     * The vod, media, sitcom and names objects that child tags write into. Each is replaced when
     * its own start tag appears, so a child tag seen before its container finds null, and the
     * per-element catch absorbs the failure.
     */
    private Vod vod =null;
    private Media mediaFiles = null;
    private Sitcom sitcom = null;
    private Casts casts = null;
    private Chapter chapter = null;
    private Names names = null;
    private ArrayList<Sitcom> sitcomData;
    private ArrayList<Casts> castsData;
    private ArrayList<Chapter> chapterData;
    private ArrayList<Media> mediaData;
    private ArrayList<Names> namesData;

    private String TAG = "VodHandler";
    /**
     * Name of the most recent container start tag: vod, names, fathervodlist, media, categoryIds
     * or genreIds. End tags never reset it, so it keeps that value until another of these
     * containers opens.
     */
    private String parent = "";
    public VodHandler() {

        Log.e(TAG, "in vod Handler");
    }

    /**
     * Remain empty strings if the response has no retcode or retmsg element.
     */
    private String retcode = "";
    private String retmsg = "";

    public ArrayList<Vod> getVods() {
        return vodData;
    }

    public String getRetcode() {
        return retcode;
    }
    public String getRetMsg() {
        return retmsg;
    }

    public int getCount() {
        return vodCount;
    }

    /**
     * Consumes the whole reader. An exception from setInput or next is printed and ends parsing,
     * leaving whatever was built up to that point.
     */
    public void parse(StringReader reader) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(reader);
            int eventType = parser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
		    String name = null;

		    switch (eventType) {
		    case XmlPullParser.START_DOCUMENT:
			    Log.d(TAG, "START_DOCUMENT");
			    break;
		    case XmlPullParser.START_TAG:
			    // a failure in one element is logged and parsing goes on with the next event
			    try {
                        name = parser.getName();
			    // retcode is matched ignoring case, while retmsg must match exactly.
			    if (name.equalsIgnoreCase("retcode")) {
				    retcode = parser.nextText();
			    } else if (name.equals("retmsg")) {
				    retmsg = parser.nextText();
			    } else if (name.equalsIgnoreCase("vodlist")) {
				    vodData = new ArrayList<Vod>();
			    } else if (name.equalsIgnoreCase("categoryIds")) {
                parent = name;
                } else if (name.equalsIgnoreCase("vod")) {
                        // The new Vod is added to the list at once, so later child tags change the
                        // object that is already in the list. If no vodlist tag came first, add on
                        // the null list throws, and this vod is not recorded.
                        parent = name;
				    vod = new Vod();
                categryids_csv = "";
				    vodData.add(vod);
			    } else if (name.equalsIgnoreCase("names")) {
                parent = name;
				    namesData = new ArrayList<Names>();
				    vod.setNames(namesData);
			    } else if (name.equalsIgnoreCase("fathervodlist")) {
				    sitcomData = new ArrayList<Sitcom>();
				    vod.setSitcom(sitcomData);
                parent = name;
			    } else if (name.equalsIgnoreCase("sitcom")) {
				    sitcom = new Sitcom();
				    sitcomData.add(sitcom);
			    } else if (name.equalsIgnoreCase("name")) {
                // Routed by parent. Under names, a new Names entry is opened and filled by the key
                // and value tags that follow. Under fathervodlist it becomes the current sitcom's
                // name, and anywhere else it is the vod's name.
                if (parent.equals("names")) {
                    names = new Names();
                    namesData.add(names);
                }else if (parent.equals("fathervodlist")) {
                    sitcom.setName(parser.nextText());
                }else {
                    vod.setName(parser.nextText());
			        }
			    } else if (name.equalsIgnoreCase("mediafiles")) {
				    mediaData = new ArrayList<Media>();
				    vod.setMediaFiles(mediaData);
			    } else if (name.equalsIgnoreCase("media")) {
                parent = name;
				    mediaFiles = new Media();
				    mediaData.add(mediaFiles);
			    } else if (name.equalsIgnoreCase("vodid")) {
				    // Only acts under fathervodlist. It stores the id on the sitcom, links the
				    // sitcom back to the id already read for the current vod, and copies the id
				    // onto the vod as its father id.
				    if (parent.equals("fathervodlist")) {
                    sitcom.setVodid(parser.nextText());
                    sitcom.setVod_vodid(vod.getId());
					vod.setFatVodId(sitcom.getVodid());
				    }
			    } else if (name.equalsIgnoreCase("id")) {
				    // The same id tag fills the vod, the media entry or the sitcom depending on
				    // parent. An id seen while parent is names or one of the id lists is ignored.
				    if (parent.equals("vod")) {
                    vod.setId(parser.nextText());
				    } else if (parent.equals("media")) {
                mediaFiles.setId(parser.nextText());
                } else if (parent.equals("fathervodlist")) {
                    sitcom.setVodid(parser.nextText());
                    sitcom.setVod_vodid(vod.getId());
                    vod.setFatVodId(sitcom.getVodid());
                    }
			    } else if (name.equalsIgnoreCase("type")) {
				    vod.setType(parser.nextText());
			    } else if (name.equalsIgnoreCase("introduce")) {
				    vod.setIntroduce(parser.nextText());
			    } else if (name.equalsIgnoreCase("genres")) {
				    vod.setGenres(parser.nextText());
			    } else if (name.equalsIgnoreCase("foreignsn")) {
				    vod.setForeignsn(parser.nextText());
			    } else if (name.equalsIgnoreCase("sitcomnum")) {
				    // Under fathervodlist the count belongs to the sitcom entry; otherwise it
				    // belongs to the vod itself.
				    if (parent.equals("fathervodlist"))
                    sitcom.setSitcomnum(parser.nextText());
				    else
                    vod.setSitcomnum(parser.nextText());
			    } else if (name.equalsIgnoreCase("price")) {
				    vod.setPrice(parser.nextText());
			    } else if (name.equalsIgnoreCase("vodtype")) {
				    // Inside fathervodlist the sitcom's vodtype is also copied onto the vod, so
				    // the vod ends up with the value from its last sitcom entry.
				    if (parent.equals("fathervodlist")) {
                        sitcom.setVodtype(parser.nextText());
                        vod.setVodtype(sitcom.getVodtype());
                        }
				    else {
                    vod.setVodtype(parser.nextText());
                    }
			    } else if (name.equalsIgnoreCase("ratingid")) {
				    vod.setRatingid(parser.nextText());
			    } else if (name.equalsIgnoreCase("rentperiod")) {
				    vod.setRentperiod(parser.nextText());
			    } else if (name.equalsIgnoreCase("starttime")) {
				    vod.setStarttime(parser.nextText());
			    } else if (name.equalsIgnoreCase("endtime")) {
				    vod.setEndtime(parser.nextText());
			    } else if (name.equalsIgnoreCase("issubscribed")) {
				    vod.setIssubscribed(parser.nextText());
			    } else if (name.equalsIgnoreCase("statictimes")) {
				    vod.setStatictimes(parser.nextText());
			    } else if (name.equalsIgnoreCase("scoresum")) {
				    vod.setScoresum(parser.nextText());
			    } else if (name.equalsIgnoreCase("loyaltyCount")) {
				    vod.setLoyaltyCount(parser.nextText());
			    } else if (name.equalsIgnoreCase("languages")) {
				    vod.setLanguages(parser.nextText());
			    } else if (name.equalsIgnoreCase("creditVodSendLoyalty")) {
				    vod.setCreditVodSendLoyalty(parser.nextText());
			    } else if (name.equalsIgnoreCase("subtitles")) {
				    vod.setSubtitles(parser.nextText());
			    } else if (name.equalsIgnoreCase("visittimes")) {
				    vod.setVisittimes(parser.nextText());
			    } else if (name.equalsIgnoreCase("averagescore")) {
				    vod.setAveragescore(parser.nextText());
			    } else if (name.equalsIgnoreCase("poster")) {
				    // An empty <poster/> is skipped, so the vod's poster keeps any earlier value.
				    if(!parser.isEmptyElementTag()){
				    vod.setPoster(parser.nextText());
				    }
			    } else if (name.equalsIgnoreCase("genreIds")) {
                parent = name;
			    } else if (name.equalsIgnoreCase("elapsetime")) {
				    mediaFiles.setElapsetime(parser.nextText());
			    } else if (name.equalsIgnoreCase("bitrate")) {
				    mediaFiles.setBitrate(parser.nextText());
			    } else if (name.equalsIgnoreCase("isdownload")) {
				    mediaFiles.setIsdownload(parser.nextText());
			    } else if (name.equalsIgnoreCase("definition")) {
				    mediaFiles.setDefinition(parser.nextText());
			    } else if (name.equalsIgnoreCase("HDCPEnable")) {
				    mediaFiles.setHDCPEnable(parser.nextText());
			    } else if (name.equalsIgnoreCase("macrovision")) {
				    mediaFiles.setMacrovision(parser.nextText());
			    } else if (name.equalsIgnoreCase("dimension")) {
				    mediaFiles.setDimension(parser.nextText());
			    } else if (name.equalsIgnoreCase("formatOf3D")) {
				    mediaFiles.setFormatOf3D(parser.nextText());
			    } else if (name.equalsIgnoreCase("supportTerminal")) {
				    mediaFiles.setSupportTerminal(parser.nextText());
			    } else if (name.equalsIgnoreCase("fileFormat")) {
				    mediaFiles.setFileFormat(parser.nextText());
			    } else if (name.equalsIgnoreCase("CGMSA")) {
				    mediaFiles.setCGMSA(parser.nextText());
			    } else if (name.equalsIgnoreCase("encrypt")) {
				    mediaFiles.setEncrypt(parser.nextText());
			    } else if (name.equalsIgnoreCase("analogOutputEnable")) {
				    mediaFiles.setAnalogOutputEnable(parser.nextText());
			    } else if (name.equalsIgnoreCase("videoCodec")) {
				    mediaFiles.setVideoCodec(parser.nextText());
			    } else if (name.equalsIgnoreCase("isfavorited")) {
				    vod.setIsfavorited(parser.nextText());
			    } else if (name.equalsIgnoreCase("subscriptionType")) {
				    vod.setSubscriptionType(parser.nextText());
			    } else if (name.equalsIgnoreCase("restriction")) {
				    vod.setRestriction(parser.nextText());
			    } else if (name.equalsIgnoreCase("producedate")) {
				    vod.setProducedate(parser.nextText());
			    } else if (name.equalsIgnoreCase("subscriptionType")) {
				    vod.setSubscriptionType(parser.nextText());
			    } else if (name.equalsIgnoreCase("isPlayable")) {
				    vod.setIsplayable(parser.nextText());

			    } else if (name.equalsIgnoreCase("adaptor")) {
				    vod.setCast_adaptor(parser.nextText());
			    } else if (name.equalsIgnoreCase("producer")) {
				    vod.setCast_producer(parser.nextText());
			    } else if (name.equalsIgnoreCase("director")) {
				    vod.setCast_director(parser.nextText());
			    } else if (name.equalsIgnoreCase("actor")) {
				    vod.setCast_actor(parser.nextText());
			    } else if (name.equalsIgnoreCase("key") && "names".equals(parent)) {
              names.setKey(parser.nextText());
			    } else if (name.equalsIgnoreCase("value") && "names".equals(parent)) {
              names.setValue(parser.nextText());
			    } else if (name.equalsIgnoreCase("string")) {
              // Joining rule: the first string becomes the whole value, and each later one is
              // appended after a comma.
              if ("genreIds".equals(parent)) {
                if (genreids_csv.equals(""))
                    genreids_csv = parser.nextText();
                else
                    genreids_csv = genreids_csv + "," + parser.nextText();
              } else if ("categoryIds".equals(parent)) {
                if(categryids_csv.equals(""))
                    categryids_csv=parser.nextText();
                else
                    categryids_csv=categryids_csv+","+parser.nextText();
              }
            } else if (name.equalsIgnoreCase("counttotal")) {
				    // A non-numeric value makes parseInt throw, and the catch below leaves
				    // vodCount unchanged. An empty element sets it to 0.
				    if (!parser.isEmptyElementTag()) {
					    vodCount = (Integer.parseInt(parser.nextText()));
				    } else {
					    vodCount = 0;
				    }
			    } 
			    } catch (Exception e) {
				    e.printStackTrace();
			    }

			    break;
                // Only reached for end tags not already consumed by nextText. When categoryIds
                // closes, the joined category list is stored on the current vod.
                case XmlPullParser.END_TAG:
                          name = parser.getName();
                          if(name.equals("categoryIds")){
			                      vod.setCategryids(categryids_csv);
                          }else if (name.equals("categoryIds")) {
			                      vod.setGenres(genreids_csv);
			                }
		        } 
		    // Advances to the next event. For text read by nextText this steps past that element's
		    // end tag.
		    eventType = parser.next();
	        }
	    } catch (Exception e) {
		    e.printStackTrace();
	    }

    }



}
