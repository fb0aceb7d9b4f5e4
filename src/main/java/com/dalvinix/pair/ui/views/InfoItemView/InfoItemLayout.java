/*
 * Builds a vertical list of profile rows (InfoView) from a User, read-only or editable according
 * to a styled boolean attribute. setLoadUser stores the user and calls refreshData, which first
 * copies the text of the current company, school, mostarea and signature rows into override fields
 * and then rebuilds every row through showContextView and loadInfoLayout. In edit mode a non-empty
 * override wins over the user's own value, and the occupation and hometown rows open
 * ChooseLabelActivity with request codes 100 and 101 instead of taking typed text. Outside edit
 * mode, rows whose user value is empty are skipped, and a constellation row worked out from the
 * birthday comes first.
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

public class InfoItemLayout extends LinearLayout {
	private Context context;
	private boolean mEditMode;
	private String company;// 公司
	private String school;// 学校
	private String mostarea;// 常去地点
	private String signature;// 个性签名
	public ArrayList<InfoView> infoViews = new ArrayList<InfoView>();

	private String birthday;
	private String occupation;
	private String hometown;
	private User mUser;

	public InfoItemLayout(Context context) {
		this(context, null);
	}

	public InfoItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InfoItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoItemLayout, defStyle, 0);
		// The first attribute of the InfoItemLayout styleable selects edit mode; without it the
		// layout is read-only.
		mEditMode = a.getBoolean(0, false);
		a.recycle();
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
	}

	private void loadInfoLayout() {
		// Both the child views and the row list are cleared so that repeated rebuilds don't stack
		// duplicate rows.
		this.removeAllViews();
		infoViews.clear();
		// With no user set the layout is left empty.
		if (mUser != null) {
			// The constellation row exists only in read-only mode, and a non-empty birthday
			// override is used in place of the user's birthday.
			if (!mEditMode)
				infoViews.add(new InfoView.InfoViewBuilder().id(R.id.constellation).title("星座").editMode(mEditMode)
						.content(ToolUtils.getConstellation( (ToolUtils.isEmpty(getBirthday()) ? mUser.getBirthday() : getBirthday() ) )).builder(getContext()));
			// In edit mode occupation may be null here; the row is then built with no content.
			if (!ToolUtils.isEmpty(mUser.getOccupation()) || mEditMode) {
				String occupation = mUser.getOccupation();
				// The occupation override only counts in edit mode; read-only mode always shows
				// the user's own value.
				if (mEditMode)
					occupation = (ToolUtils.isEmpty(getOccupation())) ? mUser.getOccupation() : getOccupation();
				// Being disabled with an arrow, this row is changed only by picking a label, and
				// commas are stripped from the shown text, so "a,b" is shown as "ab".
				InfoView occupationView = new InfoView.InfoViewBuilder().id(R.id.occupation)
						.hint("添加你的职业").title("职业").disabled(true).editMode(mEditMode).arrow(true)
						.content(occupation == null ? null : occupation.replace(",", "")).builder(getContext());
				if (mEditMode) {
					occupationView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("tag", "occupation");
							bundle.putString("title", "职业");
							// The current value is passed as "check" only when the user has one,
							// so an empty occupation opens the chooser with nothing marked.
							if (!ToolUtils.isEmpty(mUser.getOccupation()))
								bundle.putStringArray("check",
										new String[] { mUser.getOccupation() });
							bundle.putInt("label", R.string.occupation);
							// Request code 100 here is distinct from the 101 used for hometown.
							SysApplication.startActivityForResult(getContext(),
									ChooseLabelActivity.class, 100, bundle, null);
						}
					});
				}
				infoViews.add(occupationView);
			}
			// Company, school, mostarea and signature are free-text rows: in edit mode a non-empty
			// override is shown, otherwise the user's value.
			if (!ToolUtils.isEmpty(mUser.getCompany()) || mEditMode)
				infoViews
						.add(new InfoView.InfoViewBuilder()
								.id(R.id.company)
								.title("公司")
								.hint("添加公司信息")
								.editMode(mEditMode)
								.content(
										(mEditMode && !ToolUtils.isEmpty(getCompany())) ? getCompany() : mUser
												.getCompany()).builder(getContext()));
			if (!ToolUtils.isEmpty(mUser.getSchool()) || mEditMode)
				infoViews
						.add(new InfoView.InfoViewBuilder()
								.id(R.id.school)
								.title("学校")
								.hint("添加学校信息")
								.editMode(mEditMode)
								.content(
										(mEditMode && !ToolUtils.isEmpty(getSchool())) ? getSchool() : mUser
												.getSchool()).builder(getContext()));
			if (!ToolUtils.isEmpty(mUser.getHometown()) || mEditMode) {
				String hometown = mUser.getHometown();
				if (mEditMode)
					hometown = (ToolUtils.isEmpty(getHometown())) ? mUser.getHometown() : getHometown();
				InfoView hometownView = new InfoView.InfoViewBuilder().id(R.id.hometown)
						.hint("添加你的故乡").title("来自").disabled(true).editMode(mEditMode).arrow(true)
						.content(hometown == null ? null : hometown.replace(",", "")).builder(getContext());
				if (mEditMode) {
					hometownView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("tag", "hometown");
							bundle.putString("title", "家乡");
							if (!ToolUtils.isEmpty(mUser.getHometown()))
								bundle.putStringArray("check",
										new String[] { mUser.getHometown() });
							bundle.putInt("label", R.string.hometown);
							SysApplication.startActivityForResult(getContext(),
									ChooseLabelActivity.class, 101, bundle, null);
						}
					});
				}
				infoViews.add(hometownView);
			}
			if (!ToolUtils.isEmpty(mUser.getMostarea()) || mEditMode)
				infoViews
						.add(new InfoView.InfoViewBuilder()
								.id(R.id.mostarea)
								.title("经常出没")
								.hint("请输入您常去的地点和信息")
								.editMode(mEditMode)
								.content(
										(mEditMode && !ToolUtils.isEmpty(getMostarea())) ? getMostarea() : mUser
												.getMostarea()).builder(getContext()));
			if (!ToolUtils.isEmpty(mUser.getSign()) || mEditMode)
				infoViews
						.add(new InfoView.InfoViewBuilder()
								.id(R.id.signature)
								.title("个性签名")
								.hint("添加一句话个性签名")
								.editMode(mEditMode)
								.content(
										(mEditMode && !ToolUtils.isEmpty(getSignature())) ? getSignature() : mUser
												.getSign()).builder(getContext()));
			// Rows are added in build order, and only the last one gets the full-width divider.
			for (int i = 0; i < infoViews.size(); i++) {
				addView(infoViews.get(i));
				if (i == infoViews.size() - 1)
					 infoViews.get(i).fullDivider();
			}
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

	public String getSchool() {
		return school;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Only the four free-text rows are read back; occupation, hometown and birthday change only
	 * through their setters. The text is saved before the rebuild so edits typed into the old rows
	 * survive it. On the first call the list is empty and only the rebuild happens.
	 */
	public void refreshData() {
		if (!infoViews.isEmpty()) {
			for (InfoView infoItem : infoViews) {
				switch (infoItem.getId()) {
					case R.id.company:
						setCompany(infoItem.getText());
						break;
					case R.id.school:
						setSchool(infoItem.getText());
						break;
					case R.id.mostarea:
						setMostarea(infoItem.getText());
						break;
					case R.id.signature:
						setSignature(infoItem.getText());
						break;
					default:
						break;
				}
			}
		}
		showContextView();
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	/**
	 * Setting a user harvests any existing rows into the overrides and then rebuilds the list for
	 * the new user.
	 */
	public void setLoadUser(User user) {
		this.mUser = user;
		refreshData();
	}

	public void setMostarea(String mostarea) {
		this.mostarea = mostarea;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void showContextView() {
		// Exceptions from the rebuild are printed and swallowed, so the layout keeps whatever
		// children it had when the failure happened.
		try {
			loadInfoLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
