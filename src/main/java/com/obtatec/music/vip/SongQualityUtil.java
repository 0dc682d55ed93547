/*
 * Maps between three quality tiers (0 standard, 1 high, 2 super) and the bitrate strings a track
 * offers, and answers whether a charge type allows playing or downloading a tier. The three
 * bitrate arrays define the tiers, and the lists wrap them for lookups. Picking a bitrate for a
 * tier falls back one tier at a time and ends at the 128K string. Charge types become table rows
 * through getRowBaseOnChargeType and tiers become columns, which are then read from the play and
 * download tables. Further helpers turn bitrate strings into size figures, byte counts into
 * megabyte text, and bitrate lists into comma-separated strings and back.
 */
package com.obtatec.music.vip;

import com.android.music.MusicUtils;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LogUtil;
import com.android.music.utils.StringUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class SongQualityUtil {
	private static final String TAG = "SongQualityUtil";

	// STANDARD
	private static String[] STD_BITRATE_STRING_ARRAY = {
		"MP3-128K-FTD"
	};

	// HIGH_QUALITY
	private static String[] HQ_BITRATE_STRING_ARRAY = {
		"MP3-320K-FTD",
		"MP3-256K-FTD",
		"MP3-192K-FTD"
	};

	// SUPER_QUALITY
	private static String[] SQ_BITRATE_STRING_ARRAY = {
		"FLAC-1000K-FTD"
	};
	/**
	 * Arrays.asList gives fixed-size views backed by the arrays above, so the lists and arrays
	 * always hold the same entries.
	 */
	private static List<String> STD_BITRATE_LIST = Arrays.asList(STD_BITRATE_STRING_ARRAY);
	private static List<String> HQ_BITRATE_LIST = Arrays.asList(HQ_BITRATE_STRING_ARRAY);
	private static List<String> SQ_BITRATE_LIST = Arrays.asList(SQ_BITRATE_STRING_ARRAY);

	// 行: 收费类型对应的行号, 列: 音质档位 (0 标准, 1 高品, 2 超品)
	private static final boolean[][] VIP_PLAY_TABLE = {
		{false,  false,   true},
		{false,  false,   true},
		{false,    true,  true},
		{true,     true,  true},
		{true,     true,  true},
		{false,    true,  true}
	}; 
	/**
	 * Same layout as the play table: the row comes from getRowBaseOnChargeType and the column is
	 * the tier. For example, charge type 10 maps to row 0, so only tier 2 is true, and charge type
	 * 1000 maps to row 1, which allows no download at all.
	 */
	private static final boolean[][] VIP_DOWNLOAD_TABLE = {
		{false,  false,   true},
		{false,  false,  false},
		{true,    true,   true},
		{true,    true,   true},
		{true,    true,   true},
		{true,    true,   true}
	}; 
	
	// 判断播放音质是否无效数据
	private static boolean isInvalidQualityType(int qualityType) {
		// Only tiers 0, 1 and 2 are valid. A negative value, which the downward recursion below
		// can reach, is treated as invalid.
		return (qualityType != 2
			   && qualityType != 1
			   && qualityType != 0);
	}

	// 根据品质匹配歌曲品质，匹配不到保底128k
	public static String transformQualityTypeToBitrate(TrackInfoItem trackInfo, int qualityType) {
		LogUtil.d(TAG, "transformQualityTypeToBitrate qualityType " + qualityType);
		// Default answer for invalid input, a null track or an empty bitrate list.
		String secondBestBitrate = "MP3-128K-FTD";
		if (isInvalidQualityType(qualityType)) {
			LogUtil.e(TAG, "transformQualityTypeToBitrate invalid quality type ");
			return secondBestBitrate;
		}

		if (trackInfo == null) {
			LogUtil.e(TAG, "transformQualityTypeToBitrate null TrackInfoItem ");
			return secondBestBitrate;
		}

		// 对应音质档位所有的bitrate
		String[] qualityBitrateArray = getAllBitRatesBaseOnQualityType(qualityType);
		// 在线bitrate列表
		List<String> trackInfoBitrateArray = trackInfo.getBitRates();
		if (qualityBitrateArray == null || MusicUtils.isListEmpty(trackInfoBitrateArray)) {
			if (qualityBitrateArray == null) {
				LogUtil.e(TAG, "transformQualityTypeToBitrate empty qualityType " + qualityType);
			} else {
				LogUtil.e(TAG, "transformQualityTypeToBitrate empty TrackInfoItem " + trackInfo.getSongId());
			}
			return secondBestBitrate;
		}

		// Reset to null so the loop's outcome can tell a match from a miss.
		secondBestBitrate = null;
		// Array order sets the preference, so tier 1 tries 320K, then 256K, then 192K.
		for (String bitrate : qualityBitrateArray) {
			if (trackInfoBitrateArray.contains(bitrate)) {
				secondBestBitrate = bitrate;
				break;
			}
		}
		if (secondBestBitrate == null) {
			// 当前档位无匹配，降一档继续查找
			secondBestBitrate = transformQualityTypeToBitrate(trackInfo, qualityType - 1);
			LogUtil.d(TAG, "transformQualityTypeToBitrate secondBestBitrate " + secondBestBitrate);
			if (secondBestBitrate == null) {
				secondBestBitrate = "MP3-128K-FTD";
			}
		} else {
			LogUtil.d(TAG, "transformQualityTypeToBitrate secondBestBitrate " + secondBestBitrate);
		}
		return secondBestBitrate;
	}

	// 根据品质返回品质类型
	public static int transformBitrateToQualityType(String bitrate) {
		if(STD_BITRATE_LIST.contains(bitrate)){
			return  0;
		}else if(HQ_BITRATE_LIST.contains(bitrate)){
			return  1;
		}else if(SQ_BITRATE_LIST.contains(bitrate)){
			return 2;
		}else {
			return 0;
		}
	}

	// 从音质档位取所有的码率
	private static String[] getAllBitRatesBaseOnQualityType(int qualityType) {
		if (qualityType == 0) {
			return STD_BITRATE_STRING_ARRAY;
		} else if (qualityType == 1) {
			return HQ_BITRATE_STRING_ARRAY;
		} else if (qualityType == 2) {
			return SQ_BITRATE_STRING_ARRAY;
		}

		// Reached only for tiers outside 0 to 2.
		return null;
	}

	// 根据trackinfo取最大音质
	public static int getMaxQuality(TrackInfoItem trackInfo) {
		// Stays 0 when the list is empty or holds none of the known bitrates.
		int maxQuality = 0;
		List<String> trackInfoBitrateArray = trackInfo.getBitRates();
		if (MusicUtils.isListEmpty(trackInfoBitrateArray)) {
			LogUtil.e(TAG, "trackInfoBitrateArray is  null!!");
		} else {
			// The tiers are checked from highest to lowest, so a track with both FLAC and 320K
			// reports tier 2.
			boolean hasHighQuality = (trackInfoBitrateArray.contains("MP3-320K-FTD")
									 || trackInfoBitrateArray.contains("MP3-256K-FTD")
									 || trackInfoBitrateArray.contains("MP3-192K-FTD"));
			if (trackInfoBitrateArray.contains("FLAC-1000K-FTD")) {
				maxQuality = 2;
			} else if (hasHighQuality) {
				maxQuality = 1;
			} else if (trackInfoBitrateArray.contains("MP3-128K-FTD")) {
				maxQuality = 0;
			} else {
				LogUtil.e(TAG, "getMaxQuality function is errors, there is no quality ");
			}
		}

		return maxQuality;
	}
	
	/**
	 * Each figure is the kilobit number in the string divided by eight, times 1024. For example,
	 * 320K gives 40 * 1024 = 40960. Null or unlisted strings give 0.
	 */
	public static int getBytesSizeFromBitrateString(String bitrate) {
		int bytesSize = 0;
		if (bitrate != null) {
			switch (bitrate) {
				//Standard
				case "MP3-128K-FTD":
					bytesSize = 16 * 1024;
					break;
				//High Quality
				case "MP3-192K-FTD":
					bytesSize = 24 * 1024;
					break;
				case "MP3-256K-FTD":
					bytesSize = 32 * 1024;
					break;
				case "MP3-320K-FTD":
					bytesSize = 40 * 1024;
					break;
				//Super Quality
				case "FLAC-1000K-FTD":
					bytesSize = 125 * 1024;
					break;
			}
		}

		return bytesSize;
	}

	// 音乐包用户是否能播放
	public static boolean isVipPlay(int chargeType, int qualityType) {
		boolean isVip = false; 
		try {
			// An unknown charge type gives row -1, and a tier outside 0 to 2 overruns the column.
			// Both raise an array index exception, which the catch turns into false.
			isVip = VIP_PLAY_TABLE[getRowBaseOnChargeType(chargeType)][qualityType];
		} catch (IndexOutOfBoundsException e) {
			LogUtil.e(TAG, "isVipPlay invalid index");
		}
		return isVip;
	}
	
	//音乐包用户是否能下载
	public static boolean isVipDownlaod(int chargeType, int qualityType) {
		int rowBaseOnChargeType = getRowBaseOnChargeType(chargeType);
		int columnBaseOnQualityType = getColumnBaseOnQualityType(qualityType);
		// Checks bounds before indexing, so unknown charge types (-1) or tiers (-1) give false
		// without any exception.
		if(rowBaseOnChargeType >= 0 && rowBaseOnChargeType < VIP_DOWNLOAD_TABLE.length
				&& columnBaseOnQualityType >= 0 && columnBaseOnQualityType < VIP_DOWNLOAD_TABLE[0].length) {
			return VIP_DOWNLOAD_TABLE[rowBaseOnChargeType][columnBaseOnQualityType];
		}
		return false;
	}
	
	/**
	 * Maps each known charge type to its row in the play and download tables. Any other charge
	 * type returns -1.
	 */
	private static int getRowBaseOnChargeType(int chargeType) {
		int index = -1;
		switch (chargeType) {
		case 1:
			index = 2;
			break;
		case 10:
			index = 0;
			break;
		case 11:
			index = 5;
			break;
		case 100:
			index = 3;
			break;
		case 1000:
			index = 1;
			break;
		case 1111:
			index = 4;
			break;
		}
		return index;
	}
	/**
	 * Uses the same mapping as getRowBaseOnChargeType, but unknown charge types give 6 instead of
	 * -1.
	 */
	public static int getSongType(int chargeType) {
		int songType = 6;
		switch (chargeType) {
		case 1:
			songType = 2;
			break;
		case 10:
			songType = 0;
			break;
		case 11:
			songType = 5;
			break;
		case 100:
			songType = 3;
			break;
		case 1000:
			songType = 1;
			break;
		case 1111:
			songType = 4;
			break;
		}
		return songType;
	}
	private static int getColumnBaseOnQualityType(int qualityType) {
		int index =-1 ;
		switch (qualityType) {
			case 0:
				index = 0 ;
				break;
			case 1:
				index = 1 ;
				break;
			case 2:
				index = 2 ;
				break;
			default:
				break;
		}
		return index;
	}

	public static String getByteToMB(long fileSize){
		String fileSizeMB = "";
		try {
			// 1024 * 1024 is 1048576, which is well inside int range.
			BigDecimal bigDecimalSize = new BigDecimal(Double.toString(fileSize));
			BigDecimal bigDecimalUnit = new BigDecimal(Double.toString(1024 * 1024));

			// Rounds half-up to one decimal. For example, 1572864 bytes gives "1.5" and 5242880
			// gives "5.0". On any exception the method returns the empty string.
			fileSizeMB = String.valueOf(bigDecimalSize.divide(bigDecimalUnit, 1, BigDecimal.ROUND_HALF_UP).doubleValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSizeMB;
	}

	// 从bitrate集合中取最高音质档位
	public static int getHighestQualityTypeByBitrates(List<String> bitrates){
		// A null list, or one with only standard or unknown entries, gives 0.
		int highestQualityType = 0;
		if(bitrates != null){
			// 超品判断
			for (String bitrate : SQ_BITRATE_STRING_ARRAY) {
				if(bitrates.contains(bitrate)){
					return  2;
				}
			}
			// 高品判断
			for (String bitrate : HQ_BITRATE_STRING_ARRAY) {
				if(bitrates.contains(bitrate)){
					return  1;
				}
			}
		}
		return highestQualityType;
	}


	public static boolean isAllQualityVipPlay(int chargeType){
		return chargeType == 100;
	}

	/**
	 * The track must be non-null, because its charge type is read directly.
	 */
	public static boolean isAllQualityVipDownload(TrackInfoItem song){
		return song.getChargeType() == 100 ||
				song.getChargeType() == 1 ||
				song.getChargeType() == 11;
	}

    /**
     * Unmatched strings, including standard 128K, give tier 0.
     */
    public static int getQualityTypeBaseBitrateString(final String bitrateString) {
        int qualityType = 0;

        // high quality bitrate
        for (int i = 0; i < HQ_BITRATE_STRING_ARRAY.length; i++) {
            if (StringUtil.isEqual(bitrateString, HQ_BITRATE_STRING_ARRAY[i])) {
                qualityType = 1;
                return qualityType;
            }
        }

        // super quality bitrate
        for (int i = 0; i < SQ_BITRATE_STRING_ARRAY.length; i++) {
            if (StringUtil.isEqual(bitrateString, SQ_BITRATE_STRING_ARRAY[i])) {
                qualityType = 2;
                return qualityType;
            }
        }

        return qualityType;
    }
	
	public static List<String> transeBitrateStringToList(String bitrateArrayString) {
	    
	    List<String> bitrateTipList = null;
	    
	    // Null or empty input returns null rather than an empty list.
	    if(bitrateArrayString == null || "".equals(bitrateArrayString)) {
	        return bitrateTipList;
	    }
	    
	    String[] bitrateTips = bitrateArrayString.split(",");
	    // Splitting "A,B" gives a fixed-size two-element list, so adding to it or removing from it
	    // throws.
	    bitrateTipList = Arrays.asList(bitrateTips);
	    return bitrateTipList;
	}
	
	public static String transeBitrateListToString(List<String> bitrateList) {
	    
        StringBuilder bitrateArrayBuilder = new StringBuilder("");
        // Null or empty input gives "". Otherwise entries are joined with commas, so this is the
        // reverse of transeBitrateStringToList.
        if (bitrateList != null && bitrateList.size() > 0) {
	        bitrateArrayBuilder.append(bitrateList.get(0));
	        for(int i = 1; i < bitrateList.size(); ++i) {
	            bitrateArrayBuilder.append(",").append(bitrateList.get(i));
	        }
        }
	    
	    return bitrateArrayBuilder.toString();
	    
	}

}
