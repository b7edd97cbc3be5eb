/*
 * Login screen. On a click it fetches the install id, then posts the device id, email and password
 * to the login endpoint and logs any JSON reply. Fields can be prefilled from AppSettings, and a
 * link opens the registration screen through MainActivity.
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

public class LoginFragment extends AppFragment implements AuthFragment {

	private EditText mEmailEditText;
	private EditText mPassEditText;

	private Button mLoginButton;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		mLoginButton = view.findViewById(R.id.login_button);
		mEmailEditText = view.findViewById(R.id.email_edit_text);
		mPassEditText = view.findViewById(R.id.pass_edit_text);

		mLoginButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View view) {
				// The install id arrives through a callback, so the field texts are read when the
				// callback runs, not at the moment of the click.
				AppSettings.getInstallId(getContext(), installId -> {
					Map<String, String> params = new HashMap<>();
					params.put("device_id", installId);
					params.put("email", mEmailEditText.getText().toString());
					params.put("password", mPassEditText.getText().toString());
					new ApiRequest(getContext()).setUrl("login").setParams(params).setListener(json -> {
						// Null replies are dropped. Logging is the only thing done with a reply.
						if(null != json){
							Utils.log(json.toString());
						}
					}).post();
				});
			}
		});

		// Prefill runs once, when the view is created.
		if(AppSettings.isPrefill(getContext())){
			mEmailEditText.setText(AppSettings.prefillEmail());
			mPassEditText.setText(AppSettings.prefillPass());
		}

		TextView btnRegister = view.findViewById(R.id.register_button);
		// ORs in the underline flag so the other paint flags stay set.
		btnRegister.setPaintFlags(btnRegister.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btnRegister.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				FragmentActivity activity = getActivity();
				// Under any other host activity the click does nothing.
				if(activity instanceof MainActivity){
					((MainActivity)activity).showFragment(RegisterFragment.class);
				}
			}
		});


		return view;
	}
}
