/*
 * Shows the legal agreement text in a list. onCreate sets the layout and finds the list, sets up
 * the toolbar, then sends one request for the legal content. While that request is pending its
 * callbacks show a progress dialog. On success they hand the sections of the first returned entry
 * to a LegalAdapter, and on an error code or a failed request they toast the message. The dialog
 * is closed on every outcome.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Legal;
import com.dalvinix.core.model.common.LegalList;
import com.dalvinix.pair.R;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.ui.adapter.LegalAdapter;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.util.ToastUtils;

public class LegalReadActivity extends BaseActivity {
    /**
     * Null until a successful response arrives, then built anew on each load.
     */
    private LegalAdapter legalAdapter;
    private ListView listView;

    /**
     * Progress is shown in onRequest and closed in both onError and onSuccess, so every path
     * dismisses it.
     */
    private void getLegalContent() {
        UserRequest.getInstance().getLegal(new RequestManager.RequestListener() {

            @Override
            public void onError(String errorMessage, String errorCode, int position) {
                DialogHelper.closeProgress();
                ToastUtils.showToast(errorMessage);
            }

            @Override
            public void onRequest() {
                DialogHelper.showProgress(mContext,
                        getString(R.string.operate_pending_describe));
            }

            @Override
            public void onSuccess(Object object, String message, int position, Class c) {
                LegalList legal = (LegalList) object;
                // A nonzero code counts as failure: its message is toasted and the list is given
                // no adapter.
                if (legal.getCode() != 0) {
                    ToastUtils.showToast(mContext, legal.getMessage());
                } else {
                    // Only the sections of the first Legal entry are shown, and any further
                    // entries are ignored.
                    legalAdapter = new LegalAdapter(mContext, legal.getData().get(0).getSection());
                    listView.setAdapter(legalAdapter);
                }
                DialogHelper.closeProgress();
            }
        });
    }

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("用户协议");
    }

    @Override
    protected void initEvents() {
        getLegalContent();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.legal_read_layout);
        listView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before initActionBar looks up the toolbar, and
        // listView must be assigned before the request's success callback uses it.
        initViews();
        initActionBar();
        initEvents();
    }
}
