/*
 * Inflates the root screen layout into this LinearLayout, looks up its views and wires its two
 * buttons. A click on the join-in button clears SymeZaUtil.joininModel and then starts
 * JoinInController. A click on the login button starts LoginController. Touch listeners on both
 * buttons dim their background while pressed. The setters only replace the fields, so the
 * listeners set in the constructor stay on the inflated views.
 */
package com.symeza.symeza.cn_zsdc_10298.root;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.symeza.cn_zsdc_10298.R;
import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.joinin.JoinInController;
import com.symeza.symeza.cn_zsdc_10298.login.LoginController;

public class RootViewController extends LinearLayout {
	private static final String TAG = "RootViewController";
	private Button joinInButton;
	private Button loginButton;
	private ImageButton maskButton;
	private ProgressBar progressBar;
	private TextView versionTextView;
	/**
	 * The layout inflater calls this when the view is declared in XML. Inflating with this view as
	 * root makes the layout's widgets its children, which is what lets the findViewById calls
	 * below find them.
	 */
	public RootViewController(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.root_view_controller, this);
		joinInButton = (Button) findViewById(R.id.root_join_in_button);
		loginButton = (Button) findViewById(R.id.root_login_button);
		maskButton = (ImageButton) findViewById(R.id.root_mask_button);
		progressBar = (ProgressBar) findViewById(R.id.root_progress_bar);
		versionTextView = (TextView) findViewById(R.id.root_version_text);
		joinInButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				
				// Reset to null before JoinInController starts, so that screen cannot pick up a
				// model left from an earlier visit.
				SymeZaUtil.joininModel = null;
				context.startActivity(new Intent(context, JoinInController.class));
			}

		});
		
		loginButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(context, LoginController.class);
				context.startActivity(intent);
			}

		});
		
		// join in button on touch listener. Set partly transparent when press down
		joinInButton.setOnTouchListener(new Button.OnTouchListener(){

			// Returns false, so the touch is not consumed and the click listener still fires.
			// ACTION_DOWN sets alpha to 150 of 255. Every other action, including move, up and
			// cancel, restores it to 250.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.getBackground().setAlpha(150);
					break;
				default:
					v.getBackground().setAlpha(250);
				}
				// Forces a redraw so the new alpha shows at once.
				v.invalidate();
				return false;
			}

		});
		
		// login button on touch listener. Set partly transparent when press down
		loginButton.setOnTouchListener(new Button.OnTouchListener() {

			// Dims the login button in the same way: 150 on down, 250 on any other action, and
			// false so the click still runs.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.getBackground().setAlpha(150);
					break;
				default:
					v.getBackground().setAlpha(250);
				}
				v.invalidate();
				return false;
			}

		});
	}
	public Button getJoinInButton() {
		return joinInButton;
	}
	public void setJoinInButton(Button joinInButton) {
		this.joinInButton = joinInButton;
	}
	public Button getLoginButton() {
		return loginButton;
	}
	public void setLoginButton(Button loginButton) {
		this.loginButton = loginButton;
	}
	public ImageButton getMaskButton() {
		return maskButton;
	}
	public void setMaskButton(ImageButton maskButton) {
		this.maskButton = maskButton;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	public TextView getVersionTextView() {
		return versionTextView;
	}
	public void setVersionTextView(TextView versionTextView) {
		this.versionTextView = versionTextView;
	}
}
