/*
 * Holds one song's catalogue data and turns an online JSON response into it. parse unwraps the
 * payload through several optional layers, fills the artist, dataInfo and album fields, picks the
 * final song and album ids, and then builds the lyrics link and any missing cover URLs from them.
 * The type constants are compared against mExclusivity by the is* methods, which decide whether
 * the song may be shared, cached, downloaded or streamed in a given audio format. toString gives a
 * one-line debug dump, and calculateMemSize gives a rough size estimate built from string lengths.
 */
package com.ixderex.music.model;

import com.ixderex.music.onlinedata.AddressConfig;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲
 */
public class Music extends BaseObject {

	/** 普通歌曲 */
	public static final int NORMAL = 1;
	/** 赠送歌曲 */
	public static final int FREE = 10;
	/** 赠送歌曲(拷贝) */
	public static final int CACHE = NORMAL + FREE;
	/** 付费下载 */
	public static final int PURCHASE = 100;
	/** 付费流媒体 */
	public static final int STREAMING = 1000;
	/** 阿啦卡点播 */
	public static final int ALAKA = 1111;

	public int mSide;
	/** ID */
	public String mId;
	public String mLrcLink;
	/** 大封面 */
	public String mPicBig;
	/** 小封面 */
	public String mPicSmall;
	public String mTitle;
	public String mArtist;
	public String mArtistId;
	public String mAlbumId;
	public String mAlbumNo;
	public String mAlbumTitle;
	public String mLanguage;
	public String mCountry;
	public String mCompose;
	/** 发售日期 */
	public String mPublishTime;
	/** 歌曲时长 */
	public String mFileDuration;
	public String mCopyType;
	public String mLyricist;
	public String mArea;
	public String mVersion;
	public String mDescription;
	public String mAutoId;
	public String mUpdateDate;
	public String mGenre;
	public String bitrate;
	/**
	 * Starts at -1, which matches none of the type constants, so every is* check that reads it
	 * returns false until parse runs. When dataInfo is present, parse writes optInt here, which
	 * gives 0 if "exclusivity" is absent.
	 */
	public int mExclusivity = -1;
	public String mResouceType;
	public String mRelateStatus;
	public MusicFile mMusicFile;
	public String mIsNew;
	public String mRank;
	public String mRating;
	public String mUid;
	public Map<String, String> mChannels;
	public ArrayList<String> bitrates;
	public String mCloudDate;
	public int mTrackNumber;
	/**
	 * Starts at 404 and changes only when dataInfo carries a "statusid" key, so a song parsed
	 * without one still counts as approved.
	 */
	public int mStatusid = 404;
	public String mPriceCode;
	public String mPicHuge;
	public String mPicPremium;

	/**
	 * True exactly when mStatusid still equals 404, whether that came from the default or from the
	 * parsed data.
	 */
	public boolean isApproved() {
		return mStatusid == 404;
	}

	/**
	 * Only strictly positive ids pass; 0 and negative values return false.
	 */
	public static boolean isValidId(long id) {
		return id > 0;
	}

	/**
	 * Shareable types are NORMAL, FREE, STREAMING and CACHE; PURCHASE, ALAKA, the default -1 and
	 * any other value return false.
	 */
	public boolean isShare() {
		switch (mExclusivity) {
		case NORMAL:
		case FREE:
		case STREAMING:
		case CACHE:
			return true;
		default:
			return false;
		}
	}

	/** 是否缓存 */
	public boolean isCache() {
		// Matches only the combined value NORMAL + FREE = 11; a song with plain FREE (10) or
		// NORMAL (1) is not a cache.
		return mExclusivity == CACHE;
	}

	/** pay down */
	public boolean isPayDownload() {
		// Only ALAKA (1111) counts here; PURCHASE (100) returns false.
		return ALAKA == mExclusivity;
	}

	/** 是否下载 */
	public boolean isDownload(String mAudioFormat) {
		// Only FREE songs can be downloaded, and only in a format other than "FLAC-1000K-FTD". For
		// example, FREE with "MP3-128K-FTD" gives true, while CACHE with the same format gives
		// false.
		switch (mExclusivity) {
		case FREE:
			return !"FLAC-1000K-FTD".equals(mAudioFormat);
		default:
			return false;
		}
	}

	/** 是否OK流媒体 */
	public boolean isStreaming(String mAudioFormat) {
		// NORMAL and CACHE stream only "MP3-128K-FTD". FREE and STREAMING stream any format except
		// "FLAC-1000K-FTD", including a null format, because the equals call is made on the
		// constant.
		switch (mExclusivity) {
		case NORMAL:
		case CACHE:
			return "MP3-128K-FTD".equals(mAudioFormat);
		case FREE:
		case STREAMING:
			return !"FLAC-1000K-FTD".equals(mAudioFormat);
		default:
			return false;
		}
	}

	public boolean isValid() {
		return !TextUtil.isEmpty(mId);
	}

	/**
	 * 解析在线歌曲的json数据
	 */
	@Override
	protected void parse(JSONObject json) {
		// 本次请求的状态处理,若有异常则放弃解析
		if (json.has("responseHeader")) {
			// When the base-class header check returns true, parsing stops here and no song fields
			// are touched.
			if (parserResponseHeader(json))
				return;
		}
		try {
			// A wrapping "playlistItem" object is replaced by its contents, so the code below
			// reads the same keys either way.
			json = json.has("playlistItem") ? json.getJSONObject("playlistItem") : json;

			if (json.has("response")) {
				JSONObject response = json.getJSONObject("response");
				if (response.has("docs")) {
					// "docs" can be a single object or an array. For an array only the first
					// element is used, and an empty array leaves json unchanged.
					Object docs = response.get("docs");
					if (docs instanceof JSONObject) {
						json = (JSONObject) docs;
					} else if (docs instanceof JSONArray) {
						JSONArray array = (JSONArray) docs;
						if (array.length() > 0) {
							json = array.getJSONObject(0);
						}
					}
				}
			}

			// Artist names and ids are joined with commas in array order; entries that are not
			// objects are skipped. For example, two artists named A (id 1) and B (id 2) give
			// mArtist "A,B" and mArtistId "1,2".
			if (json.has("artists")) {
				JSONArray artistsArray = json.getJSONArray("artists");
				StringBuilder sbName = new StringBuilder();
				StringBuilder sbID = new StringBuilder();
				final int MAX_LENGTH = artistsArray.length();

				for (int i = 0; i < MAX_LENGTH; i++) {
					JSONObject artist = artistsArray.optJSONObject(i);
					if (artist != null) {
						sbName.append(artist.optString("name")).append(",");
						sbID.append(artist.optString("artistID")).append(",");
					}
				}
				// Strips the trailing comma left by the loop. If no object entries were found, the
				// builders are empty and both fields keep their earlier values.
				if (sbName.length() > 0)
					mArtist = sbName.deleteCharAt(sbName.length() - 1).toString();
				if (sbID.length() > 0)
					mArtistId = sbID.deleteCharAt(sbID.length() - 1).toString();
			}

			JSONObject dataInfo = null;
			// Both key spellings are accepted, and "dataInfo" wins when both are present.
			if (json.has("dataInfo")) {
				dataInfo = json.getJSONObject("dataInfo");
			} else if (json.has("datainfo")) {
				dataInfo = json.getJSONObject("datainfo");
			}

			// 标记:datainfo json
			if (dataInfo != null) {
				mArea = dataInfo.optString("label");
				mDescription = dataInfo.optString("description");
				mFileDuration = dataInfo.optString("duration");
				mTitle = dataInfo.optString("name");
				mExclusivity = dataInfo.optInt("exclusivity");
				mGenre = dataInfo.optString("genre");
				mVersion = dataInfo.optString("version");
				mSide = dataInfo.optInt("side");
				mTrackNumber = dataInfo.optInt("tracknumber");
				// Checked with has so that a missing key keeps the default 404 instead of optInt's
				// 0.
				if (dataInfo.has("statusid"))
					mStatusid = dataInfo.optInt("statusid");
				mPriceCode = dataInfo.optString("priceCode");

				// bitrates
				JSONArray bitratesJson = dataInfo.optJSONArray("bitrates");
				// bitrates is replaced by a new list only when the array exists; otherwise any
				// earlier list stays.
				if (bitratesJson != null) {
					bitrates = new ArrayList<String>();
					final int MAX_COUNT = bitratesJson.length();
					for (int i = 0; i < MAX_COUNT; i++) {
						bitrates.add(bitratesJson.optString(i));
					}
				}
			}

			// 标记:album json
			if (json.has("album")) {
				// mAlbumNo mirrors the album id, and mUpdateDate mirrors the release date.
				JSONObject albumJson = json.getJSONObject("album");
				mAlbumId = albumJson.optString("albumID");
				mAlbumNo = mAlbumId;
				mAlbumTitle = albumJson.optString("name");
				mLanguage = albumJson.optString("languagetype");
				mPublishTime = albumJson.optString("releasedate");
				mUpdateDate = mPublishTime;

				// Each cover size is looked up through the base-class getImagePath using its size
				// key; empty results are filled later from the album id.
				mPicSmall = getImagePath(albumJson, "JPG-240X240-ALBUM");
				mPicBig = getImagePath(albumJson, "JPG-320X320-ALBUM");
				mPicHuge = getImagePath(albumJson, "JPG-600X600-ALBUM");
				mPicPremium = getImagePath(albumJson, "JPG-1000X1000-ALBUM");
			}
			// optInt gives 0 when "itemID" is missing, so mId becomes "0" rather than staying
			// null.
			mId = String.valueOf(json.optInt("itemID"));
			
			// Entries whose object_type is "music" use object_id as the song id and also record
			// "dateline" as mCloudDate.
			if("music".equals(json.optString("object_type"))){
				mId = json.optString("object_id");
				mCloudDate = json.optString("dateline");
			}
			
			mResouceType = "0";

			// A non-empty "AlbumID" array overrides the album id taken from the album object; only
			// its first element is used.
			JSONArray alumIDArray = json.optJSONArray("AlbumID");
			if (alumIDArray != null && alumIDArray.length() > 0) {
				mAlbumId = alumIDArray.getString(0);
			}
			
			JSONArray arListIdArray = json.optJSONArray("ArtistID");
			if (arListIdArray != null && arListIdArray.length() > 0) {
				mArtistId = arListIdArray.getString(0);
			}
			
			// Built only after mId is final, so the lyrics link uses the id chosen by the itemID
			// and object_id steps.
			mLrcLink = new StringBuilder(AddressConfig.getInstance().QUERY_LYRICS).append(mId).toString();
            
            // 专辑图片缺失时按专辑ID生成地址
            if(!TextUtil.isEmpty(mAlbumId)){
                // These steps run after the AlbumID override, so generated URLs use the final
                // album id. They fill only the sizes that getImagePath left empty.
                if(TextUtil.isEmpty(mPicSmall)){
                    mPicSmall = ImageUtil.createUrl(mAlbumId, "album", "-JPG-240X240-");
                }
                if(TextUtil.isEmpty(mPicBig)){
                    mPicBig = ImageUtil.createUrl(mAlbumId, "album", "-JPG-320X320-");
                }
                if(TextUtil.isEmpty(mPicHuge)){
                    mPicHuge = ImageUtil.createUrl(mAlbumId, "album", "-JPG-600X600-");
                }
                if(TextUtil.isEmpty(mPicPremium)){
                    mPicPremium = ImageUtil.createUrl(mAlbumId, "album", "-JPG-1000X1000-");
                }
            }

		} catch (JSONException e) {
			// Fields assigned before the failing read keep their values; the exception is printed
			// and not rethrown.
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// Produces one bracketed line ending in CRLF. It starts with the error code and
		// description inherited from the base class.
		StringBuilder sb = new StringBuilder();

		// eleemt
		sb.append("Music ");
		sb.append("[");
		sb.append("mErrorCode=");
		sb.append(mErrorCode);
		sb.append(", ");
		sb.append("mErrorDescription=");
		sb.append(mErrorDescription);
		sb.append(", ");
		sb.append("mSongId=");
		sb.append(this.mId);
		sb.append(", ");
		sb.append("mLrcLink=");
		sb.append(mLrcLink);
		sb.append(", ");
		sb.append("mPicBig=");
		sb.append(mPicBig);
		sb.append(", ");
		sb.append("mPicSmall=");
		sb.append(mPicSmall);
		sb.append(", ");
		sb.append("mUid=");
		sb.append(mUid);
		sb.append(", ");

		sb.append("mTitle=");
		sb.append(this.mTitle);
		sb.append(", ");
		sb.append("mArtist=");
		sb.append(this.mArtist);
		sb.append(", ");
		sb.append("mArtistId=");
		sb.append(this.mArtistId);

		sb.append(", ");
		sb.append("mAlbumId=");
		sb.append(mAlbumId);

		sb.append(", ");
		sb.append("mAlbumNo=");
		sb.append(mAlbumNo);

		sb.append(", ");
		sb.append("mAlbumTitle=");
		sb.append(mAlbumTitle);

		sb.append(", ");
		sb.append("mLanguage=");
		sb.append(mLanguage);

		sb.append(", ");
		sb.append("mCountry=");
		sb.append(mCountry);

		sb.append(", ");
		sb.append("mCompose=");
		sb.append(mCompose);

		sb.append(", ");
		sb.append("mPublishTime=");
		sb.append(mPublishTime);
		
		sb.append(", ");
		sb.append("mFileDuration=");
		sb.append(mFileDuration);
		
		sb.append(", ");
		sb.append("mCopyType=");
		sb.append(mCopyType);
		
		sb.append(", ");
		sb.append("mSongWriting=");
		sb.append(mLyricist);
		
		sb.append(", ");
		sb.append("mArea=");
		sb.append(mArea);
		
		sb.append(", ");
		sb.append("mVersion=");
		sb.append(mVersion);
		
		sb.append(", ");
		sb.append("mDescription=");
		sb.append(mDescription);
		
		sb.append(", ");
		sb.append("mAutoId=");
		sb.append(mAutoId);
		
		sb.append(", ");
		sb.append("mUpdateDate=");
		sb.append(mUpdateDate);
		
		sb.append(", ");
		sb.append("mIsNew=");
		sb.append(this.mIsNew);
		sb.append(", ");
		sb.append("mRank=");
		sb.append(this.mRank);

		sb.append(", ");
		sb.append("mResouceType=");
		sb.append(mResouceType);

		sb.append(", ");
		sb.append("mRelateStatus=");
		sb.append(mRelateStatus);

		sb.append(", ");
		sb.append("bitrates=");
		sb.append(bitrates);

		sb.append(", ");
		sb.append("mMusicFile=");
		sb.append(mMusicFile);

		sb.append(", ");
		sb.append("mSide=");
		sb.append(mSide);
		
		sb.append(", ");
		sb.append("mGenre=");
		sb.append(mGenre);
		
		sb.append(", ");
		sb.append("mExclusivity=");
		sb.append(mExclusivity);
		
		sb.append(", ");
		sb.append("bitrate=");
		sb.append(bitrate);
		
		sb.append(", ");
		sb.append("mTrackNumber=");
		sb.append(mTrackNumber);
		
		sb.append(", ");
		sb.append("mStatusid=");
		sb.append(mStatusid);
		
		sb.append(", ");
		sb.append("mPriceCode=");
		sb.append(mPriceCode);
		
		sb.append("]");
		sb.append("\r\n");

		return sb.toString();
	}

	/**
	 * The estimate adds the character count of each listed string (null counts as 0), the nested
	 * music file's own estimate, and 4 for each listed int. For example, with mId "123", mTitle
	 * "Hi" and everything else null, the result is 3 + 2 + 12 = 17.
	 */
	public long calculateMemSize() {
		long memSize = 0L;
		memSize += mId == null ? 0 : mId.length();
		memSize += mLrcLink == null ? 0 : mLrcLink.length();
		memSize += mPicBig == null ? 0 : mPicBig.length();
		memSize += mPicSmall == null ? 0 : mPicSmall.length();
		memSize += mUid == null ? 0 : mUid.length();
		memSize += mTitle == null ? 0 : mTitle.length();
		memSize += mArtist == null ? 0 : mArtist.length();
		memSize += mArtistId == null ? 0 : mArtistId.length();
		memSize += mAlbumId == null ? 0 : mAlbumId.length();
		memSize += mAlbumNo == null ? 0 : mAlbumNo.length();
		memSize += mAlbumTitle == null ? 0 : mAlbumTitle.length();
		memSize += mLanguage == null ? 0 : mLanguage.length();
		memSize += mCountry == null ? 0 : mCountry.length();
		memSize += mCompose == null ? 0 : mCompose.length();
		memSize += mPublishTime == null ? 0 : mPublishTime.length();
		memSize += mFileDuration == null ? 0 : mFileDuration.length();
		memSize += mCopyType == null ? 0 : mCopyType.length();
		memSize += mLyricist == null ? 0 : mLyricist.length();
		memSize += mArea == null ? 0 : mArea.length();
		memSize += mVersion == null ? 0 : mVersion.length();
		memSize += mDescription == null ? 0 : mDescription.length();
		memSize += mAutoId == null ? 0 : mAutoId.length();
		memSize += mUpdateDate == null ? 0 : mUpdateDate.length();
		memSize += mIsNew == null ? 0 : mIsNew.length();
		memSize += mRank == null ? 0 : mRank.length();
		memSize += mResouceType == null ? 0 : mResouceType.length();
		memSize += mRelateStatus == null ? 0 : mRelateStatus.length();
		// Delegates to MusicFile's own estimate when one is attached.
		memSize += mMusicFile != null ? mMusicFile.calculateMemSize() : 0;
		memSize += mGenre == null ? 0 : mGenre.length();
		memSize += mPriceCode == null ? 0 : mPriceCode.length();

		// Each int is counted as a fixed 4, whatever its value.
		memSize += 4;// mTrackNumber
		memSize += 4;// mSide
		memSize += 4;// mStatusid
		memSize += mCloudDate != null ? mCloudDate.length() : 0;

		return memSize;

	}
    
}
