/*
 * Base fragment that holds a MatchController, null until setMatchController is called, which
 * subclasses call to show the matched, no-match, do-match or end screen.
 */
package com.dalvinix.pair.ui.fragment;

import android.os.Bundle;

public class ChildFragment extends BaseFragment {
	protected MatchController mMatchController;

	public void setMatchController(MatchController matchController) {
		mMatchController = matchController;
	}



	public interface MatchController {
		/**
		 * 显示成功匹配界面
		 */
		void showMatched(Bundle search, boolean smooth);
		void showNoMatch(Bundle search, boolean smooth);
		void showDoMatch(Bundle search, boolean smooth);
		void showEnd(Bundle search, boolean smooth);
	}
}
