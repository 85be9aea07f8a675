package com.zalvero.ebookapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalvero.aikdewana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest
{
    /** Starts the launcher activity as the app does and waits for the PDF view's load callback. */
    static ReadActivity open() throws InterruptedException
    {
        ReadActivity activity=Robolectric.buildActivity(ReadActivity.class).setup().get();
        Spinner dropdown=activity.findViewById(R.id.page_dropdown);
        long deadline=System.currentTimeMillis()+10000;
        while(dropdown.getAdapter()==null && System.currentTimeMillis()<deadline)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void opensTheBookAndListsItsPages() throws InterruptedException
    {
        ReadActivity activity=open();
        PDFView pdfView=activity.findViewById(R.id.pdfView);
        Spinner dropdown=activity.findViewById(R.id.page_dropdown);

        assertEquals(5, pdfView.getPageCount());
        assertEquals(5, dropdown.getAdapter().getCount());
        for(int p=0;p<5;++p)
        {
            assertEquals(Integer.toString(p+1), dropdown.getAdapter().getItem(p));
        }
        assertEquals(0, pdfView.getCurrentPage());
    }
}
