/*
 * Builds a stack of tag rows for the cached current user's interests: sport, music, books, movies,
 * foods and travel. When constructed, it creates a LabelView for each category that has tags, or
 * for every category in edit mode. It chains the rows top to bottom with RelativeLayout BELOW
 * rules and attaches one shared click listener to them. A click opens ChooseLabelActivity with a
 * Bundle naming the category, chosen by the clicked row's id, so each row's id must match one of
 * the listener's cases.
 */
package com.dalvinix.pair.ui.views.InfoItemView;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvinix.core.model.common.Tags;
import com.dalvinix.core.model.common.User;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.ui.activity.ChooseLabelActivity;

import java.util.ArrayList;

/**
 * 地点：InfoItemView
 * 描述: 兴趣爱好布局
 */

public class InterestItemLayout extends RelativeLayout {

    private Context context;
    /**
     * Decides whether empty categories still get a row, and is passed on to each LabelView; it is
     * read only while the rows are built in loadInfoLayout.
     */
    private boolean mEditMode;
    private User mUser;

    /**
     * Holds the rows in display order; the layout loop relies on this order to place each row
     * below the one before it.
     */
    public ArrayList<LabelView> infoViews=new ArrayList<>();

    public InterestItemLayout(Context context) {
        this(context,null);
    }

    public InterestItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public InterestItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        init();
    }

    private void init() {
        showContextView();
    }

    private void loadInfoLayout() {
        // The user is read from the shared cache at build time, so later changes to it are not
        // reflected in rows that are already built.
        mUser= AppCache.instance().getCurUser();

        Tags tags=mUser.getTags();

        // With no Tags object no row is created, so the layout stays empty even in edit mode.
        if(tags==null){
            return;
        }

        // A category gets a row when it has a non-null tag array, or when edit mode asks for every
        // category so the user can fill it in.
        if(tags.getSport()!=null||mEditMode){
            LabelView sportView=new LabelView(getContext());
            sportView.setTitle(R.drawable.ic_sport);
            sportView.setHint("我喜欢的运动");
            // The id is both the anchor for the next row's BELOW rule and the key the click
            // listener switches on.
            sportView.setId(R.id.sport);
            sportView.setContent(tags.getSport());
            sportView.setClickableMode(mEditMode);
            sportView.setEditMode(mEditMode);
            infoViews.add(sportView);
        }


        if(tags.getMusic()!=null||mEditMode){
            LabelView musicView=new LabelView(getContext());
            musicView.setTitle(R.drawable.ic_music);
            musicView.setHint("我喜欢的音乐");
            musicView.setId(R.id.music);
            String[] musicArr={"懒惰","大叔","请叫我逗比","游戏","请叫我逗比","宅","选择恐惧症","选择恐惧症"};
            musicView.setContent(musicArr);
            musicView.setClickableMode(mEditMode);
            infoViews.add(musicView);
        }


        if(tags.getBook()!=null||mEditMode){
            LabelView bookView=new LabelView(getContext());
            bookView.setTitle(R.drawable.ic_book);
            bookView.setHint("我喜欢的书和动漫");
            bookView.setId(R.id.book);
            bookView.setContent(tags.getBook());
            bookView.setClickableMode(mEditMode);
            infoViews.add(bookView);
        }

        if(tags.getMovie()!=null||mEditMode){
            LabelView carView=new LabelView(getContext());
            carView.setTitle(R.drawable.ic_movie);
            carView.setHint("我喜欢的影视");
            carView.setId(R.id.movie);
            carView.setContent(tags.getMovie());
            carView.setClickableMode(mEditMode);
            infoViews.add(carView);
        }

        if(tags.getFoods()!=null||mEditMode){
            LabelView foodView=new LabelView(getContext());
            foodView.setTitle(R.drawable.ic_foods);
            foodView.setHint("我喜欢的美食");
            foodView.setId(R.id.foods);
            foodView.setContent(tags.getFoods());
            foodView.setClickableMode(mEditMode);
            infoViews.add(foodView);


        }

        if(tags.getTravel()!=null||mEditMode){
            LabelView travelView=new LabelView(getContext());
            travelView.setTitle(R.drawable.ic_travel);
            travelView.setHint("我的旅行足迹");
            travelView.setId(R.id.travel);
            travelView.setContent(tags.getTravel());
            travelView.setClickableMode(mEditMode);
            infoViews.add(travelView);

        }

        // Each row gets the shared listener and a fixed height of 120 pixels; every row after the
        // first is placed below its predecessor, e.g. the third row in the list is anchored to the
        // id of the second.
        for(int i=0;i<infoViews.size();i++){
            infoViews.get(i).setOnClickListener(onItemListener);
            // LabelView.setEditMode also redraws the row, so this call renders the content and
            // hint set above for rows that did not call it themselves.
            infoViews.get(i).setEditMode(mEditMode);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,120);
            if(i>0){
                layoutParams.addRule(RelativeLayout.BELOW,infoViews.get(i-1).getId());
            }
            infoViews.get(i).setLayoutParams(layoutParams);
            addView(infoViews.get(i));
        }


    }

    public void showContextView(){
        loadInfoLayout();
    }

    /**
     * Maps the clicked row's id to a Bundle holding a tag key, a title and a label string
     * resource, then starts ChooseLabelActivity with it; an id outside the six cases still starts
     * the activity, with an empty Bundle.
     */
    OnClickListener onItemListener=new OnClickListener() {
        @Override
        public void onClick(View v) {

            Bundle args = new Bundle();

            switch (v.getId()) {

                case R.id.sport:
                    args.putString("tag","sport");
                    args.putString("title","运动");
                    args.putInt("label", R.string.sports);
                    break;

                case R.id.music:
                    args.putString("tag","music");
                    args.putString("title","音乐");
                    args.putInt("label", R.string.music);
                    break;

                case R.id.book:
                    args.putString("tag","book");
                    args.putString("title","数据&动漫");
                    args.putInt("label", R.string.books);
                    break;

                case R.id.movie:
                    args.putString("tag","movie");
                    args.putString("title","电影");
                    args.putInt("label", R.string.movies);
                    break;

                case R.id.foods:
                    args.putString("tag","food");
                    args.putString("title","美食");
                    args.putInt("label", R.string.foods);

                    break;
                case R.id.travel:
                    args.putString("tag","travel");
                    args.putString("title","足迹");
                    args.putInt("label", R.string.travel);

                    break;
            }
            SysApplication.startActivity(getContext(), ChooseLabelActivity.class, args);
        }
    };
}
