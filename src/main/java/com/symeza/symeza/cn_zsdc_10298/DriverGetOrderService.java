package com.symeza.symeza.cn_zsdc_10298;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in: the driver's order polling runs in this service, whose work lies outside this code.
 * DriverGetOrderAlarmReceiever restarts it.
 */
public class DriverGetOrderService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound: a null binder refuses every bind request.
		return null;
	}
}
