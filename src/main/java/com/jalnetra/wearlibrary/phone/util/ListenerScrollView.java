/*
 * A ScrollView that reports its vertical scroll offset to one optional listener each time the view
 * scrolls.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.UserClass;

@UserClass
public class ListenerScrollView extends ScrollView {

  public ListenerScrollView(Context context) {
    super(context);
  }

  public ListenerScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ListenerScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Receives the view's vertical scroll offset in pixels.
   */
  public interface OnScrollListener {
    void onScrollChanged(int scrollY);
  }

  @FieldMetadata(field = 936099792285993335L)
  private OnScrollListener listener;

  /**
   * Holds one listener only: a new call replaces the old one, and passing null stops the reports.
   */
  public void setOnScrollListener(OnScrollListener listener) {
    this.listener = listener;
  }

  @Override
  @MethodMetadata(method = 393803396667012252L)
  protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    if (listener != null) {
      // Reports getScrollY rather than the scrollY argument. The listener is called before the
      // superclass handling runs.
      listener.onScrollChanged(getScrollY());
    }
    super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
  }

}
