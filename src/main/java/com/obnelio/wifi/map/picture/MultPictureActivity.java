/*
 * Full-screen pager of photos. start packs the tapped index and the URL list into the intent.
 * onCreate builds a ViewPager whose adapter makes one ImageView per URL and has Picasso load it,
 * and the pager opens at the tapped index.
 */
package com.obnelio.wifi.map.picture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zennora.BaseActivity;

import java.util.ArrayList;

/**
 * A hotspot's photos full screen, one page each, opened at the tapped one.
 */
public class MultPictureActivity extends BaseActivity {
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_URLS = "urls";

    public static void start(Context context, int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, MultPictureActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the intent lacks the list; getCount then reports 0 pages, so
        // instantiateItem never reads it.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls == null ? 0 : urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(MultPictureActivity.this);
                // An empty or null URL leaves its page blank instead of handing Picasso an empty
                // path.
                if (!TextUtils.isEmpty(urls.get(position))) {
                    Picasso.with(MultPictureActivity.this).load(urls.get(position)).into(image);
                }
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager lets go are removed here, so only its nearby pages stay as child
                // views.
                container.removeView((View) object);
            }
        });
        // A missing index opens the first photo. It is set after the adapter, so the page count is
        // already known.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        setContentView(pager);
    }
}
