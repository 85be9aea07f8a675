/*
 * Shows a PDF bundled in the app's assets as a horizontally swiped, page-snapping reader, with a
 * page spinner, bookmark and dark-mode buttons, and banner and interstitial ads. The current page,
 * the bookmarks (a Gson JSON list of page indexes as strings) and the dark-mode flag all live in
 * the default SharedPreferences, and each check reads them back from there. onCreate runs
 * initViews before setupPdfViewer, so the viewer finds preferences ready for its start page and
 * night mode. loadComplete then builds the spinner, and each page change saves the page, syncs the
 * spinner and the bookmark star, and counts toward the next interstitial.
 */
package com.zalvero.ebookapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zalvero.aikdewana.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the viewer's page-change and load-complete listener and as the page spinner's selection
 * listener.
 */
public class ReadActivity extends AppCompatActivity implements OnPageChangeListener,
        OnLoadCompleteListener,
        AdapterView.OnItemSelectedListener
{
    private final String TAG=ReadActivity.class.getSimpleName();
    private PDFView pdfView;
    private ConstraintLayout navigationBar;
    
    private SharedPreferences preferences;

    private FrameLayout bannerContainer;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    // Holds the one pending interstitial load: each new request replaces it.
    private final Handler interstitialLoader=new Handler();


    /**
     * Counts page changes since the last interstitial triggered by page count; changes that come
     * 500 ms or less after the last counted one are not counted.
     */
    private int pagesSinceAd;
    /**
     * Clock times in milliseconds of the last counted page change and of the last time-triggered
     * interstitial; initViews sets both to the creation time.
     */
    private long lastPageChangeTime, lastInterstitialTime;

    /**
     * Sizes an anchored adaptive banner from the container width in density-independent pixels,
     * e.g. 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize getAdSize()
    {
        Display display=getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics=new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density=outMetrics.density;

        float adWidthPixels=bannerContainer.getWidth();
        // The container reports a width of 0 until it is laid out, so the full screen width stands
        // in.
        if(adWidthPixels==0) {
            adWidthPixels=outMetrics.widthPixels;
        }

        int adWidth=(int)(adWidthPixels/ density);

        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this,adWidth);
    }

    /**
     * One-based page labels for the spinner; both fields stay null until loadComplete, which is
     * why onPageChanged checks pageDropdown.
     */
    String[] pageNames;
    Spinner pageDropdown;

    /**
     * Returns null when nothing has been saved yet, so every caller treats null as an empty list.
     */
    private ArrayList<String> loadBookmarks()
    {
        Gson gson=new Gson();

        String strBookmarks=preferences.getString(
                getString(R.string.bookmarks),
                null
        );

        ArrayList<String> bookmarks=gson.fromJson(strBookmarks, new TypeToken<ArrayList<String>>(){}.getType());

        return bookmarks;
    }

    /**
     * Sets the preferences field that the save methods use without fetching it again, so it must
     * run before any page change or button handler can save.
     */
    private void initViews()
    {
        pdfView=findViewById(R.id.pdfView);
        navigationBar=findViewById(R.id.navigationBar);
        preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        pagesSinceAd=0;
        lastPageChangeTime=System.currentTimeMillis();
        lastInterstitialTime=System.currentTimeMillis();
    }

    /**
     * Places a new banner AdView in the container, sized by getAdSize, and requests an ad; once
     * one loads, the PDF view and navigation bar are moved up above it.
     */
    private void loadBannerAd()
    {
        bannerAd=new AdView(this);

        bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));

        // Clearing the container first keeps only one banner in it.
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAd);

        AdSize adSize=getAdSize();
        bannerAd.setAdSize(adSize);

        AdRequest adRequest=new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        bannerAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The PDF view's bottom margin is the banner height plus 50 dp, converted to
                // pixels, e.g. a 60 dp banner at density 2 gives 220 px.
                int adHeight=adSize.getHeight();

                int tempBottomMargin=adHeight+50;
                int pixel=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,tempBottomMargin,getResources().getDisplayMetrics());
                ViewGroup.MarginLayoutParams pdfViewLayoutParams=(ViewGroup.MarginLayoutParams) pdfView.getLayoutParams();
                pdfViewLayoutParams.bottomMargin=pixel;
                pdfView.setLayoutParams(pdfViewLayoutParams);

                // The navigation bar sits directly on top of the banner, so its margin is the
                // banner height alone.
                int navigationBarBottomMargin=adHeight;
                int pixel1=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,navigationBarBottomMargin,getResources().getDisplayMetrics());
                ConstraintLayout.LayoutParams navigationBarLayoutParams=(ConstraintLayout.LayoutParams) navigationBar.getLayoutParams();
                navigationBarLayoutParams.bottomMargin=pixel1;
                navigationBar.setLayoutParams(navigationBarLayoutParams);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                // Retry loading the banner after 30 seconds
                ScheduledExecutorService executor= Executors.newSingleThreadScheduledExecutor();
                // The delayed task runs on the executor's thread, so it posts the load back to the
                // UI thread and skips it if the activity was destroyed in the meantime.
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!isDestroyed()) {
                                    bannerAd.loadAd(new AdRequest.Builder().build());
                                }
                            }
                        });
                    }
                }, 30, TimeUnit.SECONDS);
                // The thread ends once the retry has run.
                executor.shutdown();
            }

            @Override
            public void onAdClosed() {}

        });
    }

    /**
     * Requests one interstitial and stores it for showInterstitialAd; a failed load, a failed show
     * or a shown ad each schedules another load through interstitialLoader 5 seconds later.
     */
    private void loadInterstitialAd()
    {
        Log.d(TAG,"interstitialAd loadInterstitialAd called");
        // A closed reader loads no more ads.
        if(isDestroyed())
        {
            return;
        }

        AdRequest adRequest=new AdRequest.Builder().build();

        InterstitialAd.load(
                this,
                getString(R.string.interstitial_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd)
                    {
                        Log.d(TAG,"interstitialAd onAdLoaded");

                        // Stays stored until it is shown, so one loaded ad can wait across many
                        // page changes.
                        ReadActivity.this.interstitialAd=interstitialAd;

                        ReadActivity.this.interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback(){

                            // Nothing to do here, because the next load was already queued when
                            // the ad was shown.
                            @Override
                            public void onAdDismissedFullScreenContent()
                            {

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError)
                            {
                                // Pending loads are dropped first, so only one retry is ever
                                // queued.
                                interstitialLoader.removeCallbacksAndMessages(null);
                                interstitialLoader.postDelayed(() -> loadInterstitialAd(), 5 * 1000); // 5 seconds delay
                            }

                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                // An interstitial is shown once, so the reference is cleared as
                                // soon as it is shown and a fresh one is loaded 5 seconds later.
                                ReadActivity.this.interstitialAd=null;

                                interstitialLoader.removeCallbacksAndMessages(null);
                                interstitialLoader.postDelayed(() -> loadInterstitialAd(), 5 * 1000); // 5 seconds delay
                            }

                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        Log.d(TAG,loadAdError.getMessage());

                        // Loading retries every 5 seconds until one succeeds or the reader is closed.
                        ReadActivity.this.interstitialAd=null;

                        interstitialLoader.removeCallbacksAndMessages(null);
                        interstitialLoader.postDelayed(() -> loadInterstitialAd(), 5 * 1000); // 5 seconds delay
                    }

                }
        );
    }

    private void setupPdfViewer()
    {
        // Opens the asset named by the name string resource at the saved page, with this activity
        // receiving load and page-change events.
        PDFView.Configurator configurator=pdfView.fromAsset(getString(R.string.name));
        configurator.enableSwipe(true);
        configurator.swipeHorizontal(true);
        configurator.enableDoubletap(true);
        configurator.defaultPage(getLastVisiblePage());
        configurator.onLoad(this);
        configurator.onPageChange(this);
        configurator.enableAnnotationRendering(false);
        // The document is opened with the app_id string resource as its password.
        configurator.password(getString(R.string.app_id));
        configurator.enableAntialiasing(true);
        configurator.spacing(0);
        configurator.autoSpacing(false);
        // Each page is scaled to fit both width and height, and with pageSnap and pageFling a
        // swipe comes to rest on a single page.
        configurator.pageFitPolicy(FitPolicy.BOTH);
        configurator.fitEachPage(false);
        configurator.pageSnap(true);
        configurator.pageFling(true);
        configurator.nightMode(isDarkModeEnabled());
        configurator.load();

        // The icon is set from the stored preference, the same value passed to nightMode above.
        updateDarkReaderIcon();
    }

    /**
     * Writes the whole list back as JSON and replaces the stored one; apply writes to disk
     * asynchronously, but later reads through the same preferences see the new list at once, which
     * updateBookmarkIcon relies on right after a toggle.
     */
    private void saveBookmarks(ArrayList<String> bookmarks)
    {
        SharedPreferences.Editor editor=preferences.edit();

        Gson gson=new Gson();
        String strBookmarks=gson.toJson(bookmarks);
        editor.putString(getString(R.string.bookmarks),strBookmarks);

        editor.apply();
    }

    /**
     * Shows a filled star when the current zero-based page index is in the bookmarks and a hollow
     * one otherwise.
     */
    private void updateBookmarkIcon()
    {
        int currentPage=pdfView.getCurrentPage();

        ImageButton bookmarkBtn=findViewById(R.id.bookmark);

        if(isBookmarked(currentPage))
        {
            bookmarkBtn.setBackground(getResources().getDrawable(R.drawable.star_filled));
        }
        else
        {
            bookmarkBtn.setBackground(getResources().getDrawable(R.drawable.star_hollow));
        }
    }

    /**
     * Picks the button image from the stored flag, so callers must save a new mode before calling
     * this.
     */
    private void updateDarkReaderIcon()
    {
        boolean isDarkModeEnabled=isDarkModeEnabled();

        ImageButton darkReaderBtn=findViewById(R.id.darkReader);

        if(isDarkModeEnabled)
        {
            darkReaderBtn.setBackground(getResources().getDrawable(R.drawable.dark_reader_dark));
        }
        else
        {
            darkReaderBtn.setBackground(getResources().getDrawable(R.drawable.dark_reader_light));
        }
    }

    /**
     * Stores the zero-based page index as a string, e.g. index 4 becomes "4"; if it is already
     * present, nothing is written.
     */
    public void addBookmark(int pageNo)
    {
        ArrayList<String> bookmarks=loadBookmarks();

        if(bookmarks==null)
        {
            bookmarks=new ArrayList<>();
        }

        String strPageNo=Integer.toString(pageNo);

        if(!bookmarks.contains(strPageNo))
        {
            bookmarks.add(strPageNo);
            saveBookmarks(bookmarks);
        }
    }

    /**
     * Toggles the current page's bookmark, then redraws the star from the stored list.
     */
    public void bookmarkBtnClick(View view)
    {
        int currentPage=pdfView.getCurrentPage();

        if(isBookmarked(currentPage))
        {
            removeBookmark(currentPage);
            Toast.makeText(this,"Current page removed from bookmarks",Toast.LENGTH_SHORT).show();
        }
        else
        {
            addBookmark(currentPage);
            Toast.makeText(this,"Current page added to bookmarks",Toast.LENGTH_SHORT).show();
        }

        updateBookmarkIcon();
    }

    /**
     * Builds one-based labels, e.g. pageCount 3 gives {"1","2","3"}; a pageCount of 0 gives an
     * empty array.
     */
    public String[] createPageNames(int pageCount)
    {
        String[] preNames=new String[pageCount];

        for(int p=0;p<pageCount;++p)
        {
            preNames[p]=Integer.toString(p+1);
        }

        return preNames;
    }

    /**
     * Flips the stored mode, then re-renders with loadPages so the change shows at once. It saves
     * the new flag before updateDarkReaderIcon reads it back.
     */
    public void darkReaderBtnClick(View view)
    {
        boolean isCurrentlyNightMode=isDarkModeEnabled();
        boolean toBeNightMode=!isCurrentlyNightMode;

        pdfView.setNightMode(toBeNightMode);
        pdfView.loadPages();

        saveDarkMode(toBeNightMode);

        updateDarkReaderIcon();

        Toast.makeText(this,"Switched to "+(toBeNightMode ? "Dark" : "Light")+" mode",Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the preferences on every call and returns false when no flag has been saved.
     */
    public boolean isDarkModeEnabled()
    {
        preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return preferences.getBoolean(
                getString(R.string.darkReader),
                false
        );
    }

    /**
     * Returns false when no bookmark list exists yet.
     */
    public Boolean isBookmarked(int pageNo)
    {
        ArrayList<String> bookmarks=loadBookmarks();

        String strPageNo=Integer.toString(pageNo);

        if(bookmarks!=null)
        {
            if(bookmarks.contains(strPageNo))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Saved zero-based page index, or 0 when none is stored; setupPdfViewer and loadComplete both
     * start from it.
     */
    public int getLastVisiblePage()
    {
        preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return preferences.getInt(
                getString(R.string.lastVisiblePageNumber),
                0
        );
    }

    /**
     * Does nothing, and writes nothing, when no list is stored or the page is not in it.
     */
    public void removeBookmark(int pageNo)
    {
        ArrayList<String> bookmarks=loadBookmarks();

        if(bookmarks==null)
        {
            return;
        }

        String strPageNo=Integer.toString(pageNo);

        if(!bookmarks.contains(strPageNo))
        {
            return;
        }

        // The argument is a String, so remove(Object) deletes the matching entry rather than
        // treating the value as a list position.
        bookmarks.remove(strPageNo);
        saveBookmarks(bookmarks);
    }

    /**
     * Receives a zero-based page index.
     */
    @Override
    public void onPageChanged(int page, int pageCount)
    {
        saveLastVisiblePage(page);

        if(pageDropdown!=null)
        {
            // Spinner labels are one-based, so page index 4 selects the label "5".
            pageDropdown.setSelection(((ArrayAdapter) pageDropdown.getAdapter()).getPosition(Integer.toString(page+1)));
        }

        updateBookmarkIcon();

        long currentTime=System.currentTimeMillis();
        long timeSinceLastChange=currentTime-lastPageChangeTime;
        if (timeSinceLastChange > 500) // Ignore changes that occurred too close to the last change
        {
            pagesSinceAd++;
            lastPageChangeTime=currentTime;
        }

        // Page count is checked first, against the interstitialAdDisplayAfterPageCounts resource;
        // otherwise elapsed time is checked against interstitialAdDisplayAfterSeconds. E.g. with
        // 10 and 120, the tenth counted change triggers an ad and resets only the count, while a
        // change 120 s after the last time trigger resets only the clock. Both reset even when no
        // ad was ready.
        if(pagesSinceAd>=Integer.parseInt(getString(R.string.interstitialAdDisplayAfterPageCounts)))
        {
            showInterstitialAd();
            pagesSinceAd=0;
        }
        else
        if(currentTime-lastInterstitialTime>=(1000 * Long.parseLong(getString(R.string.interstitialAdDisplayAfterSeconds))))
        {
            showInterstitialAd();
            lastInterstitialTime=currentTime;
        }

    }

    /**
     * Runs when the document has loaded: builds the spinner from the page count, selects the saved
     * page, and then registers the selection listener.
     */
    @Override
    public void loadComplete(int pages)
    {
        pageNames=createPageNames(pages);
        pageDropdown=findViewById(R.id.page_dropdown);

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pageNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        pageDropdown.setAdapter(adapter);

        pageDropdown.setSelection(((ArrayAdapter) pageDropdown.getAdapter()).getPosition(Integer.toString(getLastVisiblePage()+1)));
        pageDropdown.setOnItemSelectedListener(this);
    }

    /**
     * Uses the preferences field set by initViews.
     */
    public void saveDarkMode(boolean isDarkMode)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putBoolean(getString(R.string.darkReader),isDarkMode);

        editor.apply();
    }

    /**
     * Uses the preferences field set by initViews and stores the zero-based index.
     */
    public void saveLastVisiblePage(int lastVisiblePageNumber)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putInt(getString(R.string.lastVisiblePageNumber),lastVisiblePageNumber);

        editor.apply();
    }

    /**
     * Triggered by the page-change rules and by the back button.
     */
    public void showInterstitialAd()
    {
        // With no ad ready, nothing is shown for this trigger, and a load is requested 2 seconds
        // later in place of any pending one.
        if(interstitialAd!=null)
        {
            interstitialAd.show(ReadActivity.this);
        }
        else
        {
            interstitialLoader.removeCallbacksAndMessages(null);
            interstitialLoader.postDelayed(() -> loadInterstitialAd(), 2 * 1000); // 2 seconds delay
        }
    }

    /**
     * Moves forward one page with animation; on the last page it does nothing.
     */
    public void nextBtnClick(View view)
    {
        if(pdfView.getCurrentPage()<pdfView.getPageCount()-1)
        {
            pdfView.jumpTo(pdfView.getCurrentPage()+1,true);
        }
    }

    /**
     * The ad is asked to show before the default back handling runs.
     */
    @Override
    public void onBackPressed()
    {
        showInterstitialAd();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_read);

        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(null).build());

        // Initialization completes in the background with an empty callback; ad requests below do
        // not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // initViews must come before setupPdfViewer, which reads the saved page and night mode.
        initViews();

        setupPdfViewer();

        bannerContainer=findViewById(R.id.banner_ad_view_container);
        // Posting delays the banner until the container has been laid out, so getAdSize can read
        // its real width.
        bannerContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        loadInterstitialAd();

    }

    /**
     * Labels are one-based, so selecting "5" jumps to page index 4 without animation.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        Object item=adapterView.getItemAtPosition(i);
        int parsedIntegerValue=Integer.parseInt(item.toString());
        pdfView.jumpTo(parsedIntegerValue-1,false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    @Override
    public void onPause()
    {
        // bannerAd stays null until the posted loadBannerAd has run.
        if (bannerAd!= null)
        {
            bannerAd.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // bannerAd stays null until the posted loadBannerAd has run.
        if (bannerAd!= null)
        {
            bannerAd.resume();
        }
    }

    /**
     * Moves back one page with animation.
     */
    public void prevBtnClick(View view)
    {
        if(pdfView.getCurrentPage()>=0)
        {
            pdfView.jumpTo(pdfView.getCurrentPage()-1,true);
        }
    }

}
