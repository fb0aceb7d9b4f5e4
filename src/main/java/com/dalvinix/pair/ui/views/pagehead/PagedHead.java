/*
 * Shows a swipeable header of pages with a centered circle indicator, in one of two modes read
 * from the PagedHead styled attributes. In photo mode each entry of mData is a URI string loaded
 * into a Fresco drawee view. In any other mode each entry is an Event whose image is shown through
 * ImageLoaderUtils, whose tap opens EventInfoActivity, and whose title follows the selected page.
 * Callers hand over a list with setViews and then call notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, that call rebuilds every page, returns to page 0, updates
 * the title and hides the indicator for fewer than two items.
 */
package com.dalvinix.pair.ui.views.pagehead;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.activity.EventInfoActivity;
import com.dalvinix.pair.ui.views.CirclePageIndicator;
import com.dalvinix.pair.ui.views.pagehead.transformers.AccordionPageTransformer;
import com.dalvinix.pair.ui.views.pagehead.transformers.DepthPageTransformer;
import com.dalvinix.pair.ui.views.pagehead.transformers.FlipPageTransformer;
import com.dalvinix.pair.ui.views.pagehead.transformers.RotationPageTransformer;
import com.dalvinix.pair.ui.views.pagehead.transformers.ScalePageTransformer;
import com.dalvinix.pair.ui.views.pagehead.transformers.ZoomOutPageTransformer;
import com.dalvinix.pair.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class PagedHead extends RelativeLayout {
	private static final int PHOTO = 1;
	private Context context;
	/**
	 * Starts as an empty list, so the adapter reports zero pages until setViews supplies data.
	 * Entries must be Strings in photo mode and Events otherwise.
	 */
	private List<?> mData = new ArrayList();;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private int mType;
	private TextView mTitleView;

	public PagedHead(Context context) {
		this(context, null);
	}

	public PagedHead(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PagedHead, defStyle, 0);
		// Reads the mode from index 2 of the styled attributes; when it is absent the default 0
		// selects event mode.
		this.mType = typedArray.getInt(2, 0);
		typedArray.recycle();
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		initializePagedHeader(context);

	}

	private void initializePagedHeader(Context context) {
		if (this.mType == PHOTO) {
			LayoutInflater.from(context).inflate(R.layout.photo_paged_header,
					this);
		} else {
			LayoutInflater.from(context).inflate(R.layout.event_paged_header,
					this);
			mTitleView = (TextView) findViewById(R.id.title);
		}
		mPager = (ViewPager) findViewById(R.id.headerViewPager);
		// mPagerAdapter is already set here, because instance field initializers run right after
		// super() and before the rest of the constructor body.
		mPager.setAdapter(mPagerAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setCentered(true);
		mIndicator.setViewPager(mPager);
		mPagerAdapter.notifyDataSetChanged();
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// In photo mode mTitleView is null, so setTitle returns before its Event cast and
				// String entries are never cast to Event.
				setTitle(mData.get(arg0));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public boolean dataEquals(final List<?> arg0) {
		// Returns false if either list is null; otherwise it returns List.equals, which compares
		// the lists element by element in order.
		return mData == null || arg0 == null ? false : arg0.equals(this.mData);
	}

	/**
	 * Each instantiateItem returns the view it added to the container, so the identity check in
	 * isViewFromObject and the removal in destroyItem both work on that same view object.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view;
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (mType == PHOTO) {
				GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
						getResources())
						.setFadeDuration(100).setFailureImage(getResources().getDrawable(R.drawable.ic_load_err_picture))
						.setPlaceholderImage(getResources().getDrawable(R.drawable.ic_loading_picture))
						.build();
				hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
				SimpleDraweeView draweeView = new SimpleDraweeView(context,
						hierarchy);
				// The same URI string is parsed for the image request and again for setImageURI
				// below, and it is shown center-cropped over a white background.
				ImageRequest request = ImageRequestBuilder
						.newBuilderWithSource(Uri.parse((String) mData.get(position))).setProgressiveRenderingEnabled(true)
						.build();
				PipelineDraweeControllerBuilder controller = Fresco
						.newDraweeControllerBuilder().setImageRequest(request);
				// Passing the view's current controller as the old controller lets the pipeline
				// reuse it rather than build every part from scratch.
				draweeView.setController(controller.setOldController(draweeView.getController()).setAutoPlayAnimations(true).build());
				draweeView.setLayoutParams(mLayoutParams);
				draweeView.setBackgroundColor(getResources().getColor(R.color.white));
				draweeView.setImageURI(Uri.parse((String) mData.get(position)));

				container.addView(draweeView);
				view = draweeView;
			} else {
				view = new ImageView(context);
				view.setLayoutParams(mLayoutParams);
				((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setBackgroundColor(getResources().getColor(R.color.white));
				ImageLoaderUtils.displayImage(((Event) mData.get(position)).getImage_lmobile(),
						(ImageView) view);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// position is captured when the page is built, and the click reads mData
						// at that index when the tap happens.
						if (mData.get(position) instanceof Event) {
							Intent intent = new Intent(context, EventInfoActivity.class);
							// The event travels to EventInfoActivity as a JSON string under the
							// "event" extra.
							intent.putExtra("event", Utils.json(mData.get(position)));
							context.startActivity(intent);
						}
					}
				});
				container.addView(view);
			}

			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE for every page makes each notifyDataSetChanged discard and
			// rebuild all pages instead of keeping existing ones.
			return POSITION_NONE;

		}
	};

	public void notifyDataSetChanged() {
		mPagerAdapter.notifyDataSetChanged();
		// Go to first position
		if (!mData.isEmpty()) {
			mPager.setCurrentItem(0);
			setTitle(mData.get(0));
			// The indicator is hidden for a single page; for example, 1 item gives GONE and 3
			// items give VISIBLE.
			mIndicator.setVisibility(mData.size() < 2 ? View.GONE
					: View.VISIBLE);
		}
	}

	public void setHeaderOffScreenPageLimit(int limit) {
		// The limit is capped at 2: a request for 5 becomes 2, while 1 stays 1.
		this.mPager.setOffscreenPageLimit(Math.min(limit, 2));
	}

	public void setHeaderPageTransformer(PageTransformerTypes transformerTypes) {
		// A null argument throws NullPointerException at this first equals call; any type not
		// named below falls back to DepthPageTransformer.
		if (transformerTypes.equals(PageTransformerTypes.ZOOMOUT)) {
			mPager.setPageTransformer(true, new ZoomOutPageTransformer());
		} else if (transformerTypes.equals(PageTransformerTypes.ROTATE)) {
			mPager.setPageTransformer(true, new RotationPageTransformer());
		} else if (transformerTypes.equals(PageTransformerTypes.SCALE)) {
			mPager.setPageTransformer(true, new ScalePageTransformer());
		} else if (transformerTypes.equals(PageTransformerTypes.FLIP)) {
			mPager.setPageTransformer(true, new FlipPageTransformer());
		} else if (transformerTypes.equals(PageTransformerTypes.ACCORDION)) {
			mPager.setPageTransformer(true, new AccordionPageTransformer());
		} else {
			mPager.setPageTransformer(true, new DepthPageTransformer());
		}
	}

	public void setTitle(Object object) {
		if (mTitleView == null)
			return;
		// The object must be an Event whenever a title view exists, which holds in event mode.
		mTitleView.setText(((Event) object).getTitle());
	}

	/**
	 * The old list, if it is a different instance, is cleared before the reference is swapped, so
	 * a list the caller still holds from a previous call is emptied; the new list is kept by
	 * reference, not copied.
	 */
	public void setViews(ArrayList<?> list) {
		// When the same instance is passed back, skipping the clear keeps its contents; clearing
		// it would empty the very list being installed.
		if (mData != list)
			mData.clear();
		// No refresh happens here, so notifyDataSetChanged must follow, or the ViewPager will see
		// a changed adapter count without being told.
		mData = list;
	}

}
