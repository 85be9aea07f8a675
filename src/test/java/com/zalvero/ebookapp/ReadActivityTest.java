/*
 * Robolectric tests of the reader screen, plus helpers that ReadActivityAdsTest and Launch reuse.
 * open builds ReadActivity and polls until the page dropdown has an adapter, which the tests treat
 * as the sign that the book has loaded. turnTo selects a page after moving Robolectric's clock, so
 * time-based rules can be driven. assertPage requires the PDF view's page, the stored
 * lastVisiblePageNumber and the dropdown label to agree. Preferences persist across open calls
 * within a test, so a later open sees the state an earlier one stored.
 */
package com.zalvero.ebookapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalvero.aikdewana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest
{
    /** Starts the launcher activity as the app does and waits for the PDF view's load callback. */
    static ReadActivity open() throws InterruptedException
    {
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // launch would.
        ReadActivity activity=Robolectric.buildActivity(ReadActivity.class).setup().get();
        Spinner dropdown=activity.findViewById(R.id.page_dropdown);
        // The book is decoded on a real background thread: wait up to 10 s of real time.
        for(int i=0;i<1000 && dropdown.getAdapter()==null;++i)
        {
            // Each pass runs main-thread callbacks that have been posted, so a result posted from
            // the background thread can arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Drains the looper once more after the loop ends. This happens whether the adapter
        // arrived or all 1000 passes ran out, and a timeout raises no error here.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void click(ReadActivity activity, int id)
    {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted before the caller makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns to a page through the dropdown, after some time on Robolectric's clock. */
    static void turnTo(ReadActivity activity, long afterMillis, int page)
    {
        // Idling first moves the clock that ReadActivity reads, so the selection lands that many
        // milliseconds after the previous turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMillis));
        ((Spinner) activity.findViewById(R.id.page_dropdown)).setSelection(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences preferences(ReadActivity activity)
    {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    static int icon(ReadActivity activity, int id)
    {
        // Drawables are compared by the resource they were created from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The page the PDF view shows, the page stored and the dropdown's label agree. */
    static void assertPage(ReadActivity activity, int page)
    {
        assertEquals(page, ((PDFView) activity.findViewById(R.id.pdfView)).getCurrentPage());
        // The default of -1 makes any page check fail when no page is stored.
        assertEquals(page, preferences(activity).getInt(activity.getString(R.string.lastVisiblePageNumber), -1));
        // Dropdown labels are 1-based strings, so page index 0 shows as "1".
        assertEquals(Integer.toString(page+1), ((Spinner) activity.findViewById(R.id.page_dropdown)).getSelectedItem());
    }

    @Test
    public void opensTheBookAndListsItsPages() throws InterruptedException
    {
        ReadActivity activity=open();
        Spinner dropdown=activity.findViewById(R.id.page_dropdown);

        // PdfiumCore reads five leaf pages from the book's page tree, and the dropdown lists one
        // label for each.
        assertEquals(5, ((PDFView) activity.findViewById(R.id.pdfView)).getPageCount());
        assertEquals(5, dropdown.getAdapter().getCount());
        for(int p=0;p<5;++p)
        {
            assertEquals(Integer.toString(p+1), dropdown.getAdapter().getItem(p));
        }
        assertPage(activity, 0);
    }

    @Test
    public void turnsPagesWithTheButtonsAndTheDropdown() throws InterruptedException
    {
        ReadActivity activity=open();

        click(activity, R.id.Next);
        assertPage(activity, 1);
        click(activity, R.id.Prev);
        assertPage(activity, 0);

        turnTo(activity, 0, 4);
        assertPage(activity, 4);
        // Next on the last page, index 4, leaves the reader there.
        click(activity, R.id.Next);
        assertPage(activity, 4);
    }

    @Test
    public void reopensAtTheStoredPage() throws InterruptedException
    {
        // Each open is a new activity sharing the same preferences. The first opens at page 0 and
        // moves to 1; the second reopens at 1 and moves to 2.
        click(open(), R.id.Next);
        click(open(), R.id.Next);

        assertPage(open(), 2);
    }

    @Test
    public void bookmarkButtonTogglesTheCurrentPage() throws InterruptedException
    {
        ReadActivity activity=open();
        String key=activity.getString(R.string.bookmarks);

        click(activity, R.id.Next);
        click(activity, R.id.bookmark);
        // Bookmarks are stored as a JSON-style array of page-index strings, so "1" is the second
        // page.
        assertEquals("[\"1\"]", preferences(activity).getString(key, null));
        assertEquals(R.drawable.star_filled, icon(activity, R.id.bookmark));
        assertEquals("Current page added to bookmarks", ShadowToast.getTextOfLatestToast());

        // Adding a page that is already bookmarked still leaves a single entry.
        activity.addBookmark(1);
        assertEquals("[\"1\"]", preferences(activity).getString(key, null));

        click(activity, R.id.bookmark);
        assertEquals("[]", preferences(activity).getString(key, null));
        assertEquals(R.drawable.star_hollow, icon(activity, R.id.bookmark));
        assertEquals("Current page removed from bookmarks", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void darkReaderButtonSwitchesAndKeepsNightMode() throws InterruptedException
    {
        ReadActivity activity=open();

        click(activity, R.id.darkReader);
        assertEquals("Switched to Dark mode", ShadowToast.getTextOfLatestToast());

        // Reopening checks that night mode was stored, by reading PDFView's private nightMode
        // field and the button's icon.
        activity=open();
        assertEquals(true, ReflectionHelpers.getField(activity.findViewById(R.id.pdfView), "nightMode"));
        assertEquals(R.drawable.dark_reader_dark, icon(activity, R.id.darkReader));

        // A second click switches back to light mode and swaps the icon.
        click(activity, R.id.darkReader);
        assertEquals(false, ReflectionHelpers.getField(activity.findViewById(R.id.pdfView), "nightMode"));
        assertEquals(R.drawable.dark_reader_light, icon(activity, R.id.darkReader));
        assertEquals("Switched to Light mode", ShadowToast.getTextOfLatestToast());
    }
}
