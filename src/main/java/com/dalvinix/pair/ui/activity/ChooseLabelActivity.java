/*
 * Shows a list of labels split from a string resource and returns the chosen ones to the caller as
 * a "tag" result extra. The "tag" extra sets the mode: for "occupation" and "hometown" a single
 * tap returns that label at once; otherwise taps toggle labels up to a limit, and the save menu or
 * the back arrow returns them joined by commas. Labels already chosen (the "check" extra) are
 * moved to the top and start checked. The add row opens EditTagInfoActivity with request code 109;
 * its text is either returned directly in hometown mode or put at the top of the list as a checked
 * label.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class ChooseLabelActivity extends BaseActivity {
    /**
     * The adapter keeps this same list object and reorders it in setData, so adding to it in
     * onActivityResult also changes the adapter's rows.
     */
    private ArrayList<String> mLabels = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayout mAddLabelLayout;
    private ChooseLabelHeadAdapter mAdapter;
    private String mTag;

    /**
     * Returns the comma-joined checked labels as RESULT_OK and then leaves the screen.
     */
    private void saveTagsData() {
        String checkArray = mAdapter.getCheckArray();
        Intent result = new Intent();
        result.putExtra("tag", checkArray);
        setResult(Activity.RESULT_OK, result);
        onBackPressed();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTagsData();
                onBackPressed();
            }
        });
        actionBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(actionBar);
    }

    @Override
    protected void initEvents() {
        mTag = getIntent().getStringExtra("tag");
        // The label resource id comes from the "label" extra and defaults to R.string.occupation;
        // for example, a resource of "a,b,c" gives three labels.
        String[] tagArray = getString(getIntent().getIntExtra("label", R.string.occupation)).split(",");
        // A null check array means no label starts checked.
        final String[] checkArray = getIntent().getStringArrayExtra("check");
        for (String name : tagArray) {
            mLabels.add(name);
        }
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChooseLabelHeadAdapter(mContext);
        mAdapter.setData(mLabels, checkArray);
        mRecyclerView.setAdapter(mAdapter);
        mAddLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getIntent().getStringExtra("title"));
                // 109 is the request code that onActivityResult waits for.
                SysApplication.startActivityForResult(mContext, EditTagInfoActivity.class, 109, bundle, null);
            }
        });

        // Occupation mode hides the row for adding a custom label.
        if ("occupation".equals(mTag)) {
            mAddLabelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        // The layout is set here because onCreate calls initViews before the toolbar and events
        // are set up.
        setContentView(R.layout.activity_choose_label);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAddLabelLayout = (LinearLayout) findViewById(R.id.add_label);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logError("onActivityResult " + resultCode + "  " + requestCode + "  " + data);
        if (requestCode == 109 && resultCode == Activity.RESULT_OK) {
            try {
                String tag = data.getStringExtra("content");
                // In hometown mode the typed label is the final answer and is returned at once.
                if (mTag.equals("hometown")) {
                    Intent result = new Intent();
                    result.putExtra("tag", tag);
                    setResult(Activity.RESULT_OK, result);
                    onBackPressed();
                } else {
                    // The current checks are read before the new label is added, so they can be
                    // checked again together with it. Example: with "B,C" checked and a new label
                    // "X", setData gets [X, B, C], moves those three to the top and checks them.
                    String checkArray = mAdapter.getCheckArray();
                    mLabels.add(0, tag);
                    if (!TextUtils.isEmpty(checkArray)) {
                        List<String> checks = new ArrayList<>(Arrays.asList(checkArray.split(",")));
                        checks.add(0, tag);
                        String[] array = checks.toArray(new String[checks.size()]);
                        mAdapter.setData(mLabels, array);
                    } else {
                        // With nothing checked before, only the new label starts checked.
                        mAdapter.setData(mLabels, new String[]{tag});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the save item, returns the checked labels and closes the
        // screen.
        saveTagsData();
        onBackPressed();
        return true;
    }

    /**
     * checkVector runs parallel to labels: entry i is true when labels[i] is checked.
     */
    private class ChooseLabelHeadAdapter extends RecyclerView.Adapter<ChooseLabelHeadAdapter.ViewHolder> {
        private LayoutInflater inflater;
        private ArrayList<String> labels;
        private Vector<Boolean> checkVector = new Vector<Boolean>();

        public ChooseLabelHeadAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Flips the tapped entry, then counts the checked ones; if the count goes past 10, the
         * tapped entry is set back to false. Example: with 10 checked, tapping an 11th makes the
         * count 11, so that label stays unchecked and a toast is shown.
         */
        public void changeState(int position) {
            checkVector.setElementAt(!checkVector.elementAt(position), position);

            int count = 0;
            for (int i = 0; i < checkVector.size(); i++) {
                if (checkVector.get(i)) {
                    count++;
                }
            }
            // At most 10 labels may be selected
            if (count > 10) {
                ToastUtils.showToast("不能再添加了");
                checkVector.setElementAt(false, position);
            }
            notifyDataSetChanged();
        }

        /**
         * Joins the checked labels with commas and strips the last comma; it returns an empty
         * string when nothing is checked.
         */
        public String getCheckArray() {
            String result = "";
            for (int i = 0; i < checkVector.size(); i++) {
                if (checkVector.get(i)) {
                    result += labels.get(i) + ",";
                }
            }
            if (!TextUtils.isEmpty(result))
                return result.substring(0, result.length() - 1);
            return result;
        }

        public String getItem(int position) {
            return labels.get(position);
        }

        @Override
        public int getItemCount() {
            return labels == null ? 0 : labels.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            try {
                // Commas are removed from the label only for display.
                viewHolder.labelView.setText(labels.get(position).replace(",", ""));
                if (checkVector.get(position)) {
                    viewHolder.tag.setVisibility(View.VISIBLE);
                    viewHolder.labelView.setTextAppearance(mContext, R.style.TextBoldStyle);
                } else {
                    viewHolder.tag.setVisibility(View.GONE);
                    viewHolder.labelView.setTextAppearance(mContext, R.style.TextNormalStyle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = inflater.inflate(R.layout.item_choose_label, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            viewHolder.labelView = (TextView) itemView.findViewById(R.id.label);
            viewHolder.tag = (ImageView) itemView.findViewById(R.id.tag);

            return viewHolder;
        }

        /**
         * Stores the caller's list object rather than a copy. The checked labels are moved to its
         * front, so the first checkArray.length flags are exactly the checked ones.
         */
        public void setData(ArrayList<String> labels, String[] checkArray) {
            this.labels = labels;
            // Checked labels are moved to the top of the list
            if (checkArray != null) {
                List<String> checkList = Arrays.asList(checkArray);
                this.labels.removeAll(checkList);
                this.labels.addAll(0, checkList);
            }
            checkVector.clear();
            // Every flag starts false, so the vector always matches the list length before checks
            // are applied.
            for (int i = 0; i < this.labels.size(); i++) {
                checkVector.add(i, false);
            }

            if (checkArray != null) {
                for (int i = 0; i < checkArray.length; i++) {
                    checkVector.setElementAt(true, i);
                }
            }
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView labelView;
            ImageView tag;

            public ViewHolder(View itemView) {
                super(itemView);
                // The position is read when the click happens, so a recycled holder reports the
                // row it shows now.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Single-choice modes return the tapped label immediately; all other modes
                        // toggle it through changeState.
                        if (mTag.equals("occupation")) {
                            Intent result = new Intent();
                            result.putExtra("tag", getItem(getPosition()));
                            setResult(Activity.RESULT_OK, result);
                            onBackPressed();
                        } else if (mTag.equals("hometown")) {
                            Intent result = new Intent();
                            result.putExtra("tag", getItem(getPosition()));
                            setResult(Activity.RESULT_OK, result);
                            onBackPressed();
                        } else {
                            changeState(getPosition());
                        }
                    }
                });
            }
        }
    }
}
