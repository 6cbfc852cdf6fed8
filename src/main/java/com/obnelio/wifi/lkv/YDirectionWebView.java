package com.obnelio.wifi.lkv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import com.zennora.LogUtil;


public class YDirectionWebView extends WebView {
  private float startY;
  private float currentY;

  public YDirectionWebView(Context context) {
    super(context);
  }

  public YDirectionWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public YDirectionWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()){
      case MotionEvent.ACTION_MOVE:
        currentY = ev.getRawY();
        // A clear vertical drag keeps the parent from taking over the touch stream
        float diff = Math.abs(currentY-startY);
        if(diff > 50){
          getParent().requestDisallowInterceptTouchEvent(true);
          LogUtil.logDebug("qglwebview  请求不要拦截");
        }else{
          getParent().requestDisallowInterceptTouchEvent(false);
        }
        break;
      case MotionEvent.ACTION_DOWN:
        startY = ev.getRawY();
        break;
      case MotionEvent.ACTION_UP:
        break;
    }
    return super.dispatchTouchEvent(ev);
  }
}
