/*
 * Unpacks a fixed 12-byte sync configuration record into seven small byte arrays and exposes each
 * one as an int through ByteUtil.bytesToInt. parseCfgData reads a byte array that is already
 * plain. parseCfgDataFromStream first drains a stream, passes the bytes through the code helper
 * and UnGZIP.decompress, and then reads the same layout. The getters return whatever the last
 * parse copied in.
 */
package com.obtatec.statistics.rule;

import android.content.Context;

import com.obtatec.statistics.util.ByteUtil;
import com.obtatec.statistics.util.GioneeRC4;
import com.obtatec.statistics.util.LogUtils;
import com.obtatec.statistics.util.UnGZIP;
import com.obtatec.statistics.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ParseSyncCfgManager {
	public static final String TAG = "ParseSyncCfgManager";
	
	private Context mContext;
	/**
	 * Field widths in bytes; together they add up to 1+2+2+2+2+1+2 = 12, the minimum record length
	 * both parse methods need.
	 */
	public static final int CFG_VER_NUMBER_LENGTH = 1;
	public static final int CFG_WIFI_MIN_UPLOAD_SIZE_LEN = 2;
	public static final int CFG_WIFI_MAX_UPLOAD_SIZE_LEN = 2;
	
	public static final int CFG_GPRS_MIN_UPLOAD_SIZE_LEN = 2; 
	public static final int CFG_GPRS_MAX_UPLOAD_SIZE_LEN = 2;
	
	public static final int CFG_MAX_LOCAL_STORE_SIZE = 1;	
	public static final int CFG_MAX_STORAGE_NUMBER = 2;
	
	/**
	 * Filled in place by the parse methods. The declaration order differs from the wire order,
	 * which puts both Wi-Fi sizes before both mobile sizes.
	 */
	final  byte[] CfgVERNumber = new byte[CFG_VER_NUMBER_LENGTH];
	final  byte[] mCfgWifiMinUploadSize = new byte[CFG_WIFI_MIN_UPLOAD_SIZE_LEN];
	final  byte[] mCfgGprsMiniUploadSize = new byte[CFG_GPRS_MIN_UPLOAD_SIZE_LEN];
	final  byte[] mCfgWifiMaxUploadSize = new byte[CFG_WIFI_MAX_UPLOAD_SIZE_LEN];	
	final  byte[] mCfgGprsMaxUploadSize = new byte[CFG_GPRS_MAX_UPLOAD_SIZE_LEN];
	final  byte[] mCfgMaxLocalStoreSize = new byte[CFG_MAX_LOCAL_STORE_SIZE];	
	final  byte[] mCfgDatabaseTableMaxNumber = new byte[CFG_MAX_STORAGE_NUMBER];
	
	public ParseSyncCfgManager(Context context) {
		this.mContext = context;
	}
	
	public void parseCfgData(byte[] cfgData) throws Exception {
		LogUtils.log(TAG, Utils.getFunctionName() + " => enter: data.length = " + cfgData.length);
		// Fields are read strictly in sequence, with offset advanced by each width; for example,
		// the Wi-Fi maximum starts at byte 3 and the table maximum at byte 10. A shorter array
		// makes System.arraycopy throw IndexOutOfBoundsException, leaving the earlier fields
		// already overwritten.
		int offset = 0;
		System.arraycopy(cfgData, offset, CfgVERNumber, 0, CFG_VER_NUMBER_LENGTH);
		offset += CFG_VER_NUMBER_LENGTH;
		System.arraycopy(cfgData, offset, mCfgWifiMinUploadSize, 0, CFG_WIFI_MIN_UPLOAD_SIZE_LEN);
		offset += CFG_WIFI_MIN_UPLOAD_SIZE_LEN;
		System.arraycopy(cfgData, offset, mCfgWifiMaxUploadSize, 0, CFG_WIFI_MAX_UPLOAD_SIZE_LEN);
		offset += CFG_WIFI_MAX_UPLOAD_SIZE_LEN;
		System.arraycopy(cfgData, offset, mCfgGprsMiniUploadSize, 0, CFG_GPRS_MIN_UPLOAD_SIZE_LEN);
		offset += CFG_GPRS_MIN_UPLOAD_SIZE_LEN;
		System.arraycopy(cfgData, offset, mCfgGprsMaxUploadSize, 0, CFG_GPRS_MAX_UPLOAD_SIZE_LEN);
		offset += CFG_GPRS_MAX_UPLOAD_SIZE_LEN;
		System.arraycopy(cfgData, offset, mCfgMaxLocalStoreSize, 0, CFG_MAX_LOCAL_STORE_SIZE);
		offset += CFG_MAX_LOCAL_STORE_SIZE;
		System.arraycopy(cfgData, offset, mCfgDatabaseTableMaxNumber, 0, CFG_MAX_STORAGE_NUMBER);
		offset += CFG_MAX_STORAGE_NUMBER;
		LogUtils.log(TAG, Utils.getFunctionName() + "leave =>");
	}
	
	public  void  parseCfgDataFromStream(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {	
			LogUtils.log(TAG, Utils.getFunctionName());	
			int i = -1;
			// Reads one byte at a time until end of stream, so the whole payload is buffered
			// before decoding starts.
			while((i =is.read()) != -1){
				baos.write(i);
			}
			baos.flush();
			byte[] cfgData = baos.toByteArray();
			// Order matters: the payload is decoded first and only then decompressed, and the
			// record is read from the decompressed bytes.
			byte[] decryptedCfgData = GioneeRC4.code(cfgData);
			byte[] unzippedCfgArr = UnGZIP.decompress(decryptedCfgData);
			int offset = 0;
			System.arraycopy(unzippedCfgArr, offset, CfgVERNumber, 0, CFG_VER_NUMBER_LENGTH);
			offset += CFG_VER_NUMBER_LENGTH;
			System.arraycopy(unzippedCfgArr, offset, mCfgWifiMinUploadSize, 0, CFG_WIFI_MIN_UPLOAD_SIZE_LEN);
			offset += CFG_WIFI_MIN_UPLOAD_SIZE_LEN;
			System.arraycopy(unzippedCfgArr, offset, mCfgWifiMaxUploadSize, 0, CFG_WIFI_MAX_UPLOAD_SIZE_LEN);
			offset += CFG_WIFI_MAX_UPLOAD_SIZE_LEN;
			System.arraycopy(unzippedCfgArr, offset, mCfgGprsMiniUploadSize, 0,CFG_GPRS_MIN_UPLOAD_SIZE_LEN);
			offset += CFG_GPRS_MIN_UPLOAD_SIZE_LEN;
			System.arraycopy(unzippedCfgArr, offset, mCfgGprsMaxUploadSize, 0,CFG_GPRS_MAX_UPLOAD_SIZE_LEN);
			offset += CFG_GPRS_MAX_UPLOAD_SIZE_LEN;
			System.arraycopy(unzippedCfgArr, offset, mCfgMaxLocalStoreSize, 0, CFG_MAX_LOCAL_STORE_SIZE);
			offset += CFG_MAX_LOCAL_STORE_SIZE;
			System.arraycopy(unzippedCfgArr, offset, mCfgDatabaseTableMaxNumber, 0, CFG_MAX_STORAGE_NUMBER);
			offset += CFG_MAX_STORAGE_NUMBER;
			LogUtils.log(TAG, Utils.getFunctionName() + "leave =>");
		} finally {
			// Passes both the caller's stream and the buffer to Utils.closeIOStream in every
			// outcome, including exceptions from decoding or a short record.
			Utils.closeIOStream(is, baos);
		}
	}
	
	/**
	 * Each getter converts its stored bytes on every call, so the values change only after another
	 * parse.
	 */
	public int getCfgVERNumber() {
		return ByteUtil.bytesToInt(CfgVERNumber);
	}
	
	public int getCfgWifiMiniUploadSize() {
		return ByteUtil.bytesToInt(mCfgWifiMinUploadSize);
	}
	
	public int getCfgWifiMaxUploadSize() {
		return ByteUtil.bytesToInt(mCfgWifiMaxUploadSize);
	}
		
	public int getCfgGprsMiniUploadSize() {
		return ByteUtil.bytesToInt(mCfgGprsMiniUploadSize);
	}
	
	public int getCfgGprsMaxSUploadSize() {
		return ByteUtil.bytesToInt(mCfgGprsMaxUploadSize);
	}
	
	public int getCfgMaxLocalStoreSize() {
		return ByteUtil.bytesToInt(mCfgMaxLocalStoreSize);
	}
	
	public int getCfgDatabaseTableMaxNumber() {
		return  ByteUtil.bytesToInt(mCfgDatabaseTableMaxNumber);
	}
}
