/*
 * Launcher activity: on creation it shows the root layout and starts BackgroundService. It then
 * asks ShowContactsAlertService whether the contacts recommendation is due, and opens
 * ShowContactsActivity if so.
 */
package com.symeza.symeza.cn_zsdc_10298;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.symeza.symeza.cn_zsdc_10298.contacts.ShowContactsActivity;
import com.symeza.symeza.cn_zsdc_10298.contacts.ShowContactsAlertService;

/**
 * Launcher: shows the root screen, starts the background service and recommends contacts when due.
 */
public class SymeZa extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.symeza);
		startService(new Intent(this, BackgroundService.class));
		ShowContactsAlertService alertService = new ShowContactsAlertService();
		// The alert service gets this activity before isAlert is asked; SymeZaTest expects the
		// recommendation from the 20th day of the month on.
		alertService.setMSymeZa(this);
		if (alertService.isAlert()) {
			startActivity(new Intent(this, ShowContactsActivity.class));
		}
	}
}
