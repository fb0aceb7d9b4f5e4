/*
 * A vertical container for profile info rows. It keeps a set of profile strings (company,
 * occupation, hometown, mostarea, birthday, signature) and the user passed in through setLoadUser.
 * Edit mode comes from the first attribute of the InfoItemLayout styleable at inflation.
 * refreshData and showContextView both reach loadInfoLayout, which clears every child view and the
 * infoViews list, then returns at once when no user has been set. The click listener opens
 * ChooseLabelActivity for a result and passes along the user's current value.
 */
package com.dalvinix.pair.ui.views.InfoItemView;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvinix.core.model.common.User;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChooseLabelActivity;

import java.util.ArrayList;

/**
 * 描述:自定义问题
 */

public class QuestionLayout extends LinearLayout {


    /**
     * Shared with callers through getInfoViews and emptied on each reload.
     */
    public ArrayList<InfoView> infoViews=new ArrayList<InfoView>();

    private Context context;

    private String company;

    private String occupation;

    private String hometown;

    private String mostarea;
    private String birthday;
    private String signature;
    private boolean mEditMode;

    private User mUser;

    public QuestionLayout(Context context) {

        this(context,null);


    }

    public QuestionLayout(Context context, AttributeSet attrs) {

        this(context,attrs,0);
    }

    public QuestionLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        this.context=context;

        //获取xml attrs
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InfoItemLayout, defStyleAttr, 0);
        // Index 0 is the first attribute declared in the InfoItemLayout styleable; it defaults to
        // false when the XML leaves it out.
        mEditMode = ta.getBoolean(0,false);
        // The TypedArray must be recycled after reading so the framework can reuse it.
        ta.recycle();

        init();

    }

    private void init() {

        setOrientation(VERTICAL);

    }
    private void loadInfoLayout() {

        // The views and the list are cleared before the user check, so calling this without a user
        // leaves the layout empty.
        this.removeAllViews();

        infoViews.clear();


        if(mUser==null){
            return;
        }
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCompany() {
        return company;
    }

    public String getHometown() {
        return hometown;
    }

    public ArrayList<InfoView> getInfoViews() {
        return infoViews;
    }

    public String getMostarea() {
        return mostarea;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getSignature() {
        return signature;
    }

    public void refreshData() {
        showContextView();
    }

    public void setBirthday(String birthday) {

        this.birthday=birthday;

    }

    public void setCompany(String company) {
        this.company=company;
    }

    public void setHometown(String hometown) {
        this.hometown=hometown;
    }

    /**
     * Only stores the user; nothing is redrawn until refreshData or showContextView runs.
     */
    public void setLoadUser(User user) {
        this.mUser=user;
    }


    public void setMostarea(String mostarea) {

        this.mostarea=mostarea;
    }

    public void setOccupation(String occupation) {
        this.occupation=occupation;
    }

    public void setSignature(String signature) {
        this.signature=signature;
    }

    public void showContextView() {
        loadInfoLayout();
    }


    // 点击响应事件
    private OnClickListener onItemListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Bundle args = new Bundle();

            switch (v.getId()) {

                case R.id.occupation:

                    args.putString("tag","occupation");
                    args.putString("title","职业");

                    // The current occupation is sent as a one-element array under the key check,
                    // and only when it is non-empty.
                    if (!ToolUtils.isEmpty(mUser.getOccupation()))
                        args.putStringArray("check", new String[]{mUser.getOccupation()});

                    args.putInt("label", R.string.occupation);

                    // Request code 100 marks occupation results and 101 marks hometown results, so
                    // the receiver of the result can tell them apart.
                    SysApplication.startActivityForResult(getContext(), ChooseLabelActivity.class, 100, args,null);
                    break;
                case R.id.hometown:

                    args.putString("tag","hometown");
                    args.putString("title","家乡");


                    if (!ToolUtils.isEmpty(mUser.getHometown()))
                        args.putStringArray("check", new String[]{mUser.getHometown()});

                    args.putInt("label", R.string.hometown);

                    SysApplication.startActivityForResult(getContext(), ChooseLabelActivity.class, 101, args,null);
                    break;
            }
        }

    };


}
