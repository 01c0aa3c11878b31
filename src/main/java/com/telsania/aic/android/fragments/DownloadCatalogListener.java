package com.telsania.aic.android.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telsania.aic.android.CatalogActivity;
import com.telsania.aic.android.IPCApplication;
import com.telsania.aic.android.LibraryActivity;
import com.telsania.aic.android.R;
import com.telsania.aic.android.controllers.ApiErrorResponseListener;
import com.telsania.aic.android.controllers.ApiSuccessResponseListener;
import com.telsania.aic.android.data.CatalogController;
import com.telsania.aic.android.data.CatalogController_New;
import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.DownloadManager;
import com.telsania.aic.android.data.ICatalogProcessingListener;
import com.telsania.aic.android.data.OkResult;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.CatalogIndex;
import com.telsania.aic.android.models.Illustration;
import com.telsania.aic.android.utils.Downloader;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads one catalog when clicked. In full mode it clears the local TOC, entries and callouts,
 * then fetches navigation, then page data, then illustrations. Otherwise it skips straight to
 * illustrations. Progress goes to both a notification and the activity overlay.
 */
public class DownloadCatalogListener implements  View.OnClickListener, ICatalogProcessingListener {

    private static String TAG = "DownloadCatalogListener";

    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;

    int id;
    String catalogId;
    private boolean isImageView;
    Context context;
    View view;
    SessionManager session = null;
    private Downloader downloader = null;
    private boolean full;
    private DatabaseHandler db;
    private String langCode;
    /**
     * Size limits passed to getFullCatalogAndAddToDB with the page data request.
     */
    private static final int maxIllustrationWidth = 2048;
    private static final int maxIllustrationHeight = 2048;
    private int total = 0;
    private Integer counter = 0;
    private boolean withErrors = false;
    /**
     * Upper bound on illustration downloads running at once, enforced by the wait loop before each
     * thread starts.
     */
    private static final int maxThreads = 2;
    private volatile Integer runningThreads = 0;
    private IPCApplication application;
    private LibraryActivity mActivity;

    private DownloadCatalogListener instance = null;

    public DownloadCatalogListener(LibraryActivity mActivity, int id, String catalogId, String langCode, boolean isImageView, SessionManager session, boolean full, View view, IPCApplication application) {
        this.id = id;
        this.catalogId = catalogId;
        this.isImageView = isImageView;
        this.session = session;
        this.view = view;
        context = view.getContext();
        downloader = new Downloader(context);
        this.langCode = this.session.getLanguageCode();
        this.full = full;
        this.application = application;
        this.mActivity = mActivity;
        // instance is this object. It is the processing listener passed at 227, and the lock at
        // 268, which is the same monitor as the synchronized resourceDownloaded.
        instance = this;
    }

    @Override
    public void onClick(View view) {
        // Download and every callback below use db, so it must be created here before the worker
        // thread starts.
        db = new DatabaseHandler(context, null, session);

        Toast.makeText(context, R.string.PreparingForDownload, Toast.LENGTH_SHORT).show();
        if (isImageView) {
            // hide # downloads (1)
            view.setVisibility(View.INVISIBLE);

            mActivity.showDownloadOverlay(catalogId, true);
        }

        // icon status to "downloading"
        ImageView img = (ImageView) this.view.findViewById(R.id.img_status_catalog);
        img.setImageResource(R.drawable.pogo_ic_book_online);


        Thread t = new Thread(new Runnable() {
            public void run() {
                Download();
            }
        });
        // The thread is registered under catalogId and id before it starts, so it is already known
        // to DownloadManager when it begins running.
        DownloadManager.getInstance().addJob(catalogId, id, t);

        t.start();
    }

    private void Download() {

        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(context);

        mBuilder.setContentTitle(catalogId)
                .setSmallIcon(R.drawable.pogo_ic_notification)
                .setProgress(0, 0, true);

        mActivity.showDownloadProgress(0, 0, true);


        Notification notice;

        String  preparingForDownload = context.getResources().getString(R.string.PreparingForDownload);
        mBuilder.setContentText(preparingForDownload);

        mActivity.showDownloadOverlayMessage(preparingForDownload);

        // Notification.Builder.build() exists from API 16; older releases use getNotification().
        // Every notify below repeats this split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notice = mBuilder.setOngoing(true).build();
        } else {
            notice = mBuilder.getNotification();
        }
        // Every later notify reuses id, so each update replaces this notification instead of
        // adding one.
        mNotifyManager.notify(id, notice);

        CatalogController controller = new CatalogController(context, session);

        if (full) {
            String cleaningLocalRepositoryForDownload = context.getResources().getString(R.string.CleaningLocalRepositoryForDownload);
            mBuilder.setContentText(cleaningLocalRepositoryForDownload);
            mActivity.showDownloadOverlayMessage(cleaningLocalRepositoryForDownload);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mNotifyManager.notify(id, mBuilder.build());

            } else {
                mNotifyManager.notify(id,mBuilder.getNotification());
            }

            // The status is marked as downloading before the old TOC, entry and callout rows are
            // deleted.
            db.updateCatalogIndexStatus(catalogId, CatalogIndex.STATUS_DOWNLOADING_DATA);

            db.deleteCatalog_TocIndex(catalogId);
            db.deleteCatalog_Entries(catalogId);
            db.deleteCatalog_Callouts(catalogId);

            String downloadingTocData =  context.getResources().getString(R.string.DownloadingTocData);
            mBuilder.setContentText(downloadingTocData);
            mActivity.showDownloadOverlayMessage(downloadingTocData);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mNotifyManager.notify(id, mBuilder.build());

            }
            else {
                mNotifyManager.notify(id,mBuilder.getNotification());
            }

            controller.getCatalogNavigationAndAddToDB(db, catalogId, langCode, downloadTocHandler);
        } else {
            // A non-full download reuses the post-page-data step directly. The null result is
            // never read there.
            downloadPagesSuccess.onSuccessResponse(null);
        }
    }

    ApiSuccessResponseListener downloadPagesSuccess = new ApiSuccessResponseListener() {
        @Override
        public void onSuccessResponse(Object result) {
            // update notification
            String downloadingIllustrations =  context.getResources().getString(R.string.DownloadingIllustrations);
            mBuilder.setContentText(downloadingIllustrations);
            mActivity.showDownloadOverlayMessage(downloadingIllustrations);
            mActivity.showDownloadProgress(100, 0, false);

            mBuilder.setProgress(100, 0, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                mNotifyManager.notify(id, mBuilder.build());
            } else {
                mNotifyManager.notify(id,mBuilder.getNotification());
            }

            // update catalog status (page data downloaded)
            db.updateCatalogIndexStatus(catalogId, CatalogIndex.STATUS_DOWNLOADING_ILLUSTRATIONS);

            // Counters are reset before the URL request, because every error path below reports
            // through resourceDownloaded.
            counter = 0;
            total = 0;
            runningThreads = 0;
            withErrors = false;
            CatalogController_New cc = new CatalogController_New(context,session);
            cc.getIllustrationsS3Urls(db, catalogId, downloadImagesUrlsSuccess,new ApiErrorResponseListener(){
                @Override
                public void onErrorResponse(String errorDetail) {
                    // A failed URL request counts as one failed resource. With total 0, counter 1
                    // reaches it at once, and the catalog is marked
                    // STATUS_DOWNLOADED_MISSING_IMGS.
                    resourceDownloaded(false);
                }

                @Override
                public void onCancelled() {
                    // Cancellation is handed to the activity; no status is written here.
                    mActivity.cancelDownload(catalogId);
                }
            });
        }
    };

    OkResult downloadTocHandler = new OkResult() {
        @Override
        public void onResult(boolean result) {
            if (result) {
                final String downloadingCatalogData =  context.getResources().getString(R.string.DownloadingCatalogData);
                mBuilder.setContentText(downloadingCatalogData);
                mActivity.showDownloadOverlayMessage(downloadingCatalogData);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mNotifyManager.notify(id, mBuilder.build());
                } else {
                    mNotifyManager.notify(id,mBuilder.getNotification());
                }
                CatalogController_New cc = new CatalogController_New(context,session);
                cc.getFullCatalogAndAddToDB(db, catalogId, langCode, maxIllustrationHeight, maxIllustrationWidth, instance, downloadPagesSuccess, downloadCatalogError);
            } else {

                String errorDownloadingCatalog =  context.getResources().getString(R.string.ErrorDownloadingCatalog);

                mBuilder.setContentText(errorDownloadingCatalog);
                mActivity.showDownloadOverlayMessage(errorDownloadingCatalog);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mNotifyManager.notify(id, mBuilder.build());
                } else {
                    mNotifyManager.notify(id, mBuilder.getNotification());
                }
                // A failed TOC step also goes through resourceDownloaded(false). With total 0 this
                // takes the completion branch immediately.
                resourceDownloaded(false);
            }
        }
    };

    ApiSuccessResponseListener<ArrayList<Pair<String, String>>> downloadImagesUrlsSuccess = new ApiSuccessResponseListener<ArrayList<Pair<String, String>>>()
    {
        @Override
        public void onSuccessResponse(final ArrayList<Pair<String, String>> s3Urls) {
            // The illustration loop runs on its own thread, which is attached to the same job
            // after it starts.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        if (s3Urls != null) {
                            total = s3Urls.size();
                            // An empty list completes at once: counter 1 is not below total 0. The
                            // loop below then does not run.
                            if (total == 0) {
                                resourceDownloaded(true);
                            }

                            for (int i = 0; i < total; i++) {
                                // Interruption is checked once per item. Downloads already started
                                // are not stopped.
                                if (Thread.currentThread().isInterrupted())
                                {
                                    break;
                                } else {
                                    final Pair<String, String> illustrationPairId = s3Urls.get(i);

                                    // wait until a download slot is free
                                    while (runningThreads >= maxThreads) {
                                    }
                                    // The increment shares a monitor with the decrement in
                                    // resourceDownloaded, because instance is this.
                                    synchronized (instance)
                                    {
                                        runningThreads++;
                                    }

                                    Thread resourceThread = new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                // The pair's first value is both the illustration's
                                                // database key and the first downloader argument. A
                                                // lookup that throws is caught below and counted as
                                                // a failure.
                                                final Illustration illustration = db.getIllustration(illustrationPairId.first);
                                                // A null file counts as a failed illustration, not
                                                // an exception.
                                                File illustrationFile = downloader.downloadFromURL(illustrationPairId.first, illustrationPairId.second, illustration.Width, illustration.Height);
                                                // update set completed
                                                resourceDownloaded(illustrationFile != null);
                                            } catch (Exception e) {
                                                Crashlytics.logException(e);
                                                e.printStackTrace();
                                                resourceDownloaded(false);
                                            }
                                        }
                                    });
                                    resourceThread.start();
                                }
                            }
                        } else {
                            // A null list is treated like a failed request: one failure, then
                            // completion with missing images.
                            resourceDownloaded(false);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        resourceDownloaded(false);
                    }
                }
            });
            t.start();
            DownloadManager.getInstance().addThreadToJob(catalogId, t);
        }
    };



    /**
     * Called once per finished illustration and by each error path. Completion happens when
     * counter reaches total; with total 5, calls 1 to 4 update progress and call 5 writes the
     * final status.
     */
    private synchronized void resourceDownloaded(boolean success) {
        ++counter;
        --runningThreads;
        if (!success) {
            withErrors = true;
        }
        Log.d("Downloaded", catalogId + ": " + counter + " / " + total);
        if (counter < total) {
            mActivity.showDownloadProgress(total, counter, false);
            mBuilder.setProgress(total, counter, false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mNotifyManager.notify(id,mBuilder.build());
            } else {
                mNotifyManager.notify(id,mBuilder.getNotification());
            }
        } else {

            // update catalog status
            db.updateCatalogIndexStatus(catalogId, withErrors ? CatalogIndex.STATUS_DOWNLOADED_MISSING_IMGS : CatalogIndex.STATUS_DOWNLOADED);

            // The millisecond clock truncated to int serves as the request code, so each
            // completion gets its own PendingIntent rather than sharing one.
            int uniqueID = (int) System.currentTimeMillis();
            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(context, CatalogActivity.class);
            resultIntent.putExtra("com.telsania.aic.android.CATALOG_ID", catalogId);
            // Brings an existing CatalogActivity to the top and reuses it instead of stacking a
            // new one.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            context,
                            uniqueID,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            // setProgress(0, 0, false) removes the bar. Auto-cancel dismisses the notification
            // when it is tapped.
            mBuilder.setProgress(0, 0, false).setContentIntent(resultPendingIntent).setAutoCancel(true);
            // update library fragment
            mActivity.showDownloadProgress(0, 0, false);
            String downloadComplete = context.getResources().getString(R.string.DownloadComplete);
            mBuilder.setContentText(downloadComplete);
            mActivity.showDownloadOverlayMessage(downloadComplete);


            // Clearing ongoing lets the user swipe the finished notification away.
            mBuilder.setOngoing(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mNotifyManager.notify(id,mBuilder.build());
            } else {
                mNotifyManager.notify(id,mBuilder.getNotification());
            }
            mActivity.showDownloadOverlay(null, false);

            if (context != null) {
                // GA
                Tracker tracker = application.getTracker(IPCApplication.TrackerName.APP_TRACKER);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("data")
                        .setAction("downloadCatalog")
                        .setLabel(catalogId + "-" + langCode)
                        .build());
            }
        }
    }

    /**
     * A page data error counts as a failed resource and uses the same completion path.
     */
    ApiErrorResponseListener downloadCatalogError = new ApiErrorResponseListener() {
        @Override
        public void onErrorResponse(String error) {
            resourceDownloaded(false);
        }
        @Override
        public void onCancelled() {
            mActivity.cancelDownload(catalogId);
        }
    };


    Runnable showProcessingRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String proccesing =  context.getResources().getString(R.string.Processing);
                // notify processing
                mBuilder.setContentText(proccesing);
                mActivity.showDownloadOverlayMessage(proccesing);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mNotifyManager.notify(id,mBuilder.build());
                else mNotifyManager.notify(id,mBuilder.getNotification());

            } catch (Exception e) {
                // A failure while posting the status is counted as a failed resource.
                Crashlytics.logException(e);
                e.printStackTrace();
                resourceDownloaded(false);
            }
        }
    };

    /**
     * Receives progress on a 0 to 100 scale from the page data step, where this object is passed
     * as the listener.
     */
    @Override
    public void processingUpdate(int percentage) {
        // notify download
        String  proccesing =  context.getResources().getString(R.string.Processing);
        mBuilder.setContentText(proccesing);
        mActivity.showDownloadOverlayMessage(proccesing);
        mActivity.showDownloadProgress(100, percentage, false);
        mBuilder.setProgress(100, percentage, false);

        Log.d(TAG, "processingUpdate:" + percentage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotifyManager.notify(id,mBuilder.build());
        } else {
            mNotifyManager.notify(id,mBuilder.getNotification());
        }
    }
}
