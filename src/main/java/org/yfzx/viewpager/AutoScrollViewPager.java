/*
 * Turns a banner of advert pictures one page on every INTERVAL milliseconds and opens an advert's
 * link in MyWebView when its picture is tapped. init copies the adverts into items, which the
 * Pages adapter reads. It restarts the self-reposting turn runnable only when there are two or
 * more adverts, and detaching from the window cancels it.
 */
package org.yfzx.viewpager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.activity.MyWebView;

import java.util.ArrayList;
import java.util.List;

/** The home tab's advert banner: one page per advert showing its picture, turned every few seconds; a tap opens its page. */
public class AutoScrollViewPager extends ViewPager {
	private static final long INTERVAL = 3000;
	private List<AdvInfo> items = new ArrayList<AdvInfo>();

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			// Moves one page on and wraps: with 3 adverts, page 2 goes to (2 + 1) % 3 = 0. The
			// runnable is only posted while more than one advert is shown, so the modulus is never
			// zero.
			setCurrentItem((getCurrentItem() + 1) % items.size());
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the adverts of list (none for null) in a banner heightPx high; x is not used (the caller passes -1). */
	public void init(List<AdvInfo> list, int heightPx, int x) {
		// A copy keeps later changes to the caller's list out of the pages; null gives an empty
		// list and so 0 pages.
		items = list == null ? new ArrayList<AdvInfo>() : new ArrayList<AdvInfo>(list);
		getLayoutParams().height = heightPx;
		requestLayout();
		setAdapter(new Pages());
		// Cancels any loop left from an earlier init, so repeated calls do not run two of them.
		removeCallbacks(turn);
		if (items.size() > 1) {
			postDelayed(turn, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(turn);
		super.onDetachedFromWindow();
	}

	private class Pages extends PagerAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final AdvInfo info = items.get(position);
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setContentDescription(info.getT());
			ImageLoader.getInstance().displayImage(info.getImagesrc(), image);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), MyWebView.class);
					intent.putExtra("URL", info.getImageurl());
					intent.putExtra("TITLE", info.getT());
					getContext().startActivity(intent);
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity decides the
			// match.
			return view == object;
		}
	}
}
