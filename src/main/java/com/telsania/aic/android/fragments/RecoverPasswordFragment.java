/*
 * Lets a user request a password reset by e-mail address. onCreateView inflates the form, creates
 * a LoginController over the shared session, and wires the reset button. A tap swaps the button
 * for a progress bar and starts RecoverPasswordTask with the typed address. The task passes the
 * address to LoginController.recoverPassword, whose OkResult callback delivers the outcome. On
 * success a message is shown and the host activity is closed; on failure a message is shown and
 * the button comes back.
 */
package com.telsania.aic.android.fragments;

import android.app.Activity;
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

public class RecoverPasswordFragment extends Fragment {

	/**
	 * Holds the running task; set back to null once a real result has arrived.
	 */
	private RecoverPasswordTask mAuthTask = null;
	
	SessionManager session = null;
	LoginController loginController = null;
	EditText txt_email;
	Button btn_reset;
	ProgressBar pgb_progress;
	/**
	 * Kept from onCreateView so the task's toasts and finish() have an activity to use.
	 */
	Activity  mActivity= null;

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	//Get Session Manager object so as to store values in session
    	this.session = SessionManager.getInstance(this.getActivity().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE));
    	
		this.loginController = new LoginController(this.getActivity(), this.session);
		
        View view = inflater.inflate(R.layout.fragment_recover_password, container, false);
        
        this.txt_email = (EditText) view.findViewById(R.id.recover_txt_email);
        this.btn_reset = (Button)view.findViewById(R.id.recover_btn_reset);
        this.pgb_progress = (ProgressBar)view.findViewById(R.id.recover_pgb_progress);
        this.btn_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The address goes to the task exactly as typed; empty text is not filtered here.
            	String s = txt_email.getText().toString();
            	
            	showProgress(true);
            	
            	mAuthTask = new RecoverPasswordTask();
    			mAuthTask.execute(s);
                
            }
        });
        mActivity = this.getActivity();
        return view;
    }
    
    /**
     * Shows either the reset button or the spinner, never both, so the button cannot be tapped
     * again while a request is in progress.
     */
    private void showProgress(boolean isRunning)
	{
		if (isRunning)
		{
			this.btn_reset.setVisibility(View.GONE);
			this.pgb_progress.setVisibility(View.VISIBLE);
		}
		else
		{
			this.btn_reset.setVisibility(View.VISIBLE);
			this.pgb_progress.setVisibility(View.GONE);
		}
	}
    
    public class RecoverPasswordTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... credentials) {
			String email = credentials[0];
			
			RecoverPasswordFragment.this.loginController.recoverPassword(email, new OkResult() {
				@Override
				public void onResult(boolean ok)
				{
					onPostExecute(ok);
				}
			});
			
			// Returning null makes the framework's own onPostExecute call return at once. The real
			// outcome arrives through the OkResult callback above, which calls onPostExecute
			// itself with a non-null value.
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Skips the null the framework passes after doInBackground, so only the callback's
			// true or false updates the screen.
			if (result == null) return;
			mAuthTask = null;
			showProgress(false);

			if (result) {
				
				Toast.makeText(mActivity, R.string.PasswordResetRequestSent, Toast.LENGTH_LONG).show();
				
				// The host activity is closed only after the reset request is reported as
				// accepted.
				mActivity.finish();
			} else {
				Toast.makeText(mActivity, R.string.PasswordResetFailed, Toast.LENGTH_LONG).show();
			}
		}
	}

}
