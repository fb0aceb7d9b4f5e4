/*
 * Checks the user's location before joining an event. The Baidu location client gets a device fix,
 * a GeoCoder turns it into a place name and address, and EventRequest asks the server whether that
 * place gives join permission; on success the user can join. A Handler drives the status text as a
 * state machine keyed by message codes. Every phase change clears the queue before posting the
 * next code, so only one animation loop runs at a time. onResume restarts locating from code 0 and
 * onPause stops the client. mIdentity is set by the permission check and is read when joining.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.Identity;
import com.dalvinix.core.model.common.IdentityList;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.EventDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import de.greenrobot.event.EventBus;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class LocationCheckActivity extends BaseActivity {
    /**
     * Parsed from the "event" intent extra in initViews; joinEvent updates it and stores it
     * locally after a successful join.
     */
    Event mEvent;
    Button mOkButton;
    private MapView mMapView;
    BaiduMap mBaiduMap;
    TextView mCheckStatus;
    TextView mCheckDesc;
    /**
     * First identity returned by the permission check; the passed phase shows its name and
     * joinEvent sends its name and id.
     */
    Identity mIdentity;
    /**
     * Taken from the "from" intent extra; the value "filter" makes a successful join return
     * RESULT_OK instead of opening the match screen.
     */
    String mFrom;
    private LocationClient mLocationClient;

    /**
     * Created with no Looper argument while the activity is built, so it runs on the main thread;
     * location, geocode and request callbacks reach the views only by posting codes here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each message code packs the phase into the hundreds digit and the dot count into the
            // remainder: 0 to 60 means locating, 100 to 102 resolving the address, 200 failed, 300
            // passed. For example 101 gives reason 1 and desc 1, which shows two dots.
            int reason = msg.what / 100;
            int desc = (msg.what % 100) % 3;

            if (reason == 0) {// 定位
                mCheckDesc.setVisibility(View.GONE);
                mOkButton.setVisibility(View.GONE);

                if (desc == 0)
                    mCheckStatus.setText("定位中.  ");
                else if (desc == 1)
                    mCheckStatus.setText("定位中.. ");
                else if (desc == 2)
                    mCheckStatus.setText("定位中...");

                // Counts up one code every 500 ms, the dots following the remainder, until code 60
                // shows the timeout dialog or another phase clears the queue.
                int gap = 1;
                // The loop stops at 60: no further message is posted and the timeout dialog
                // appears. Codes 0 to 60 at 500 ms each give about 30 seconds before it shows.
                if (msg.what < 60)
                    mHandler.sendEmptyMessageDelayed(msg.what + gap, 500);

                if (msg.what == 60) {
                    new DialogWrapper(mContext).title(R.string.dlg_title)
                            .message("长时间未定位成功\n请查看网络和GPS是否开启，以及是否有管理软件屏蔽了定位权限！")
                            .positiveText(android.R.string.ok)
                            .callback(new DialogWrapper.ButtonCallback() {
                                @Override
                                public void onNegative() {
                                }

                                @Override
                                public void onPositive() {
                                    finish();
                                }
                            }).show();
                }
            } else if (reason == 1) {// 解析
                mCheckDesc.setVisibility(View.GONE);
                mOkButton.setVisibility(View.GONE);

                if (desc == 0)
                    mCheckStatus.setText("位置解析中.  ");
                else if (desc == 1)
                    mCheckStatus.setText("位置解析中.. ");
                else if (desc == 2)
                    mCheckStatus.setText("位置解析中...");

                // At desc 2 the gap of -2 wraps 102 back to 100, so the resolving dots cycle with
                // no limit until a result clears the queue and posts 200 or 300.
                int gap = 1;
                if (desc == 2)
                    gap = -2;
                mHandler.sendEmptyMessageDelayed(msg.what + gap, 500);
            } else if (reason == 2) {
                // Failed phase posts no further message, so the animation stops and the join
                // button stays hidden.
                mCheckDesc.setVisibility(View.VISIBLE);
                mOkButton.setVisibility(View.GONE);
                mCheckStatus.setText("非常抱歉，您未能通过地理信息验证");
                mCheckDesc.setText("如有疑问，请在反馈中向我们提出，\n记得留下您的学校信息定位的地点哦...");
            } else if (reason == 3) {
                // Drops any pending animation message so the passed text is not overwritten by a
                // later dot frame.
                mHandler.removeCallbacksAndMessages(null);

                mCheckDesc.setVisibility(View.VISIBLE);
                mOkButton.setVisibility(View.VISIBLE);

                mCheckStatus.setText("恭喜您通过地点验证");
                // mIdentity is non-null here, because code 300 is sent only after that check in
                // checkJoinPermission.
                mCheckDesc.setText(mIdentity.getName());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Baidu SDK must be initialized before setContentView inflates the layout that holds
        // the MapView.
        SDKInitializer.initialize(getApplicationContext());

        overridePendingTransition(R.animator.push_left_in, R.animator.no_anim);
        setContentView(R.layout.activity_location_check);

        // initViews runs first because initEvents uses mBaiduMap and mOkButton, which it assigns.
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setTitle("地理信息验证");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews() {
        mFrom = getIntent().getStringExtra("from");
        mEvent = Utils.parse(getIntent().getStringExtra("event"),
                Event.class);

        mMapView = (MapView) findViewById(R.id.map);
        mOkButton = (Button) findViewById(R.id.ok_btn);
        mCheckStatus = (TextView) findViewById(R.id.status_tv);
        mCheckDesc = (TextView) findViewById(R.id.desc_tv);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // Zoom is clamped between 12 and 16; the initial level of 14 lies inside that range.
        mBaiduMap.setMaxAndMinZoomLevel(16, 12);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
        mMapView.showZoomControls(false);

        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll coordinates match the Baidu map, so the fix can be placed on it without
        // conversion.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);

        // Each fix received moves the map to the point, switches to the resolving phase and starts
        // a new reverse geocode.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    MyLocationData locData = new MyLocationData.Builder().latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    mBaiduMap.setMyLocationData(locData);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));

                    // Clears the locating loop, including a pending code 60 timeout, before
                    // starting the resolving animation at code 100.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(100);

                    reverseGeoCode(ll);
                }
            }
        });
    }

    @Override
    protected void initEvents() {
        // Privileged users may pick the location to check by long-pressing the map
        if (ToolUtils.isInList(AppCache.instance().getCurUser().getUid())) {
            mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    // A long-press geocodes the chosen point directly and does not reset the
                    // handler phase, so the current status text stays until a result arrives.
                    reverseGeoCode(latLng);
                }
            });
        }

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinEvent();
            }
        });
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        // The zoom is reset to 14 on every resume, undoing any zooming done before the pause.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
        super.onResume();

        // Restarts the locating animation at code 0 on each resume, so the 30 second timeout
        // window starts again.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(0);

        mLocationClient.start();
    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        super.onPause();

        // Stops location updates while paused; onResume starts the client again.
        mLocationClient.stop();
    }

    @Override
    protected void onDestroy() {
        // Removes queued codes so no delayed message touches the views after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
        super.onDestroy();
    }

    final void reverseGeoCode(LatLng ll) {
        // A new GeoCoder is made for each call and destroyed in its own callback once the result
        // has been read.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        ReverseGeoCodeOption reOption = new ReverseGeoCodeOption();
        reOption.location(ll);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null) {
                    // The name of the first POI becomes the place name, sent with the full
                    // address, province and city. An empty or missing POI list goes to the failed
                    // phase.
                    if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                        LocationCheckActivity.this.checkJoinPermission(result.getPoiList().get(0).name,
                                result.getAddress(),
                                result.getAddressDetail().province,
                                result.getAddressDetail().city);
                    } else {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.sendEmptyMessage(200);
                    }
                }
                geoCoder.destroy();
            }
        });
        geoCoder.reverseGeoCode(reOption);
    }

    final void checkJoinPermission(String name, String addr, String province, String city) {
        // The request takes its arguments in the order name, province, city, address, which
        // differs from this method's parameter order.
        EventRequest.getInstance().checkJoinPermission(mEvent.getSource(),
                mEvent.getId(),
                name, province, city, addr,
                new RequestManager.RequestListener<IdentityList>() {
                    @Override
                    public void onRequest() {
                    }

                    @Override
                    public void onError(String err, String col, int requestTag) {
                        // Shows the server's error text, then moves to the failed phase.
                        ToastUtils.show(mContext, err);
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.sendEmptyMessage(200);
                    }

                    @Override
                    public void onSuccess(IdentityList identities, String op, int requestTag, Class dataClass) {
                        mHandler.removeCallbacksAndMessages(null);
                        // The check passes only with code 0 and at least one identity; the first
                        // one is used.
                        if (identities.getCode() == 0 && identities.getData().size() > 0) {
                            mIdentity = identities.getData().get(0);
                            mHandler.sendEmptyMessage(mIdentity == null ? 200 : 300);
                        } else {
                            mHandler.sendEmptyMessage(200);
                        }
                    }
                });
    }

    final void joinEvent() {
        // The identity id is sent as a string, alongside the event source and id.
        EventRequest.getInstance().joinEvent(mEvent.getSource(), mEvent.getId(), mIdentity.getName(), String.valueOf(mIdentity.getId()),
                new RequestManager.RequestListener<JSONData>() {
                    @Override
                    public void onRequest() {
                        DialogHelper.showProgress(mContext, "正在报名");
                    }

                    @Override
                    public void onError(String err, String col, int requestTag) {
                        ToastUtils.show(mContext, err);
                        DialogHelper.closeProgress();
                    }

                    @Override
                    public void onSuccess(JSONData retInfo, String op, int requestTag, Class dataClass) {
                        DialogHelper.closeProgress();

                        // Only code 31003 counts as joined; any other code shows a failure toast
                        // and leaves the activity open. On success the local copy gets join status
                        // 2 and a pairing count one higher. The current user is put first in the
                        // members, in a new list if there was none. The event is stamped with the
                        // server time and saved to the database.
                        if (retInfo.getCode() == 31003) {
                            mEvent.setJoinStatus(2);
                            mEvent.setPairingCount(mEvent.getPairingCount() + 1);
                            if (mEvent.getMembers() == null) {
                                List<User> members = new ArrayList<User>();
                                members.add(AppCache.instance().getCurUser());
                                mEvent.setMembers(members);
                            } else {
                                mEvent.getMembers().add(0, AppCache.instance().getCurUser());
                            }
                            mEvent.setLastMessageTime(ServerTimeManager.getInstance().getCurrentTime());
                            EventDBOperator.getInstance().insertTemporaryEventToDB(mEvent);

                            // Coming from "filter", the caller only receives RESULT_OK. Otherwise
                            // two bus events announce the change and EventMatchActivity opens with
                            // the serialized event and showEvent set to false.
                            if ("filter".equals(mFrom)) {
                                setResult(RESULT_OK);
                            } else {
                                EventBus.getDefault().post(new MessageEvent("android.intent.action.MESSAGE_UPDATE_ACTION"));
                                EventBus.getDefault().post(new MessageEvent("android.intent.action.UPDATE_EVENT_JOIN_STATE_ACTION"));

                                Intent intent = new Intent(mContext, EventMatchActivity.class);
                                intent.putExtra("event", Utils.json(mEvent));
                                intent.putExtra("showEvent", false);
                                startActivity(intent);
                            }

                            // Runs in both branches, so the activity closes after any accepted
                            // join.
                            finish();
                        } else {
                            ToastUtils.show(mContext, "报名失败");
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed finishes the activity, so the exit animation pairs with
        // the push_left_in entry set in onCreate.
        overridePendingTransition(R.animator.no_anim, R.animator.push_right_out);
    }
}
