/*
 * A FrameLayout with only the two-argument constructor, which layout inflation calls.
 */
package com.belrivio.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * 首页顶部的横幅区域（布局 main 中的 slidingLayout）
 */
public class SlidingSwitcherView extends FrameLayout {
	public SlidingSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
