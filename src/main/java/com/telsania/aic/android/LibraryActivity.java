package com.telsania.aic.android;

import androidx.fragment.app.FragmentActivity;

public class LibraryActivity extends FragmentActivity {

    public void reloadListFragment() {
    }

    public void showDownloadOverlay(String catalogId, boolean show) {
    }

    public void showDownloadProgress(int max, int progress, boolean indeterminate) {
    }

    public void showDownloadOverlayMessage(String message) {
    }

    public void cancelDownload(String catalogId) {
    }
}
