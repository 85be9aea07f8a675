/*
 * Robolectric tests of the About screen. Each row becomes a "key=value icon" string, where icon is
 * the entry name of the resource the row's drawable came from, or "none" when the ImageView has no
 * drawable. One test checks both rows the activity builds. The other gives AboutAdapter an item
 * whose icon name matches no drawable.
 */
package com.zalvero.ebookapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvero.aikdewana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest
{
    static String row(View row)
    {
        ImageView icon=row.findViewById(R.id.about_row_icon);
        // getCreatedFromResId is Robolectric's record of the resource a drawable was loaded from,
        // so icons are compared by name rather than by pixels.
        return ((TextView) row.findViewById(R.id.about_row_key)).getText()+"="+((TextView) row.findViewById(R.id.about_row_value)).getText()
                +" "+(icon.getDrawable()==null ? "none" : row.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
    }

    @Test
    public void listsTheAppsNameAndVersion()
    {
        ListView list=Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.about_list);
        List<String> rows=new ArrayList<>();
        for(int i=0;i<list.getChildCount();++i)
        {
            rows.add(row(list.getChildAt(i)));
        }
        // "E-book Reader" and "1.0" are the app_name and version_name string resources that the
        // activity reads.
        assertEquals(List.of("App=E-book Reader about_app", "Version=1.0 about_version"), rows);
    }

    @Test
    public void rowWithAnUnknownIconNameShowsNoIcon()
    {
        AboutActivity activity=Robolectric.buildActivity(AboutActivity.class).setup().get();
        ArrayList<AboutItem> items=new ArrayList<>(List.of(new AboutItem("no_such_icon","Key","Value")));
        // A null convertView makes the adapter build a new row rather than reuse one.
        View row=new AboutAdapter(items, activity).getView(0, null, null);
        assertEquals("Key=Value none", row(row));
    }
}
