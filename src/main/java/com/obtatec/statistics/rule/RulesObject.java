/*
 * Holds one set of upload-size, storage and table-count limits as plain int fields, filled from
 * parsed sync-config values and handed to the rules component. Nothing is validated, so negative
 * values or a minimum above its maximum are stored exactly as given.
 */
package com.obtatec.statistics.rule;

public class RulesObject {
	private int versionNum;
	private int minWifiUploadSize;
	private int maxWifiUploadSize;
	private int minGprsUploadSize;
	private int maxGprsUploadSize;
	private int mbMaxStore;
	private int maxTableNumber;

	public int getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(int versionNum) {
		this.versionNum = versionNum;
	}

	public int getMinWifiUploadSize() {
		return minWifiUploadSize;
	}

	public void setMiniWifiUploadSize(int miniWifiUploadSize) {
		this.minWifiUploadSize = miniWifiUploadSize;
	}

	public int getMaxWifiUploadSize() {
		return maxWifiUploadSize;
	}

	public void setMaxWifiUploadSize(int maxWifiUploadSize) {
		this.maxWifiUploadSize = maxWifiUploadSize;
	}

	public int getMinGprsUploadSize() {
		return minGprsUploadSize;
	}

	public void setMinGprsUploadSize(int miniGprsUploadSize) {
		this.minGprsUploadSize = miniGprsUploadSize;
	}

	public int getMaxGprsUploadSize() {
		return maxGprsUploadSize;
	}

	public void setMaxGprsUploadSize(int maxGprsUploadSize) {
		this.maxGprsUploadSize = maxGprsUploadSize;
	}

	public int getMbMaxStore() {
		return mbMaxStore;
	}

	public void setMbMaxStore(int mbMaxStore) {
		this.mbMaxStore = mbMaxStore;
	}

	public int getMaxTableNumber() {
		return maxTableNumber;
	}

	public void setMaxTableNumber(int maxTableNumber) {
		this.maxTableNumber = maxTableNumber;
	}

	public RulesObject() {
	}

	/**
	 * Every value goes through its setter, so logic later added to a setter also applies here. In
	 * the parameter order, the min Wi-Fi size comes second and the min GPRS size fourth, and the
	 * caller must follow that order because all seven are ints and a swap would not be caught.
	 */
	public RulesObject(int versionNum, int miniWifiUploadSize,
			int maxWifiUploadSize, int miniGprsUploadSize,
			int maxGprsUploadSize, int mbMaxStore, int maxTableNumber) {
		super();
		this.setVersionNum(versionNum);
		this.setMiniWifiUploadSize(miniWifiUploadSize);
		this.setMinGprsUploadSize(miniGprsUploadSize);
		this.setMaxWifiUploadSize(maxWifiUploadSize);
		this.setMaxGprsUploadSize(maxGprsUploadSize);
		this.setMbMaxStore(mbMaxStore);
		this.setMaxTableNumber(maxTableNumber);
	}
}
