/*
 * Shows a list of trades decoded from the JSON string in the "trades" intent extra, and opens the
 * tapped trade through ToolUtils.openTradeLink. onCreate sets the layout, then the toolbar, then
 * parses the list and attaches the adapter, then wires item clicks. The adapter and the click
 * handler both index mTrades by list position.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class TradesActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView mListView;
	/**
	 * Filled once in initViews; the adapter and onItemClick both read it by position, so its order
	 * is the order shown on screen.
	 */
	private List<Moment.Trade> mTrades;
	private Toolbar mToolbar;

	@Override
	protected void initActionBar() {
		mToolbar = (Toolbar) findViewById(R.id.actionBar);
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolbar.setTitle("图片详情");
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initViews() {
		// Parsed before the adapter is set, because getCount reads mTrades as soon as the list
		// asks for rows.
		mTrades = (List<Moment.Trade>) Utils.parse(getIntent().getStringExtra("trades"),
				new TypeToken<ArrayList<Moment.Trade>>() {
				}.getType());
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(new TradeAdapter());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trades_layout);
		initActionBar();
		initViews();
		initEvents();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		ToolUtils.openTradeLink(mContext, mTrades.get(pos));
	}

	class TradeAdapter extends BaseAdapter {
		/**
		 * Sixteen dp are converted to pixels once, when the adapter is built, and used as padding
		 * on every side of each row.
		 */
		int padding = ToolUtils.dpToPx(mContext, 16);

		public TradeAdapter() {
		}

		@Override
		public int getCount() {
			return mTrades.size();
		}

		@Override
		public Moment.Trade getItem(int i) {
			return mTrades.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A new TextView is built on each call and the passed-in view is not reused; names
			// longer than two lines end in an ellipsis.
			TextView textView = new TextView(mContext);
			textView.setText(mTrades.get(i).getName());
			textView.setMaxLines(2);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextColor(mContext.getResources().getColor(
					R.color.color_2b));
			return textView;
		}
	}
}
