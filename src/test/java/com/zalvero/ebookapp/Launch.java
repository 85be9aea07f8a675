/*
 * A Robolectric run that acts as the app's start rather than as a check: it opens ReadActivity
 * through ReadActivityTest.open, which waits for the book to load. It then prints the content view
 * tree depth first, one line per view, indenting each level by two spaces.
 */
package com.zalvero.ebookapp;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (not a test): opens ReadActivity as the launcher does and prints its screen's views. */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void start() throws InterruptedException
    {
        print(ReadActivityTest.open().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent)
    {
        // Each line shows the class name, the id's entry name when the id is positive, and the
        // laid-out size in pixels.
        String line=indent+view.getClass().getSimpleName()+(view.getId()>0 ? " "+view.getResources().getResourceEntryName(view.getId()) : "")+" "+view.getWidth()+"x"+view.getHeight();
        if(view instanceof TextView) line+=" \""+((TextView) view).getText()+"\"";
        if(view instanceof Spinner) line+=" on \""+((Spinner) view).getSelectedItem()+"\" of "+((Spinner) view).getCount();
        // The background's source resource id, or 0 when the view has no background.
        int icon=view.getBackground()==null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
        System.out.println(line+(icon>0 ? " "+view.getResources().getResourceEntryName(icon) : ""));
        // A Spinner's children are skipped because its line already shows the selected item and
        // the item count.
        for(int i=0;view instanceof ViewGroup && !(view instanceof Spinner) && i<((ViewGroup) view).getChildCount();++i)
        {
            print(((ViewGroup) view).getChildAt(i), indent+"  ");
        }
    }
}
