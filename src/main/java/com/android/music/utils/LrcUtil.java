/*
 * Turns LRC lyric files into lists of LrcLine entries and looks up the entry for a playback
 * position. parseSongLrc drives the parse: getLinesFromFile tries timed parsing through
 * getTimeList and strToSecs, falls back to raw lines, and then the list is sorted by position. A
 * "gnmusic_increment=" line stored in the same file carries a float offset, which getIncrement
 * reads and setIncrement rewrites. Files over 1,000,000 bytes are skipped.
 */
package com.android.music.utils;

import android.util.Log;

import com.android.music.lyric.SongLyric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

public class LrcUtil
{
	/**
	 * Used as a StringTokenizer delimiter set, so '\r' and '\n' each split lines and blank lines
	 * are dropped.
	 */
	public static final String CONFIG_SEPARATOR = "\r\n";
	private static final String TAG = "LrcUtil";
	public static final String PREFIX = "gnmusic_increment=";

	/**
	 * Expects a tag without its closing bracket, as getTimeList yields it. "[03:04.21" gives 3*60
	 * + 4 = 184; the fraction is dropped. With no colon, or digits that fail
	 * StringUtil.isNumberString, the result is -1.
	 */
	public static long strToSecs(String timeStr)
	{
		long res = -1;
		
		try {

			int col = timeStr.indexOf(':');
			// eg : 歌词 [03:04.21] 对应的 timeStr 为 [03:04.21
			String minStr = timeStr.substring(1, col);
			String secStr = timeStr.substring(col + 1, col + 3);
			
			if (StringUtil.isNumberString(minStr) && StringUtil.isNumberString(secStr))
			{
				res = 0;
				// 分钟
				res += Integer.parseInt(minStr) * 60;
				// 秒
				res += Integer.parseInt(secStr);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Each pair yields the text from '[' up to but not including ']'; "[00:10.00][01:20.00]hi"
	 * gives "[00:10.00" and "[01:20.00". When '[' is missing, s1 resets to 0 but i < 0 ends the
	 * loop.
	 */
	public static List<String> getTimeList(String s)
	{
		List<String> res = new ArrayList<String>();
		
		int i = 0, j = 0;
		int s1 = 0;
		while (i >= 0 && j >= 0)
		{
			i = s.indexOf('[', s1);
			j = s.indexOf(']', s1);
			if(i >= 0 && j > i)
			{
				res.add(s.substring(i, j));
				s1 = j + 1;
			}
			else
			{
				// A ']' before the '[' is skipped by searching again after that '['.
				s1 = i + 1;
			}
		}
		
		return res;
	}

	public static void getLinesFromFileWithTime(String lrcFilePath, List<LrcLine> lineList)
	{
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try
		{
			File file = new File(lrcFilePath);
			
			// The size guard comes before the existence check, so an oversized file adds nothing.
			if(file.length() > 1000000)
			{
				LogUtil.e(TAG, "getLinesFromFileWithTime file.length=" + file.length());
				return;
			}
			
			if(file.isFile() && file.exists())
			{
				fis = new FileInputStream(file);
				isr = new InputStreamReader(fis, "UTF-8");
				br = new BufferedReader(isr);

			}
			else
				return;
			
			String str = "";
			while((str=br.readLine())!=null)
			{
				if(str.length()>0) 
				{
					List<String> timeList = getTimeList(str);
					// The text after the last ']' is shared by every tag on the line.
					String lrcStr = str.substring(str.lastIndexOf(']') + 1);
					if (lrcStr == null || lrcStr.length() == 0) {
						lrcStr = "";
					}
					lrcStr = getLrcWithoutTrcTag(lrcStr.trim());
					for (int i = 0; i < timeList.size(); i++) {
						// Tags such as "[ti:..." give -1 and add nothing, so metadata lines are
						// dropped. Each valid tag adds its own entry: two tags give two entries at
						// 10 and 80 seconds.
						if (strToSecs(timeList.get(i)) >= 0) 
						{
							LrcLine ll = new LrcLine();
							ll.setPos(strToSecs(timeList.get(i)));
							ll.setLrcStr(lrcStr);
							lineList.add(ll);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try {
				if(br!=null)
					br.close();
				if(isr!=null)
					isr.close();
				if(fis!=null)
					fis.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when timed entries were found. The size check counts the whole list, so
	 * entries already in it stop the fallback.
	 */
	public static boolean getLinesFromFile(String lrcFilePath, List<LrcLine> lineList)
	{
		boolean res = true;
		
		if (lineList == null)
		{
			res = false;
		}
		else
		{
			getLinesFromFileWithTime(lrcFilePath, lineList);
			
			// 没有符合时间的，取文件内所有的行
			if (lineList.size() == 0)
			{
				res = false;
				getLinesFromFileWithoutTime(lrcFilePath, lineList);
			}
		}
		
		return res;
	}

	/**
	 * Adds every line, blank ones included, with position -1.
	 */
	public static void getLinesFromFileWithoutTime(String path, List<LrcLine> list) {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try{
			File file = new File(path);
			
			if(file.length() > 1000000)
			{
				LogUtil.e(TAG, "getLinesFromFileWithoutTime file.length=" + file.length());
				return;
			}
			
			if(file.isFile() && file.exists())
			{
				fis = new FileInputStream(file);
				isr = new InputStreamReader(fis, "UTF-8");
				br = new BufferedReader(isr);
	
			}
			else
				return;
			
			String str="";
			while((str=br.readLine())!=null)
			{
				LrcLine ll = new LrcLine();
				ll.setLrcStr(str);
				ll.setPos(-1);
				list.add(ll);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try {
				if(br!=null)
					br.close();
				if(isr!=null)
					isr.close();
				if(fis!=null)
					fis.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public static String getLrcFilePath(String iArtist, String iTitle)
	{
		return FilePathUtils.getLrcFilePath(iArtist, iTitle);
	}
	
	public static String getLrcFolderPath()
	{
		return FilePathUtils.getLrcFolderPath();
	}
	
	public static boolean isExistLrcFile(String iArtist, String iTitle)
	{
		boolean res = false;
		
		String path = getLrcFilePath( iArtist,  iTitle);
		File file = new File(path);
		if(file.isFile() && file.exists())
		{
			res = true;
		}
			
		return res;
	}

	public static boolean isExistLrcFile(String path)
	{
		boolean res = false;
		File file = new File(path);
		if(file.isFile() && file.exists())
		{
			res = true;
		}
			
		return res;
	}

	// 返回当前播放位置所对应的歌词索引
	public static int getCurIndex(long curPlayPos, List<LrcLine> songLrc) 
	{
		int curIndex = -1;
		if(songLrc == null)
			return curIndex;

		try
		{
			int lrcSize = songLrc.size();
			if (lrcSize < 2)
			{
				curIndex = 0;
			}
			else
			{
				for (int i = 1; i < lrcSize; i++)
				{
					LrcLine line = songLrc.get(i);
					LrcLine preLine = songLrc.get(i - 1);

					// On equal positions the later pair wins, since the loop keeps overwriting.
					if(line.getPos() >= curPlayPos && preLine.getPos() <= curPlayPos)
						curIndex = i - 1;
				}
				
				LrcLine l = songLrc.get(songLrc.size()-1);
				if(l.getPos() <= curPlayPos)
					curIndex = songLrc.size()-1;
				
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		
		return curIndex;
	}
	
	/**
	 * Takes the first ']' in the string, so "[ti:Song]" gives "Song", but a ']' before "[ti:"
	 * gives null.
	 */
	public static String getTiStr(String str)
	{
		String res = null;
		
		int i = str.indexOf("[ti:");
		int j = str.indexOf("]");
		
		if (i >= 0 && j > i)
		{
			str = str.substring(i, j);
			if (str != null && str.length() > 0)
			{
				int k = str.indexOf(":");
				if (j > 0) {
					res = str.substring(k + 1);
				}
			}
		}
		
		return res;
	}

	/**
	 * Returns 0 when the file is missing, has no prefix line or holds an unparseable number. The
	 * first matching line wins.
	 */
	public static float getIncrement(String path) {
		float increment = 0f;
		try {
			String lrc = getStringFromFile(path);
			StringTokenizer token = new StringTokenizer(lrc, CONFIG_SEPARATOR);
			if(token == null || token.countTokens() == 0)
			{
				return increment;
			}
			String line = null;
			while(token.hasMoreTokens())
			{
				line = token.nextToken();
				if(line.startsWith(PREFIX))
				{
					String tmp = line.substring(PREFIX.length(), line.length());
					Log.i(TAG, "getIncrement : " + tmp);
					increment = Float.parseFloat(tmp);
					break;
				}
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		return increment;
	}

	/**
	 * A missing or empty file is left as it is. When a prefix line is found, the collected earlier
	 * lines plus the new value are written and the method returns. Otherwise the value is
	 * appended, e.g. "gnmusic_increment=1.5".
	 */
	public static void setIncrement(String path, float increment) {
		String lrc = getStringFromFile(path);
		if(lrc.length() == 0)
		{
			return;
		}
		StringTokenizer token = new StringTokenizer(lrc, CONFIG_SEPARATOR);
		if(token == null || token.countTokens() == 0)
		{
			return;
		}
		String line = null;
		StringBuilder sb = new StringBuilder();
		while(token.hasMoreTokens())
		{
			line = token.nextToken();
			if(line.startsWith(PREFIX))
			{
				sb.append(PREFIX + increment);
				FileUtil.writeStringToFile(sb.toString(), path);
				return;
			}
			else
				sb.append(line + CONFIG_SEPARATOR);
		}
		sb.append(PREFIX + increment);
		FileUtil.writeStringToFile(sb.toString(), path);
		return;
	}
	
	public static String getStringFromFile(String path) {
    	FileInputStream fis = null;
    	String str = "";
        try {
        	File file = new File(path);
            if (!file.exists() || !file.isFile()) {
            	return str;
            }
            fis = new FileInputStream(file);
            // The buffer size comes from available(), and the file is read with one call.
            int length = fis.available();
            byte [] buf = new byte[length];
            fis.read(buf);
            str = new String (buf, "UTF-8");
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.i(TAG, e.toString());
		} finally {
            FileUtil.closeStream(fis);
        }	
        return str;
    }

	/**
	 * "a<12>b" becomes "ab"; tags with non-digits stay.
	 */
	public static String getLrcWithoutTrcTag(String content) {
		if(content == null)
			return null;
		//remove numeric trc tags like <123>
		content = content.replaceAll("<[0-9]+>", "");
		return content;
	}
	
	/**
	 * Sorting comes last, after the timed or untimed choice and the increment are recorded.
	 */
	public static void parseSongLrc(String mLyricPath, SongLyric songLrc) {
		if (songLrc != null)
		{
			boolean r = LrcUtil.getLinesFromFile(mLyricPath, songLrc.getLrcLines());
			songLrc.setHasTime(r);
			songLrc.setIncrement(getIncrement(mLyricPath));
			sortLrcLines(songLrc.getLrcLines());
		}
	}
	
	private static void sortLrcLines(List<LrcLine> lrcLines) 
	{
		if(lrcLines != null)
		{
			// Collections.sort is stable, so untimed lines, all at -1, keep their file order, and
			// so do timed lines with equal positions.
			Collections.sort(lrcLines, new Comparator<LrcLine>() {
				@Override
				public int compare(LrcLine lhs, LrcLine rhs) {
					return lhs.getPos() == rhs.getPos() ? 0 : (lhs.getPos() - rhs.getPos() < 0 ? -1 : 1);
				}
			});
		}
	}
}
