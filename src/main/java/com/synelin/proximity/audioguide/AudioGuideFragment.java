/*
 * Provides a numeric keypad for entering an audio guide number. Digit buttons append to number and
 * echo it in audioText, delete clears it, and OK sends a request for the number only if something
 * was typed. A response containing an exhibits array sets the audioStart preference and opens the
 * first exhibit through the category action.
 */
package com.synelin.proximity.audioguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.manager.RequestManager;

import org.json.JSONException;

public class AudioGuideFragment extends AppFragment {
	private BaseTextView audioText = null;
	private ImageView audioDelete = null;

	private BaseTextView number1 = null;
	private BaseTextView number2 = null;
	private BaseTextView number3 = null;
	private BaseTextView number4 = null;
	private BaseTextView number5 = null;
	private BaseTextView number6 = null;
	private BaseTextView number7 = null;
	private BaseTextView number8 = null;
	private BaseTextView number9 = null;
	private BaseTextView number0 = null;
	private BaseTextView numberOk = null;

	private String contentId      = null;
	private String contentType  = null;
	/**
	 * Digits typed so far, kept as a string so leading zeros survive, e.g. 0, 4, 2 gives "042".
	 */
	private String number = "";

	public AudioGuideFragment() {
		this.layoutId = R.layout.fragment_audio_guide;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle extras = getArguments();

		contentId = extras.getString("contentId");
		contentType = extras.getString("contentType");
		addClick("audioDelete", "number1", "number2", "number3", "number4", "number5", "number6", "number7", "number8", "number9", "number0", "numberOk");

	}

	public void loadData() {

		// Sends number unchanged with the language string; number is not cleared, so pressing OK
		// again sends the same number.
		RequestManager.getAudio(getString(R.string.lang), number, getActivity()).run(AppApplication.app, requestCallback);
	}

	@Override
	protected void onViewClicked(View view) {
		// Each digit case appends its own digit whatever the case order, e.g. pressing 1, 2, 3
		// shows "123".
		switch (view.getId()) {
			case R.id.audioDelete: {
				number = "";
				audioText.setText(number);
			}
			break;
			case R.id.number1: {
				number += "1";
				audioText.setText(number);
			}
			break;
			case R.id.number2: {
				number += "2";
				audioText.setText(number);
			}
			break;
			case R.id.number3: {
				number += "3";
				audioText.setText(number);
			}
			break;
			case R.id.number6: {
				number += "6";
				audioText.setText(number);
			}
			break;
			case R.id.number5: {
				number += "5";
				audioText.setText(number);
			}
			break;
			case R.id.number4: {
				number += "4";
				audioText.setText(number);
			}
			break;
			case R.id.number9: {
				number += "9";
				audioText.setText(number);
			}
			break;
			case R.id.number8: {
				number += "8";
				audioText.setText(number);
			}
			break;
			case R.id.number7: {
				number += "7";
				audioText.setText(number);
			}
			break;
			case R.id.number0: {
				number += "0";
				audioText.setText(number);
			}
			break;
			case R.id.numberOk: {
				// An empty entry sends nothing.
				if (number.length() > 0)
					loadData();
			}
			break;
		}
	}

	private RequestCallback requestCallback = new RequestCallback() {
		@Override
		public void onSuccess(RequestSuccessResult result) {
			try {
				// Only the first exhibit is used. If the key is absent nothing happens, and an
				// empty array or a missing id throws JSONException, which is only printed.
				if(result.getJsonObjectData().has("exhibits")){
					String exhibitId = result.getJsonObjectData().getJSONArray("exhibits").getJSONObject(0).getString("id");
					Prefs.getInstance(AppApplication.app).setBoolean("audioStart", true);
					// Started from the application context, hence FLAG_ACTIVITY_NEW_TASK;
					// contentType is always "exhibits" and the id is passed as a string.
					NavigationUtils.create().setContext(AppApplication.app).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(AppGlobals.CATEGORY_ACTION).addData("contentId", ""+exhibitId).addData("contentType", "exhibits").navigate();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(RequestFailResult result) {

		}
	};
}
