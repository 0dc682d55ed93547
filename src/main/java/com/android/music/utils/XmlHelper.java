/*
 * Reads XML resources bundled with the app into lists of plain items: third-party app entries,
 * local shelf entries, song and bill boards, and banners. Each reader walks the parser's events
 * and builds one item per matching start tag. Drawable names are resolved through getResourceId,
 * and the parser is closed in finally. On any exception the banner, board and shelf readers log
 * and return the items read so far, while getDefaultThirdApps clears the goods list instead.
 */
package com.android.music.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.android.internal.util.XmlUtils;
import com.android.music.BoardHelper;
import com.android.music.BoardItem;
import com.android.music.R;
import com.android.music.jumpmanage.OperationItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class XmlHelper {
	private static final String LOG_TAG = "XmlHelper";
	private static final String GOODS_BEG = "shelf";

	/**
	 * Only mPackageName, mAction, mTitle, mTag, mId, mUri, mIcon, mPressedIcon and mComName are
	 * filled by getGoodsInfo; the other fields keep their defaults in this class.
	 */
	public static class GoodsInfo {
		public String mAction = null;
		public String mUri = null;
		public ComponentName mComName = null;
		public String mPressedIconPath = null;
		public String mChineseName = null;
		public String mEnglishName = null;
		public String mIconUrl = null;
		public String mIconPath = null;
		public int mIcon;
		public int mPressedIcon;
		public String mTitle;
		public boolean mTag;
		public int mId;
		public String mPackageName = null;
		public String mClassName = null;
		public String mType = null;
		public int mBackground;
	}

	/**
	 * One entry of the local shelf grid: title, icon, the entry's id and the action and MIME type
	 * of the intent that opens it.
	 */
	public static class NativeListItem {
		public String mTitle;
		public int mIcon;
		public int mId;
		public String mAction;
		public String mType;
	}

	public static void getDefaultThirdApps(Context context,
			ArrayList<GoodsInfo> goodslist, ArrayList<GoodsInfo> applist) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.default_games);
		// The attribute set follows the parser and shows the attributes of whatever tag it is on,
		// so getGoodsInfo must be called while it sits on a start tag.
		AttributeSet attrs = Xml.asAttributeSet(parser);

		try {
			// Moves to the root element, which must be named shelf; its depth bounds the loop,
			// which ends at the root's closing tag or at the end of the document.
			XmlUtils.beginDocument(parser, GOODS_BEG);
			final int depth = parser.getDepth();

			while (true) {
				int type = parser.next();
				if ((type == XmlPullParser.END_TAG && parser.getDepth() <= depth)
						|| type == XmlPullParser.END_DOCUMENT) {
					break;
				}

				// Every start tag below the root, at any depth, becomes an item.
				if (type == XmlPullParser.START_TAG) {
					GoodsInfo info = getGoodsInfo(context, attrs);
					goodslist.add(info);
					// An entry whose package name contains one of these three fragments is added
					// to both lists as the same object.
					if (info.mPackageName != null&& (info.mPackageName.toString().contains("niting")||info.mPackageName.toString().contains("yinyuetai")||info.mPackageName.toString().contains("voicedragon"))) {
						applist.add(info);
					}
				}
			}
		} catch (Exception e) {
			// Clears only goodslist; entries already put into applist stay.
			goodslist.clear();
			LogUtil.e(LOG_TAG, "getDefaultThridApps exception");
			e.printStackTrace();
		} finally {
			parser.close();
		}
	}

	private static GoodsInfo getGoodsInfo(Context context, AttributeSet attrs) {
		GoodsInfo info = new GoodsInfo();
		final Resources res = context.getResources();
		// Must be recycled before returning, as is done below.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.goods);

		String pack = attributes.getString(R.styleable.goods_packageName);
		String cls = attributes.getString(R.styleable.goods_className);
		info.mPackageName = attributes.getString(R.styleable.goods_packageName);
		info.mAction = attributes.getString(R.styleable.goods_action);
		info.mTitle = attributes.getString(R.styleable.goods_title);
		info.mTag = attributes.getBoolean(R.styleable.goods_tag, false);
		info.mId = attributes.getResourceId(R.styleable.goods_goodsId, 0);
		info.mUri = attributes.getString(R.styleable.goods_uri);
		// Icons are drawable names; an absent name gives -1, an unknown one the 0 that
		// getIdentifier returns.
		info.mIcon = getResourceId(context,res,attributes.getString(R.styleable.goods_icon));
		info.mPressedIcon = getResourceId(context,res,attributes.getString(R.styleable.goods_pressedIcon));
		// A component is built only when both package and class are given; otherwise mComName
		// stays null.
		if (pack != null && cls != null) {
			info.mComName = new ComponentName(pack, cls);
		}
		attributes.recycle();
		return info;
	}

	/** The local shelf grid shipped with the app (res/xml/default_native_shelf.xml). */
	public static ArrayList<NativeListItem> getDefaultConfigList(Context context) {
		ArrayList<NativeListItem> list = new ArrayList<NativeListItem>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.default_native_shelf);
		try {
			XmlUtils.beginDocument(parser, GOODS_BEG);
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					NativeListItem item = new NativeListItem();
					// id is read as a resource reference and is 0 when absent.
					item.mId = parser.getAttributeResourceValue(null, "id", 0);
					// title must be a string resource reference; when it is absent, getString(0)
					// throws and the catch ends parsing with the items read so far.
					item.mTitle = context.getString(parser.getAttributeResourceValue(null, "title", 0));
					item.mIcon = getResourceId(context, context.getResources(), parser.getAttributeValue(null, "icon"));
					item.mAction = parser.getAttributeValue(null, "action");
					item.mType = parser.getAttributeValue(null, "type");
					list.add(item);
				}
			}
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "getDefaultConfigList " + e);
		} finally {
			parser.close();
		}
		return list;
	}

	/** The song boards shipped with the app, shown until the server's are cached. */
	public static ArrayList<BoardItem> getDefaultSongBoardList(Context context) {
		return getDefaultBoardList(context, R.xml.default_song_boards, BoardHelper.SONG_BOARD_TYPE);
	}

	/** The bill boards shipped with the app, shown until the server's are cached. */
	public static ArrayList<BoardItem> getDefaultBillBoardList(Context context) {
		return getDefaultBoardList(context, R.xml.default_bill_boards, BoardHelper.BILL_BOARD_TYPE);
	}

	/** The banner pages shipped with the app (res/xml/default_banners.xml), shown until the server's come. */
	public static ArrayList<OperationItem> getDefaultBannerList(Context context) {
		ArrayList<OperationItem> list = new ArrayList<OperationItem>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.default_banners);
		try {
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// No root check here: any banner start tag in the document is read and other tags
				// are skipped. Attribute values stay raw strings, so colors and ids are not
				// checked.
				if (parser.getEventType() == XmlPullParser.START_TAG && "banner".equals(parser.getName())) {
					OperationItem item = new OperationItem();
					item.setBannerId(parser.getAttributeValue(null, "id"));
					item.setTitle(parser.getAttributeValue(null, "title"));
					item.setImageId(getResourceId(context, context.getResources(), parser.getAttributeValue(null, "image")));
					item.setLinkType(parser.getAttributeValue(null, "linkType"));
					item.setTargetId(parser.getAttributeValue(null, "targetId"));
					item.setTargetName(parser.getAttributeValue(null, "targetName"));
					item.setStartColor(parser.getAttributeValue(null, "startColor"));
					item.setMiddleColor(parser.getAttributeValue(null, "middleColor"));
					item.setEndColor(parser.getAttributeValue(null, "endColor"));
					list.add(item);
				}
			}
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "getDefaultBannerList " + e);
		} finally {
			parser.close();
		}
		return list;
	}

	private static ArrayList<BoardItem> getDefaultBoardList(Context context, int xmlId, String type) {
		ArrayList<BoardItem> list = new ArrayList<BoardItem>();
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		try {
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// Only board start tags count; the one background drawable serves as both the
				// local background and the cover background.
				if (parser.getEventType() == XmlPullParser.START_TAG && "board".equals(parser.getName())) {
					BoardItem item = new BoardItem();
					item.setBoardId(parser.getAttributeValue(null, "id"));
					item.setBoardTitle(parser.getAttributeValue(null, "title"));
					item.setBoardType(type);
					int background = getResourceId(context, context.getResources(),
							parser.getAttributeValue(null, "background"));
					item.setBoardLocalBackground(background);
					item.setBoardLocalCoverBg(background);
					list.add(item);
				}
			}
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "getDefaultBoardList " + e);
		} finally {
			parser.close();
		}
		return list;
	}

	private static int getResourceId(Context context,Resources res,String name){
		// A null name yields -1; otherwise the drawable is looked up by name in the app's own
		// package, giving 0 when none exists.
		return name != null ? res.getIdentifier(name, "drawable", context.getPackageName()):-1;
	}
}
