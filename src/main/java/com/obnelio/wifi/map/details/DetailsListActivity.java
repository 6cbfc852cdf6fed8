/*
 * Lists the hotspots passed as an ArrayList<ListBean> under the intent extra "list", one row per
 * bean through DetailsListAdapter. Tapping a row passes that bean to DetailsActivity under the key
 * "point". The map button opens MapActivity and closes this list, while back only closes it.
 */
package com.obnelio.wifi.map.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennora.BaseActivity;
import com.obnelio.wifi.R;
import com.obnelio.wifi.map.view.MapActivity;

import java.util.ArrayList;

/**
 * 热点列表
 */
public class DetailsListActivity extends BaseActivity{

    private ListView listView;
    private ArrayList<ListBean> pointList;
    private DetailsListAdapter adapter;
    private ImageView mapButton;
    private RelativeLayout backLayout;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.du);
        listView = (ListView) findViewById (R.id.tc);
        mapButton = (ImageView) findViewById (R.id.tb);
        backLayout = (RelativeLayout) findViewById (R.id.t_);
        Intent intent = getIntent ();
        if (intent != null) {
            // The cast is unchecked, and a missing extra leaves pointList null.
            pointList = (ArrayList<ListBean>) intent.getSerializableExtra ("list");
        }
        // With a null or empty list no adapter is set, so the view stays empty and the row click
        // listener never fires.
        if (pointList != null && pointList.size () > 0) {
            adapter = new DetailsListAdapter (DetailsListActivity.this, pointList);
            listView.setAdapter (adapter);
        }
        mapButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                startActivity (new Intent (DetailsListActivity.this, MapActivity.class));
                finish ();
            }
        });
        backLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                finish ();
            }
        });
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent (DetailsListActivity.this, DetailsActivity.class);
                // The key "point" must match the one DetailsActivity reads, and ListBean being
                // Serializable is what lets it travel as an extra.
                intent.putExtra ("point", pointList.get (position));
                startActivity (intent);
            }
        });
    }

}
