package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Domob's ad banner, which is not rebuilt here: an empty view that loads no ad.
 */
public class DomobAdView extends View {
	/**
	 * publisherId and size are ignored here.
	 */
	public DomobAdView(Context context, String publisherId, String size) {
		super(context);
	}
}
