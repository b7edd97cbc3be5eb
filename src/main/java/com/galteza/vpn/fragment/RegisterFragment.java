/*
 * Registration screen. On a click it fetches the install id, then posts the device id, full name,
 * email and password to the register endpoint and logs any JSON reply. Fields can be prefilled
 * from AppSettings, and a link swaps in the login screen when the host is MainActivity.
 */
package com.galteza.vpn.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.galteza.vpn.R;
import com.galteza.vpn.activity.MainActivity;
import com.galteza.vpn.listener.OnSingleClickListener;
import com.galteza.vpn.utils.ApiRequest;
import com.galteza.vpn.utils.AppSettings;
import com.galteza.vpn.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends AppFragment implements AuthFragment {

	private EditText mUserEditText;
	private EditText mEmailEditText;
	private EditText mPassEditText;

	private Button mRegisterButton;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, container, false);
		// In fragment_register, the submit button is the view with id login_button.
		mRegisterButton = view.findViewById(R.id.login_button);
		mUserEditText = view.findViewById(R.id.user_edit_text);
		mEmailEditText = view.findViewById(R.id.email_edit_text);
		mPassEditText = view.findViewById(R.id.pass_edit_text);

		mRegisterButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View view) {
				// The field texts are read when the install id callback runs, not at the moment of
				// the click.
				AppSettings.getInstallId(getContext(), installId -> {
					Map<String, String> params = new HashMap<>();
					params.put("device_id", installId);
					params.put("full_name", mUserEditText.getText().toString());
					params.put("email", mEmailEditText.getText().toString());
					params.put("password", mPassEditText.getText().toString());
					new ApiRequest(getContext()).setUrl("register").setParams(params).setListener(json -> {
						// Only non-null replies are logged. No other handling of the result
						// happens here.
						if(null != json){
							Utils.log(json.toString());
						}
					}).post();
				});
			}
		});

		// Prefill sets all three fields once, when the view is created.
		if(AppSettings.isPrefill(getContext())){
			mUserEditText.setText(AppSettings.prefillUser());
			mEmailEditText.setText(AppSettings.prefillEmail());
			mPassEditText.setText(AppSettings.prefillPass());
		}

		// In this layout, the link back to login has id register_button. The underline flag is
		// ORed into the existing paint flags.
		TextView btnLogin = view.findViewById(R.id.register_button);
		btnLogin.setPaintFlags(btnLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btnLogin.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				FragmentActivity activity = getActivity();
				// Under any other host activity the click does nothing.
				if(activity instanceof MainActivity){
					((MainActivity)activity).showFragment(LoginFragment.class);
				}
			}
		});


		return view;
	}
}
