/*
 * Builds the About screen: two rows, the app name and the version name read from string resources,
 * each tagged with an icon drawable name, which AboutAdapter shows in the about_list ListView.
 */
package com.zalvero.ebookapp;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvero.aikdewana.R;

import java.util.ArrayList;

/**
 * Lists the app's name and version through AboutAdapter.
 */
public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ArrayList<AboutItem> items=new ArrayList<>();
        // The first argument is a drawable's resource entry name, which AboutActivityTest expects
        // the row to show as its icon.
        items.add(new AboutItem("about_app","App",getString(R.string.app_name)));
        items.add(new AboutItem("about_version","Version",getString(R.string.version_name)));

        ListView list=findViewById(R.id.about_list);
        list.setAdapter(new AboutAdapter(items,this));
    }
}
