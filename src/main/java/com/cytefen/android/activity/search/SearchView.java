package com.cytefen.android.activity.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cursoradapter.widget.CursorAdapter;

import com.cytefen.android.R;

public class SearchView extends androidx.appcompat.widget.SearchView {

    /**
     * Started in the constructor. It serves the searchable-info lookup in init and is quit once
     * that result reaches the main thread, when init has no launch activity, or when the view is detached.
     */
    private final HandlerThread backgroundHandlerThread = new HandlerThread("GetSearchableInfoBackgroundThread");
    private final Handler mainHandler;
    private final Handler backgroundhandler;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundHandlerThread.start();
        backgroundhandler = new Handler(backgroundHandlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public interface Listener {
        void onBarcodeIconTapped();
    }

    /**
     * The adapter is the history list of the caller's search: the current one (SearchSuggestionAdapter) or the older
     * search screen's (SearchSuggestionListAdapter); it is both the query text listener and the suggestions source.
     */
    public <A extends CursorAdapter & OnQueryTextListener> void init(boolean expand, CharSequence searchHintTxt, A adapter, ComponentName launchActivity, Listener barcodeListener) {
        setQueryHint(searchHintTxt);
        // The expand flag is passed as iconified-by-default, so true starts collapsed to an icon.
        setIconifiedByDefault(expand);
        if (launchActivity != null) {
            final SearchManager searchManager =
                    (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);

            // Look up the searchable info off the main thread, then apply it on the main thread.
            backgroundhandler.post(() -> {
                SearchableInfo searchableInfo = null;
                if (searchManager != null) {
                    searchableInfo = searchManager.getSearchableInfo(launchActivity);
                }
                SearchableInfo finalSearchableInfo = searchableInfo;
                mainHandler.post(() -> {
                    if (finalSearchableInfo != null) {
                        setSearchableInfo(finalSearchableInfo);
                    }
                    // After this, posts to backgroundhandler are no longer run.
                    backgroundHandlerThread.quitSafely();
                });
            });
        } else {
            backgroundHandlerThread.quitSafely();
        }
        // The one adapter is both the query text listener and the suggestions source.
        setOnQueryTextListener(adapter);
        setSuggestionsAdapter(adapter);
        addBarcodeCapture(barcodeListener);
    }

    private void addBarcodeCapture(Listener listener) {
        // Adds the barcode button at the end of the search plate, after the query field.
        LinearLayout searchPlate = (LinearLayout) findViewById(R.id.search_plate);
        ImageView barcodeButton = new ImageView(getContext());
        final String barcode_tip = getResources().getString(R.string.search_barcode_tooltip);
        barcodeButton.setOnClickListener(v -> listener.onBarcodeIconTapped());
        barcodeButton.setTooltipText(barcode_tip);
        barcodeButton.setImageResource(R.drawable.ic_action_bar_barcode);
        // Only left and top padding are set. Right and bottom stay 0.
        barcodeButton.setPadding(getResources().getDimensionPixelSize(R.dimen.search_barcode_padding_left),
                getResources().getDimensionPixelSize(R.dimen.search_barcode_padding_top), 0, 0);
        searchPlate.addView(barcodeButton);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        backgroundHandlerThread.quitSafely();
    }
}
