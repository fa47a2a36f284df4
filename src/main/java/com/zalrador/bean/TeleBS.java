/*
 * Bundles one reading of the radio surroundings, fixed at construction: the serving cell's ids and
 * codes, a network type name, the neighbour list and the WiFi info. Only getters follow, but the
 * list and WifiInfo are stored as given, so later changes the caller makes to them show through.
 */
package com.zalrador.bean;

import android.net.wifi.WifiInfo;

import java.util.List;

/** The serving cell, its neighbours and the WiFi connection, for the cell/WiFi location lookup. */
public class TeleBS {
	private int cellid;
	private int lac;
	private int mcc;
	private int mnc;
	private String mncType;
	private List infoLists;
	private WifiInfo info;

	public TeleBS(int cellid, int lac, int mcc, int mnc, String mncType, List infoLists, WifiInfo info) {
		this.cellid = cellid;
		this.lac = lac;
		this.mcc = mcc;
		this.mnc = mnc;
		this.mncType = mncType;
		this.infoLists = infoLists;
		this.info = info;
	}

	public int getCellid() {
		return cellid;
	}

	public int getLac() {
		return lac;
	}

	public int getMcc() {
		return mcc;
	}

	public int getMnc() {
		return mnc;
	}

	public String getMncType() {
		return mncType;
	}

	/** The neighbouring cells (android.telephony.NeighboringCellInfo). */
	public List getInfoLists() {
		return infoLists;
	}

	public WifiInfo getInfo() {
		return info;
	}
}
