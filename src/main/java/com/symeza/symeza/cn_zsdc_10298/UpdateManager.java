/*
 * Shows a two-button dialog announcing a newer version, titled with the "name" entry of mHashMap.
 * Confirming dismisses it and opens the "url" entry through an ACTION_VIEW intent; the later
 * button only dismisses.
 */
package com.symeza.symeza.cn_zsdc_10298;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

/**
 * Tells of a newer version: "name" is the dialog's title, "url" the page its confirm opens.
 */
public class UpdateManager {
	/**
	 * Must hold "name" and "url" before showNoticeDialog is called, since both are read from it.
	 */
	public HashMap<String, String> mHashMap;
	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mHashMap.get("name"));
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_VIEW with the parsed "url" hands the address to whatever activity on the
				// device handles it.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mHashMap.get("url"))));
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
