/*
 * Changes the signed-in user's password. A click checks the new password's length, swaps the
 * button for a progress bar and starts ChangePasswordTask, which calls
 * LoginController.changePassword. The result comes back as a toast, and on success the host
 * activity is closed.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telsania.aic.android.R;
import com.telsania.aic.android.data.LoginController;
import com.telsania.aic.android.data.OkResult;
import com.telsania.aic.android.data.SessionManager;

public class ChangePasswordFragment extends Fragment {

	/**
	 * Holds the task in flight; it is cleared once a real result is handled.
	 */
	private ChangePasswordTask mAuthTask = null;
	EditText txt_newPassword;
	EditText txt_currentPassword;
	Button btn_changePassword;
	ProgressBar pgb_progress;
	SessionManager session = null;
	LoginController loginController = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		session = SessionManager.getInstance( getActivity().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE));

		loginController = new LoginController(getActivity(), session);

		View v = inflater.inflate(R.layout.fragment_change_password, container, false);

		txt_currentPassword = (EditText) v.findViewById(R.id.change_txt_currentPassword);
		txt_newPassword = (EditText) v.findViewById(R.id.change_txt_newPassword);
		btn_changePassword = (Button) v.findViewById(R.id.change_btn_changePassword);
		pgb_progress = (ProgressBar) v.findViewById(R.id.change_pgb_progress);

		btn_changePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String currentPassword = txt_currentPassword.getText().toString();
				String newPassword = txt_newPassword.getText().toString();

				// The new password needs at least 7 characters: "abc1234" passes, "abc123" is
				// rejected. The current password is not checked locally.
				if(newPassword.length() < 7){

					Toast.makeText(getActivity(), R.string.PasswordInvalid, Toast.LENGTH_LONG).show();
				}
				else {
					showProgress(true);
					mAuthTask = new ChangePasswordTask();
					mAuthTask.execute(new String[]{currentPassword, newPassword});
				}
			}
		});

		return v;
	}

	/**
	 * Hiding the button while the progress bar shows keeps the user from sending a second request.
	 */
	private void showProgress(boolean show) {

		if (show) {
			btn_changePassword.setVisibility(View.GONE);
			pgb_progress.setVisibility(View.VISIBLE);
		} else {
			btn_changePassword.setVisibility(View.VISIBLE);
			pgb_progress.setVisibility(View.GONE);
		}
	}

	public class ChangePasswordTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			final String currentPassword = params[0];
			final String newPassword = params[1];

			loginController.changePassword(currentPassword, newPassword, new OkResult() {
				@Override
				public void onResult(boolean ok) {
					if (ok) {
						onPostExecute(1);
					} else {
						onPostExecute(0);
					}
				}
			});

			return -1;
		}

		@Override
		protected void onPostExecute(final Integer response) {
			// Ignores the framework's own call carrying -1, and any result that arrives after the
			// fragment has lost its activity.
			if (response < 0 || getActivity() == null) return;

			mAuthTask = null;
			showProgress(false);

			if (response == 1) {
				//correcto
				Toast.makeText(getActivity(), R.string.PasswordChangeSuccessful, Toast.LENGTH_LONG).show();

				// Success closes the whole host activity, not just this fragment.
				getActivity().finish();
			} else {
				//error
				Toast.makeText(getActivity(), R.string.PasswordChangeFailed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
