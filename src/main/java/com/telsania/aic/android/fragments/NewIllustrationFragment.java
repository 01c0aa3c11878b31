/*
 * Shows a page's illustration with its callouts, downloading the image first when it is not
 * already in the file cache. onCreateView reads the ids from the arguments and loads the
 * illustration and callouts from the database. If the PNG is cached it calls showImage at once.
 * Otherwise it asks ResourcesDataController for a presigned URL, and the callback runs
 * downloadIllustration, which downloads on a worker thread and then calls showImage on the UI
 * thread. showImage builds the NewIllustrationView, forwards its callout clicks to every listener
 * added through setOnCalloutClickListener, and highlights the entry whose part number came in the
 * arguments.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telsania.aic.android.PageActivity;
import com.telsania.aic.android.R;
import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.ResourcesDataController;
import com.telsania.aic.android.data.Result;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.Callout;
import com.telsania.aic.android.models.Entry;
import com.telsania.aic.android.models.Illustration;
import com.telsania.aic.android.utils.Downloader;
import com.telsania.aic.android.utils.FileCache;
import com.telsania.aic.android.views.NewIllustrationView;
import com.telsania.aic.android.views.OnIllustrationViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class NewIllustrationFragment extends Fragment {

	/**
	 * Debugging TAG
	 */
	private static String TAG = "NewIllustrationFragment";

	/**
	 * Reference to container frame.
	 */
	private FrameLayout frame;

	/**
	 * Reference to root view.
	 */
	private View _view = null;
	
	/**
	 * Spinner that stays visible until showImage hides it.
	 */
	private ProgressBar	pgb_loading;

	/**
	 * Reference to illustration view.
	 */
	private NewIllustrationView img = null;

	/**
	 * Reference to an illustration object.
	 */
	private Illustration illustration = null;

	/**
	 * Reference to callout's collection.
	 */
	private ArrayList<Callout> callouts = null;

	/**
	 * Reference to presigned URL.
	 */
	private String preSignedUrl = null;
	
	private Button btn_nextPage;
	private Button btn_previousPage;

	private String catalogId;
	private String pageId;
	private String illustrationId;
	private String nextPageId = null;
	private String previousPageId = null;
	
	/**
	 * Cache file named after the illustration ID with a ".png" suffix; it is fetched again from
	 * the cache after a successful download.
	 */
	File illustrationFile;
	FileCache fileCache;
	
	/**
	 * Created in onCreateView; db is closed at the end of showImage and again in onDestroyView.
	 */
	SessionManager session = null;
	DatabaseHandler db = null;
	
	/**
	 * Listeners are notified in the order they were added; one added twice is called twice.
	 */
	private ArrayList<OnIllustrationViewListener> onIllustrationViewListeners = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		session = SessionManager.getInstance(getActivity().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE));
		db = new DatabaseHandler(getActivity(), null, session);
		
		_view = inflater.inflate(R.layout.fragment_illustration, container, false);
		frame = (FrameLayout) _view.findViewById(R.id.container);
		pgb_loading = (ProgressBar)_view.findViewById(R.id.illustration_pgb_loading);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			catalogId = bundle.getString("com.telsania.aic.android.CATALOG_ID");
			pageId = bundle.getString("com.telsania.aic.android.PAGE_ID");
			illustrationId = bundle.getString("com.telsania.aic.android.ILLUSTRATION_ID");
			nextPageId = bundle.getString("com.telsania.aic.android.NEXT_PAGE_ID");
			previousPageId = bundle.getString("com.telsania.aic.android.PREVIOUS_PAGE_ID");
			// With no illustration id the illustration stays null, and the whole image-loading
			// branch below is skipped.
			illustration = illustrationId != null ? db.getIllustration(this.illustrationId) : null;
			// Callouts are read from the database even when no illustration was found.
			callouts = db.getCalloutsArray(catalogId, pageId);
			
			String supportTitle = bundle.getString("com.telsania.aic.android.SUPPTITLE");
			// When a supplementary title is supplied, this label is hidden, not filled; INVISIBLE
			// keeps its space in the layout.
			if(supportTitle!=null){
				TextView lbl_supptitle = (TextView)_view.findViewById(R.id.illustration_lbl_supp_title); // lbl_supp_title
				if(lbl_supptitle!=null)
					lbl_supptitle.setVisibility(View.INVISIBLE);
			}
		}
		
		
		if (illustration != null) {
			
			fileCache =new FileCache(getActivity());
			illustrationFile = fileCache.getFile(illustration.ID+".png");
			
			// A cache miss needs a presigned URL before anything can be downloaded, so the
			// download starts only from the async callback.
			if(!illustrationFile.exists()){
					ResourcesDataController dc = new ResourcesDataController(getActivity(), session);
					dc.getS3Url_Async(illustration.ID, new Result<String>() {

						@Override
						public void onResult(String value) {
							preSignedUrl = value;
							downloadIllustration();
						}
					});
			}else{
				showImage();
			}
		}
		
		btn_previousPage = (Button) _view.findViewById(R.id.illustration_btn_previousPage);
		// Without a neighboring page id the button gets no listener and is removed from the
		// layout; the same holds for the next button below.
		if(previousPageId!=null){
			btn_previousPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PageActivity.class);
					intent.putExtra("com.telsania.aic.android.CATALOG_ID", catalogId);
					intent.putExtra("com.telsania.aic.android.PAGE_ID", previousPageId);
					// Both page buttons open PageActivity with TABSELECTED set to 0.
					intent.putExtra("com.telsania.aic.android.TABSELECTED", 0);
					startActivityForResult(intent, 1);
				}
			});
		}else{
			btn_previousPage.setVisibility(View.GONE);
		}
		
		btn_nextPage = (Button) _view.findViewById(R.id.illustration_btn_nextPage);
		if(nextPageId!=null){
			btn_nextPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PageActivity.class);
					intent.putExtra("com.telsania.aic.android.CATALOG_ID", catalogId);
					intent.putExtra("com.telsania.aic.android.PAGE_ID", nextPageId);
					intent.putExtra("com.telsania.aic.android.TABSELECTED", 0);
					startActivityForResult(intent, 1);
				}
			});
		}else{
			btn_nextPage.setVisibility(View.GONE);
		}
		
		return _view;
	}
	
	/**
	 * A no-op until showImage has created img, so any highlight requested before the image is
	 * shown is dropped.
	 */
	public void setHighlighted(String position) {
		if(img!=null)
			img.setHightlightCallout(position);
		
	}
	
	private void downloadIllustration(){
		// A null URL means the lookup gave nothing, so an error toast is shown on the calling
		// thread, but only while the fragment is attached.
		if (preSignedUrl != null) {
			
			new Thread() {
				public void run() {
					Downloader d = new Downloader(getActivity());
					// A non-null result from downloadFromURL counts as success. Each getActivity()
					// check avoids posting to an activity the fragment has already left.
					if(d.downloadFromURL(illustration.ID, preSignedUrl, illustration.Width, illustration.Height)!=null){
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									illustrationFile = fileCache.getFile(illustration.ID+".png");
									showImage();
								}
							});
						}
					}else{
						if (getActivity() != null) {
							// Toasts must be shown from the UI thread.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									// Exceptions from showing the toast are printed and swallowed,
									// so a failed toast cannot crash the UI thread.
									try{
										Toast.makeText(getActivity(), R.string.ErrorDownloadingIllustration, Toast.LENGTH_LONG).show();
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}
							});
						}
					}
						
				}
			}.start();
			
		}else if (getActivity() != null) {
			Toast.makeText(getActivity(), R.string.ErrorDownloadingIllustration, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Touches views, so it must run on the UI thread. The illustration view is added to the frame
	 * only when it reports onReady, so the frame stays empty until then.
	 */
	private void showImage(){
		
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pgb_loading.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		
		img = new NewIllustrationView(this.getActivity().getBaseContext());
		img.setOnCalloutClickListener(new OnIllustrationViewListener() {


			@Override
			public void onCalloutClick(Callout callout) {
				for (Iterator<OnIllustrationViewListener> iterator = onIllustrationViewListeners.iterator(); iterator.hasNext();) {
					OnIllustrationViewListener listener = iterator.next();
					listener.onCalloutClick(callout);
				}
			}

			@Override
			public void onReady() {
				frame.addView(img, lp);
			}

		});
		
		img.setCallouts(callouts);
		img.setIllustration(illustration);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			String partNumber = bundle.getString("com.telsania.aic.android.PARTNUMBER");
			if(partNumber!=null){
				if(db == null)
					db = new DatabaseHandler(getActivity(), null, session);
				
				// The part number from the arguments is turned into an entry on this page, and
				// that entry's Position is the value passed to setHighlighted.
				Entry entry = db.getEntryByPartNumber(catalogId, pageId, partNumber);
				if(entry!=null){
					setHighlighted(entry.Position);
				}
			}
		}
		
		// Closes db once the lookups above are done.
		db.close();
		
	}
	
	@Override
	public void onDestroyView() {
		db.close();
		super.onDestroyView();
	}

	/**
	 * Listeners are only added here and never removed.
	 */
	public void setOnCalloutClickListener(OnIllustrationViewListener listener) {
		onIllustrationViewListeners.add(listener);
	}

}
