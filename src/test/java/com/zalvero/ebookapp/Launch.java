package com.zalvero.ebookapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (not a test; the README's start command runs it): opens
 * ReadActivity as the launcher does and prints the views on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void start() throws InterruptedException
    {
        ReadActivity activity=ReadActivityTest.open();
        System.out.println(activity.getString(com.zalvero.aikdewana.R.string.app_name)+", action bar shown: "+activity.getSupportActionBar().isShowing());
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent)
    {
        String line=indent+view.getClass().getSimpleName()
                +(view.getId()>0 ? " "+view.getResources().getResourceEntryName(view.getId()) : "")
                +" "+view.getWidth()+"x"+view.getHeight()+" px";
        if(view instanceof TextView) line+=" \""+((TextView) view).getText()+"\"";
        if(view instanceof Spinner) line+=" selected \""+((Spinner) view).getSelectedItem()+"\" of "+((Spinner) view).getCount();
        Drawable background=view.getBackground();
        int res=background==null ? 0 : shadowOf(background).getCreatedFromResId();
        if(res>0) line+=" icon "+view.getResources().getResourceEntryName(res);
        System.out.println(line);
        if(view instanceof ViewGroup && !(view instanceof Spinner))
        {
            for(int i=0;i<((ViewGroup) view).getChildCount();++i) print(((ViewGroup) view).getChildAt(i), indent+"  ");
        }
    }
}
