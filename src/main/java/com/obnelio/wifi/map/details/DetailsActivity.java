/*
 * Shows one hotspot's details from the ListBean passed under the intent extra "point": names,
 * phone, website, address, promotion text, a speed label with a five-star rating and a three-cell
 * picture grid. onCreate must look up the grid before initViews, because initViews ends in
 * setupGrid, which configures it. A missing address is filled in later by an asynchronous reverse
 * lookup through MapBizHandler on the point's coordinates. Taps on the phone, website and back
 * rows all go through onClick. Dialing may wait for the CALL_PHONE grant, which
 * onRequestPermissionsResult completes with the stored dialIntent, and grid taps open
 * MultPictureActivity with the tapped index.
 */
package com.obnelio.wifi.map.details;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zennora.AppContext;
import com.zennora.BaseActivity;
import com.obnelio.wifi.R;
import com.obnelio.wifi.map.bizhandler.MapBizHandler;
import com.obnelio.wifi.map.bizhandler.ResponsePlaceListener;
import com.obnelio.wifi.map.model.Results;
import com.obnelio.wifi.map.picture.MultPictureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点详情
 */
public class DetailsActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout phoneLayout;
    private RelativeLayout websiteLayout;
    private RelativeLayout backLayout;
    private TextView phoneText;
    private TextView websiteText;
    private TextView nameText;
    private TextView spotNameText;
    private TextView distanceText;
    private TextView promotionText;
    private TextView addressText;//详细的地址
    private TextView speedText;//网速
    private TextView spotNameView;//热点名称
    /**
     * Looked up in onCreate before initViews rather than inside it, since setupGrid, called at the
     * end of initViews, already needs it.
     */
    private GridView pictureGrid;

    /**
     * 网络指示图显示
     */
    private ImageView star1, star2, star3, star4, star5;

    private GridViewAdapter gridAdapter;
    /**
     * Gets the point's three image URLs in order, null or empty ones included, so the grid always
     * has three cells. The same list is handed to MultPictureActivity, so a cell index refers to
     * the same URL there.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Created on the first loadPlaceInfo call and reused for later ones.
     */
    private MapBizHandler bizHandler;

    /**
     * Lights stars by speed band, in the unit formatSpeed labels KB/S below 1024: zero sets all
     * five to n4, (0,50) one n6, [50,100) two, [100,500) three, [500,1024) four, 1024 and above all
     * five. Stars past the lit count always get n4.
     */
    private void updateStars(double speed) {

        // Only an exact zero lands here; a negative speed matches no branch, so the stars keep
        // whatever images the layout gave them.
        if (speed == 0) {
            star1.setImageResource(R.drawable.n4);
            star2.setImageResource(R.drawable.n4);
            star3.setImageResource(R.drawable.n4);
            star4.setImageResource(R.drawable.n4);
            star5.setImageResource(R.drawable.n4);

        } else if (speed > 0 && speed < 50) {
            star1.setImageResource(R.drawable.n6);
            star2.setImageResource(R.drawable.n4);
            star3.setImageResource(R.drawable.n4);
            star4.setImageResource(R.drawable.n4);
            star5.setImageResource(R.drawable.n4);

        } else if (speed >= 50 && speed < 100) {
            star1.setImageResource(R.drawable.n6);
            star2.setImageResource(R.drawable.n6);
            star3.setImageResource(R.drawable.n4);
            star4.setImageResource(R.drawable.n4);
            star5.setImageResource(R.drawable.n4);

        } else if (speed >= 100 && speed < 500) {

            star1.setImageResource(R.drawable.n6);
            star2.setImageResource(R.drawable.n6);
            star3.setImageResource(R.drawable.n6);
            star4.setImageResource(R.drawable.n4);
            star5.setImageResource(R.drawable.n4);
        } else if (speed >= 500 && speed < 1024.0F) {

            star1.setImageResource(R.drawable.n6);
            star2.setImageResource(R.drawable.n6);
            star3.setImageResource(R.drawable.n6);
            star4.setImageResource(R.drawable.n6);
            star5.setImageResource(R.drawable.n4);
        } else if (speed >= 1024.0F) {

            star1.setImageResource(R.drawable.n6);
            star2.setImageResource(R.drawable.n6);
            star3.setImageResource(R.drawable.n6);
            star4.setImageResource(R.drawable.n6);
            star5.setImageResource(R.drawable.n6);
        }
    }


    /**
     * When getContentView returns null the message is dropped, since a Snackbar needs a view to
     * anchor to.
     */
    private void showMessage(String message) {
        if (getContentView() != null) {
            Snackbar.make(getContentView(), message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Needs setContentView done and pictureGrid already assigned. The three rows share this
     * activity as their click listener, and onClick tells them apart by view id.
     */
    private void initViews() {
        phoneLayout = (RelativeLayout) findViewById(R.id.tp);
        backLayout = (RelativeLayout) findViewById (R.id.t_);
        websiteLayout = (RelativeLayout) findViewById(R.id.ts);
        phoneText = (TextView) findViewById(R.id.tr);
        websiteText = (TextView) findViewById (R.id.tu);
        spotNameText = (TextView) findViewById(R.id.te);
        spotNameView = (TextView) findViewById(R.id.tn);
        addressText = (TextView) findViewById(R.id.op);
        speedText = (TextView) findViewById(R.id.st);
        promotionText = (TextView) findViewById(R.id.tw);
        nameText = (TextView) findViewById (R.id.sj);
        distanceText = (TextView) findViewById(R.id.sn);
        phoneLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // 网络指示图
        star1 = (ImageView) findViewById(R.id.th);
        star2 = (ImageView) findViewById(R.id.ti);
        star3 = (ImageView) findViewById(R.id.tj);
        star4 = (ImageView) findViewById(R.id.tk);
        star5 = (ImageView) findViewById(R.id.tl);
        setupGrid();
    }

    /**
     * Sizes are in dp scaled by density, except the spacing, which is raw pixels. For example, at
     * density 2.0 the grid is 924 px wide with 300 px columns, and NO_STRETCH keeps the three
     * columns at exactly that width.
     */
    public void setupGrid() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(462*density), ViewGroup.LayoutParams.MATCH_PARENT);
        pictureGrid.setLayoutParams(params);
        pictureGrid.setColumnWidth((int)(150 * density));
        pictureGrid.setHorizontalSpacing(5);
        pictureGrid.setStretchMode(GridView.NO_STRETCH);
        pictureGrid.setNumColumns(3);
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The full list goes along, empty entries included, so position lines up with the
                // same URL on the picture screen.
                MultPictureActivity.start(DetailsActivity.this, position, imageUrls);
            }
        });
    }

    /**
     * 加载详情地址
     */
    public void loadPlaceInfo(){

        // Language code of the app's current locale, passed so the lookup can answer in that
        // language.
        String language = AppContext.getAppContext().getResources().getConfiguration().locale.getLanguage();
        if (bizHandler == null){
            bizHandler = new MapBizHandler();
        }
        // Reads selectedPoint, so this may only run after onCreate has set it. The result arrives
        // later through the listener, not before this call returns.
        bizHandler.requestPlace(0, selectedPoint.getLatitude(), selectedPoint.getLongitude(), language, new ResponsePlaceListener() {
            @Override
            public void onPlaceResult(int code, Results results) {
                // A null address and a failed request both end in "unknown", so the user sees the
                // same text either way.
                String formattedAddress = results.getFormattedAddress();
                if (formattedAddress != null){
                    addressText.setText(formattedAddress);
                }else {
                    addressText.setText("unknown");
                }

            }

            @Override
            public void onError(String message) {
                addressText.setText("unknown");
            }



        });

    }

    /**
     * Set from the "point" extra in onCreate and read again by loadPlaceInfo for the coordinates.
     */
    ListBean selectedPoint;
    @Override
    public void onClick (View v) {
        // Ids map to rows: t_ is back, tp is the phone row, ts is the website row.
        switch (v.getId ()) {
            case R.id.t_:
                finish();
                break;
            case R.id.tp: {

                CharSequence number = phoneText.getText();
                // Skips the "unknown" placeholder that onCreate writes for an invalid phone; the
                // check ignores case.
                if(number!=null&&!number.toString().equalsIgnoreCase("unknown")){
                    // Kept in a field so onRequestPermissionsResult can start this same intent
                    // once the permission is granted.
                    dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.toString()));
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                          /*没有权限，申请CALL_PHONE权限*/
                        showMessage("Need CALL PHONE permission");
                        // Request code 9 must match the check in onRequestPermissionsResult; on
                        // this path the dialer opens from there, not here.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 9);
                    } else {
                        /*有权限，打开拨号界面
                        */
                        startActivity(dialIntent);
                    }

                }

                break;
            }
            case R.id.ts:
                CharSequence site = websiteText.getText();
                if(site!=null)
                if(!site.toString().equalsIgnoreCase("unknown")&&site.toString().startsWith("http")){
                    Uri uri = Uri.parse(site.toString());
                    Intent it      = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(it);
                }
                break;
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.dv);
        pictureGrid=(GridView) findViewById(R.id.tf);
        initViews ();
        Intent intent = getIntent ();
        if (intent != null) {
            selectedPoint = (ListBean) intent.getSerializableExtra ("point");
            // Utils.isValid rejects null, empty and the text "null"; such phones show "unknown",
            // which onClick then refuses to dial.
            if(!Utils.isValid( selectedPoint.getTelephone())){
                phoneText.setText("unknown");
            }else {
                phoneText.setText(""+selectedPoint.getTelephone());
            }
            if (!Utils.isValid( selectedPoint.getWebsite())){
                websiteText.setText(Html.fromHtml("<font color='#B1B6BA'>unknown</font>"));
            }else {
                // Network URLs are shown plainly, while any other non-empty value is shown greyed
                // out through an HTML font color.
                if (URLUtil.isNetworkUrl(selectedPoint.getWebsite())) {
                    websiteText.setText (""+selectedPoint.getWebsite());
                }else {
                    websiteText.setText (Html.fromHtml("<font color='#B1B6BA'>"+selectedPoint.getWebsite()+"</font>"));
                }

            }
            // Only a missing address triggers the network lookup; until its callback runs, the
            // address view keeps its layout text.
            if (!Utils.isValid( selectedPoint.getAddress())){
                loadPlaceInfo();
            }else {
                addressText.setText(""+selectedPoint.getAddress());
            }

            // Stars and label both come from the same speed. For example, 300 lights three stars
            // and reads "300  KB/S"; 1536 lights all five and reads "1.50  MB/S".
            updateStars(selectedPoint.getSpeed());
            String[] speedDesc = Utils.formatSpeed(selectedPoint.getSpeed());
            speedText.setText(speedDesc[0] + "  " + speedDesc[1]);
            if(!Utils.isValid( selectedPoint.getSpotName())){
                spotNameView.setText("unknown");
            }else {
                spotNameView.setText(""+selectedPoint.getSpotName());
            }
            // The same spot name fills a second view, with the same "unknown" fallback.
            if(!Utils.isValid( selectedPoint.getSpotName())){
                spotNameText.setText("unknown");
            }else {
                spotNameText.setText(""+selectedPoint.getSpotName());
            }

            nameText.setText(""+selectedPoint.getName());
            distanceText.setText(""+selectedPoint.getDistance());
            // Without a valid promotion, fixed placeholder text is shown instead.
            if(!Utils.isValid( selectedPoint.getPromotion())){
                promotionText.setText("Merchant's promotional information will be displayed here");
            }else {
                promotionText.setText("" + selectedPoint.getPromotion());
            }
            // All three are added unconditionally, so empty URLs still take a grid cell, and
            // GridViewAdapter skips loading them.
            imageUrls.add (selectedPoint.getImgUrl1 ());
            imageUrls.add (selectedPoint.getImgUrl2 ());
            imageUrls.add (selectedPoint.getImgUrl3 ());
            gridAdapter = new GridViewAdapter(DetailsActivity.this, imageUrls);

            pictureGrid.setAdapter(gridAdapter);
        }

    }

    /**
     * Caches a grid cell's image view so a recycled cell skips findViewById.
     */
    static class ViewHolder{
        private ImageView image;

        private ViewHolder() {}
    }

    /**
     * Inner class holding the same list reference as imageUrls, so the grid and
     * MultPictureActivity index the same entries.
     */
    public class GridViewAdapter extends BaseAdapter {
        List<String> imageUrls;
        Context context;
        public GridViewAdapter(Context context,List<String> imageUrls) {
            this.imageUrls = imageUrls;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list gives zero cells instead of failing.
            return imageUrls ==null?0: imageUrls.size() ;
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.ds, null);
                holder.image=(ImageView)convertView.findViewById(R.id.dd);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // A null or empty URL starts no load and leaves whatever image the cell already shows.
            if(!TextUtils.isEmpty(imageUrls.get(position))){
                Picasso.with(context).load(imageUrls.get(position)).into(holder.image);
            }

            return convertView;
        }
    }

    /**
     * Null until the phone row is tapped with a dialable number; the permission callback checks
     * for that before dialing.
     */
    Intent dialIntent = null;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dials only for request code 9 and only when the first permission was granted. A cancelled
        // request gives empty results.
        if (requestCode == 9 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && dialIntent != null) {
            startActivity(dialIntent);
        }

    }


}
