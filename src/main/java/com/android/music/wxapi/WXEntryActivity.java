package com.android.music.wxapi;

import com.android.music.SocialShareActivity;

/**
 * The WeChat share entry that online songs open with their title, artist, cover and song id:
 * the share screen of SocialShareActivity.
 */
public class WXEntryActivity extends SocialShareActivity {
}
