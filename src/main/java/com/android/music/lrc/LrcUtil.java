/*
 * Parses LRC lyric files and finds lines by time. getLinesFromFile splits each line into its
 * bracketed time tags with getTimeList, converts each tag to whole seconds with strToSecs, and
 * emits one entry per tag. getCurIndex then finds the entry for a playback position given in those
 * same seconds. The other methods build the lyric file path from artist and song, and check that
 * the file exists and that its title fits the song.
 */
package com.android.music.lrc;

import com.android.music.utils.FilePathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class LrcUtil {
	/**
	 * Expects a tag that keeps its leading '[', such as "[02:53.49", which gives 120 + 53 = 173;
	 * the fraction after '.' is dropped. Any parse error is printed and the seconds gathered so
	 * far are returned, so a tag like "[ti" gives 0.
	 */
	public static long strToSecs(String s) {
		long res = 0;
		try {
			int p1 = s.indexOf(':');
			if (p1 >= 2) {
				String min = s.substring(p1 - 2, p1);
				res += Integer.parseInt(min) * 60;
			}
			String sec = s.substring(p1 + 1, p1 + 3);
			res += Integer.parseInt(sec);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * <pre>
	 * @param s [00:55.25][02:53.49]歌词内容abc
	 * @return List &lt;[00:55.25],[02:53.49]&gt;
	 * </pre>
	 */
	public static List<String> getTimeList(String s) {
		List<String> res = new ArrayList<String>();
		int start = 0;
		// Ends once no '[' or no ']' remains at or after start. Entries keep the leading '[' and
		// drop the ']'.
		for (int i = 0; i >= 0;) {
			i = s.indexOf('[', start);
			int j = s.indexOf(']', start);
			if (j < 0) {
				break;
			}
			start = j + 1;
			// A ']' that comes before the next '[' is skipped: in "a]b[c]" the first pass adds
			// nothing and the second adds "[c".
			if ((i >= 0) && (j > i)) {
				res.add(s.substring(i, j));
			}
		}
		return res;
	}
	
	/**
	 * 得到歌词文件中的歌词各行list
	 */
	public static List<LrcLine> getLinesFromFile(String filePath) {
		List<LrcLine> list = new ArrayList<LrcLine>();
		try {
			File file = new File(filePath);
			if(file.isFile() && file.exists()) {
				
				// Reads with the platform default charset.
				InputStreamReader read = new InputStreamReader(new FileInputStream(file));
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					if(lineTxt != null && lineTxt.length() > 0) {
						List<String> timeList = getTimeList(lineTxt);
						
						// The text after the last ']' is the lyric; lines with none, such as
						// "[ti:Title]", are dropped. Entries keep file order and are not sorted by
						// time.
						String s = lineTxt.substring(lineTxt.lastIndexOf(']') + 1);
						if(s == null || s.length() == 0) {
							continue;
						}
						// A line with two tags yields two entries that share the same text.
						for(int i = 0;i<timeList.size();i++) {
							LrcLine ll = new LrcLine();
							ll.setPos(strToSecs(timeList.get(i)));
							ll.setLrcStr(s);
							list.add(ll);
						}
					}
				}
				read.close();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 得到歌词的存储路径
	 */
	public static String getLrcFilePath(String artistName, String songName) {
		// Artist "A" and song "B" give <lyric dir>/A_B.lrc.
		return FilePathUtils.getLrcPath() + "/" + artistName + "_" + songName + ".lrc";
	}
	
	/**
	 * 判断歌词文件是否存在
	 */
	public static boolean isExistLrcFile(String artistName, String songName) {
		boolean res = false;
		File file = new File(getLrcFilePath(artistName, songName));
		if(file.isFile() && file.exists()) {
			res = true;
		}
		return res;
	}
	
	public static int getCurIndex(long pos, List<LrcLine> lines) {
		int res = -1;
		
		if(lines == null) {
			return res;
		}
		
		try {
			int size = lines.size();
			
			// An empty list also gives 0, not -1.
			if(size < 2) {
				res = 0;
			} else {
				for(int i = 1;i<size;i++) {
					LrcLine ll = lines.get(i);
					LrcLine ll2 = lines.get(i-1);
					// Later matches overwrite earlier ones: with positions 0, 10, 20 and pos 10,
					// both the first and the second pair match, and the result is 1.
					if(ll.getPos() >= pos && ll2.getPos() <= pos) {
						res = i - 1;
					}
				}
				LrcLine l = lines.get(lines.size()-1);
				// Past the last entry, for example pos 25, the last index is returned; a pos
				// before the first entry matches nothing and leaves -1.
				if(l.getPos() <= pos) {
					res = lines.size()-1;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return res;
	}
	
	public static boolean isValidLrc(String songName, String filePath) {
		// Starts true, so a missing file, a first line without "[ti:", an empty title or song
		// name, or a read error all count as valid.
		boolean res = true;
		try {
			File file = new File(filePath);

			if(file.isFile() && file.exists()) {
				
				InputStreamReader read = new InputStreamReader(new FileInputStream(file));
				BufferedReader bufferedReader = new BufferedReader(read);
				try {
				String lineTxt = bufferedReader.readLine();
				if (lineTxt != null) {
					int p1 = lineTxt.indexOf("[ti:");
					int p2 = lineTxt.indexOf("]");
					if (p1 >= 0 && p2 > p1) {
						String s2 = lineTxt.substring(p1, p2);
						if(s2 != null && s2.length() > 0) {
							p1 = s2.indexOf(":");
							if (p2 > 0) {
								s2 = s2.substring(p1 + 1);
								// Only the first characters are compared, ignoring case: the title
								// "Hello" fits the song "hey" but not "World".
								if(s2 != null && s2.length() > 0
										&& songName.length() > 0
										&& s2.substring(0,1).compareToIgnoreCase(songName.substring(0,1)) != 0) {
									res = false;
								}
							}
						}
					}
				}
				} finally {
					read.close();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return res;
	}
}
