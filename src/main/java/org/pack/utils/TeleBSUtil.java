package org.pack.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.zalrador.bean.TeleBS;

import java.util.ArrayList;
import java.util.List;

public class TeleBSUtil {

	/** The GSM serving cell with its neighbours and the WiFi connection; null without a GSM cell. */
	public static TeleBS getGSMCellLocationInfo(Context c) {
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			if (!(tm.getCellLocation() instanceof GsmCellLocation)) {
				return null;
			}
			GsmCellLocation cell = (GsmCellLocation) tm.getCellLocation();
			String operator = tm.getNetworkOperator();
			int mcc = 0, mnc = 0;
			if (operator != null && operator.length() > 3) {
				mcc = Integer.parseInt(operator.substring(0, 3));
				mnc = Integer.parseInt(operator.substring(3));
			}
			List<NeighboringCellInfo> neighbours = tm.getNeighboringCellInfo();
			WifiManager wifi = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return new TeleBS(cell.getCid(), cell.getLac(), mcc, mnc, "gsm",
					neighbours == null ? new ArrayList<NeighboringCellInfo>() : neighbours,
					wifi.getConnectionInfo());
		} catch (RuntimeException e) {
			// no permission, no telephony, or an operator code that is not numeric
			return null;
		}
	}
}
