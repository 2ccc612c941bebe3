/*
 * A linear layout for weather content that sets its own margins by watch shape each time the
 * WearLinearLayout base calls onApplyWatchLayout. Its three constructors only pass their arguments
 * to that base.
 */
package com.jalnetra.wearweather;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnetra.util.AndroidHelper;
import com.jalnetra.wearlibrary.wear.views.WearLinearLayout;

@com.jalnetra.backbone.runtime.ClassMetadata(clazz=-2297797458439710935L,container=-2297797458439710935L,user=true)
public class WeatherContentView extends WearLinearLayout {

	@com.jalnetra.backbone.runtime.MethodMetadata(method=-6624212383215471465L)
	public WeatherContentView(Context context) {
		super(context);
	}
	
	@com.jalnetra.backbone.runtime.MethodMetadata(method=-4885248187563764236L)
	public WeatherContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@com.jalnetra.backbone.runtime.MethodMetadata(method=-392937572130146615L)
	public WeatherContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@com.jalnetra.backbone.runtime.MethodMetadata(method=1101051698971453476L)
	protected void onApplyWatchLayout() {
		// Round watches get 20 dp and 60 dp in the second and fourth positions. Other shapes get
		// zeros, which also clears margins from an earlier call.
		if (isRoundWatch()) {
			AndroidHelper.setLayoutMarginsDp( this, 0.0f, 20.0f, 0.0f, 60.0f );
		} else {
			AndroidHelper.setLayoutMarginsDp( this, 0.0f, 0.0f, 0.0f, 0.0f );
		}
	}
	
}
