/*
 * Stand-in for the content (news feed) SDK that fills the status tab and the news screen (an
 * outside service, not rebuilt here): its view is a plain text panel, reported as loaded while a
 * network is connected and as a load error otherwise.
 */
package com.zennora;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NewsFeed {
    private static final NewsFeed INSTANCE = new NewsFeed();

    public interface LoadListener {
        void onLoadError();

        void onViewLoaded();
    }

    public interface ClickListener {
        void onViewClicked();
    }

    public static NewsFeed getInstance() {
        return INSTANCE;
    }

    public View buildView(final LoadListener loadListener, final ClickListener clickListener, Bundle options) {
        TextView view = new TextView(AppContext.getAppContext());
        view.setText("News");
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onViewClicked();
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isNetworkConnected(AppContext.getAppContext())) {
                    loadListener.onViewLoaded();
                } else {
                    loadListener.onLoadError();
                }
            }
        });
        return view;
    }

    public void resume() {
    }

    public void destroy() {
    }
}
