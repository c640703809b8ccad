/*
 * Implements a screen for publishing a duty task. The user types a title, address and description,
 * and picks a location, a start day and an end day, plus optional organisations and units, through
 * other screens and a date-time picker. Each picker's result is written into this activity's
 * views, into `mLatLng`, or into the two id lists. `submit` then reads all of that state back,
 * checks it, and posts it as a form to the task publish endpoint. The location has to be chosen
 * before the organisation or unit pickers will open, because those pickers receive `mLatLng`.
 */
package cc.xf119.lib.act.duty;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.fight.SelectFightLocationAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.timePicker.SlideDateTimeListener;
import cc.xf119.lib.libs.timePicker.SlideDateTimePicker;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DutyTaskAddAct extends BaseAct {

    @Override
    protected BaseAct getAct() { return this; }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.duty_task_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    /**
     * Starts the screen with a plain intent that carries no extras and asks for no result, so the
     * caller learns nothing about whether a task was published.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, DutyTaskAddAct.class);
        context.startActivity(intent);
    }

    EditText et_title;
    RelativeLayout rl_address;
    TextView tv_place;
    EditText et_address;
    TextView tv_startTime;
    RelativeLayout rl_startTime;
    TextView tv_endTime;
    RelativeLayout rl_endTime;
    EditText et_desc;
    RelativeLayout rl_org;
    TextView tv_org;
    RelativeLayout rl_unit;
    TextView tv_unit;

    @Override
    protected void findViews() {
        et_title = (EditText) findViewById(R.id.duty_task_add_et_title);
        rl_address = (RelativeLayout) findViewById(R.id.duty_task_add_rl_address);
        tv_place = (TextView) findViewById(R.id.duty_task_add_tv_place);
        et_address = (EditText) findViewById(R.id.duty_task_add_et_address);
        tv_startTime = (TextView) findViewById(R.id.duty_task_add_tv_startTime);
        rl_startTime = (RelativeLayout) findViewById(R.id.duty_task_add_rl_startTime);
        tv_endTime = (TextView) findViewById(R.id.duty_task_add_tv_endTime);
        rl_endTime = (RelativeLayout) findViewById(R.id.duty_task_add_rl_endTime);
        et_desc = (EditText) findViewById(R.id.duty_task_add_et_desc);
        rl_org = (RelativeLayout) findViewById(R.id.duty_task_add_rl_org);
        tv_org = (TextView) findViewById(R.id.duty_task_add_tv_org);
        rl_unit = (RelativeLayout) findViewById(R.id.duty_task_add_rl_unit);
        tv_unit = (TextView) findViewById(R.id.duty_task_add_tv_unit);
    }

    @Override
    protected void setListener() {
        // All five rows share this activity as their click listener, so each tap lands in
        // `onClick` below and is told apart by view id.
        setOnclickListener(this, new View[]{rl_address, rl_startTime, rl_endTime, rl_org, rl_unit});
    }

    @Override
    protected void processLogic() {
        setTopTitle("发布");
        mTVTopRight.setText("完成");
        // The top-right "完成" button goes straight to `submit` instead of the shared `onClick`
        // dispatch.
        mTVTopRight.setOnClickListener(v -> submit());
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast: title, place
     * name, address, coordinates, start day, end day. Only when all pass does it build the form
     * and post it.
     */
    public void submit() {
        String title = et_title.getText().toString().trim();
        if(TextUtils.isEmpty(title)) {
            toast("请填写标题！");
            et_title.requestFocus();
            return;
        }
        String place = tv_place.getText().toString().trim();
        if(TextUtils.isEmpty(place)) {
            toast("请选择位置！");
            return;
        }
        String address = et_address.getText().toString().trim();
        if(TextUtils.isEmpty(address)) {
            toast("请选择位置！");
            et_address.requestFocus();
            return;
        }
        // A place name can be present while `mLatLng` is still null, because the location result
        // sets the name even when it carries no coordinates.
        if(mLatLng == null) {
            toast("请选择位置！");
            return;
        }
        // This is computed before the empty check. If the start text is empty, the fallback of
        // "now" is returned but never used, because the method returns at the next step.
        Date minDate = getMinDate();
        if(TextUtils.isEmpty(tv_startTime.getText().toString().trim())) {
            toast("请选择开始时间！");
            return;
        }
        Date maxDate = getMaxDate();
        if(TextUtils.isEmpty(tv_endTime.getText().toString().trim())) {
            toast("请选择结束时间！");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("taskSubject", BaseUtil.getStringValue(title));
        map.put("taskDestination", BaseUtil.getStringValue(place));
        map.put("taskDestinationAddress", BaseUtil.getStringValue(address));
        map.put("taskDestinationLat", "" + mLatLng.latitude);
        map.put("taskDestinationLng", "" + mLatLng.longitude);
        // The formatter keeps only the day, so the sent values are milliseconds at local midnight
        // of the chosen start and end days, not the picked times.
        map.put("taskStartTime", "" + minDate.getTime());
        map.put("taskEndTime", "" + maxDate.getTime());
        map.put("taskDescription", et_desc.getText().toString().trim());
        // The ids are sent as one comma-joined string, while the matching name fields are always
        // sent empty.
        map.put("dutyOrgIds", getOrgIds());
        map.put("dutyOrgNames", "");
        map.put("dutyUnitIds", getUnitIds());
        map.put("dutyUnitNames", "");
        // On success the callback shows a toast and closes the screen. Nothing is returned to the
        // screen that opened it.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/duty/task/publish"), map, new LoadingCallback<BaseResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(BaseResult data) {
                DutyTaskAddAct.this.toast("发布成功！");
                DutyTaskAddAct.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.duty_task_add_rl_address) {
            SelectFightLocationAct.show(this);
        } else if(v.getId() == R.id.duty_task_add_rl_startTime) {
            // The picker cannot go earlier than the current moment. The chosen date is formatted
            // to `yyyy-MM-dd`, so any time of day picked is lost.
            new SlideDateTimePicker.Builder(getSupportFragmentManager())
                    .setListener(new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            if(date != null) {
                                tv_startTime.setText(mFormatter.format(date));
                                // If the new start day is after the current end day, the start
                                // text is cleared again. Because only days are compared, a start
                                // and an end on the same day pass.
                                if(!checkTime()) {
                                    tv_startTime.setText("");
                                    toast("开始日期不能大于结束日期");
                                }
                            }
                        }
                    })
                    .setInitialDate(new Date())
                    .setMinDate(new Date())
                    .setIs24HourTime(true)
                    .build()
                    .show();
        } else if(v.getId() == R.id.duty_task_add_rl_endTime) {
            new SlideDateTimePicker.Builder(getSupportFragmentManager())
                    .setListener(new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            if(date != null) {
                                tv_endTime.setText(mFormatter.format(date));
                                if(!checkTime()) {
                                    tv_endTime.setText("");
                                    toast("结束日期不能小于开始日期");
                                }
                            }
                        }
                    })
                    .setInitialDate(new Date())
                    .setMinDate(new Date())
                    .setIs24HourTime(true)
                    .build()
                    .show();
        } else if(v.getId() == R.id.duty_task_add_rl_org) {
            // The organisation picker is given the location and the currently chosen ids with mode
            // 1. Without a location it is not opened at all.
            if(mLatLng == null) {
                toast("请先选择位置！");
            } else {
                SelectOrgOrUnitAct.show(this, 1, mLatLng, mOrgIds);
            }
        } else if(v.getId() == R.id.duty_task_add_rl_unit) {
            if(mLatLng == null) {
                toast("请先选择位置！");
            } else {
                // Same flow as organisations, but with mode 2 and the unit id list.
                SelectOrgOrUnitAct.show(this, 2, mLatLng, mUnitIds);
            }
        }
    }

    /**
     * Returns the parsed end-day text. When that text is empty, or fails to parse, it keeps the
     * default of exactly one year from now.
     */
    private Date getMaxDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.YEAR, 1);
        Date maxDate = c.getTime();
        String endTime = tv_endTime.getText().toString().trim();
        if(!TextUtils.isEmpty(endTime)) {
            try {
                maxDate = mFormatter.parse(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return maxDate;
    }

    /**
     * Returns the parsed start-day text, falling back to the current moment when the text is empty
     * or cannot be parsed.
     */
    private Date getMinDate() {
        Date minDate = new Date();
        String startTime = tv_startTime.getText().toString().trim();
        if(!TextUtils.isEmpty(startTime)) {
            try {
                minDate = mFormatter.parse(startTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return minDate;
    }

    /**
     * Returns true when either day is still empty, so a single chosen day is always accepted.
     * Returns false when parsing fails or when the start day is later than the end day.
     */
    private boolean checkTime() {
        boolean result = true;
        String startTime = tv_startTime.getText().toString().trim();
        String endTime = tv_endTime.getText().toString().trim();
        if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))
            return result;
        try {
            Date startD = mFormatter.parse(startTime);
            Date endD = mFormatter.parse(endTime);
            if(startD.getTime() > endD.getTime()) {
                result = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Set only from a location result that carries both coordinate strings. It gates the
     * organisation and unit pickers and the final `submit` check.
     */
    private LatLng mLatLng;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they are RESULT_OK and carry an intent.
        if(resultCode == RESULT_OK) {
            if(data == null) return;
            if(requestCode == 31) {
                Serializable obj = data.getSerializableExtra("param_1");
                // The place name is shown even if the selection has no coordinates. In that case
                // any earlier `mLatLng` stays in place, so the coordinates can belong to a
                // previous pick.
                if(obj != null && obj instanceof BuildInfo) {
                    BuildInfo mSelectedBuildInfo = (BuildInfo) data.getSerializableExtra("param_1");
                    tv_place.setText(BaseUtil.getStringValue(mSelectedBuildInfo.geoTitle));
                    if(mSelectedBuildInfo != null) {
                        et_address.setText(mSelectedBuildInfo.geoLocation);
                        if(!TextUtils.isEmpty(mSelectedBuildInfo.geoLocationLat)
                                && !TextUtils.isEmpty(mSelectedBuildInfo.geoLocationLng)) {
                            // `Double.parseDouble` throws `NumberFormatException` if either string
                            // is not numeric, so these strings must hold plain decimal numbers.
                            double lat = Double.parseDouble(mSelectedBuildInfo.geoLocationLat);
                            double lng = Double.parseDouble(mSelectedBuildInfo.geoLocationLng);
                            mLatLng = new LatLng(lat, lng);
                        }
                    }
                }
            } else if(requestCode == 1) {
                // Mode 1 means organisations and any other value means units. A missing mode
                // counts as 1. Each result replaces the whole list rather than adding to it.
                int model = data.getIntExtra("param_1", 1);
                List<AroundInfo> infos = (List<AroundInfo>) data.getSerializableExtra("param_2");
                if(infos != null) {
                    if(model == 1) {
                        mOrgIds.clear();
                        tv_org.setText("");
                        tv_org.setVisibility(View.GONE);
                        StringBuffer sb = new StringBuffer();
                        for(AroundInfo info : infos) {
                            // Each entry is shown as "@" plus its title and two spaces. For
                            // example, titles A and B display as "@A  @B  ".
                            sb.append("@").append(info.geoTitle).append("  ");
                            mOrgIds.add(info.geoId);
                        }
                        tv_org.setText(sb.toString());
                        // An empty result list leaves the row hidden and the id list empty.
                        tv_org.setVisibility(sb.toString().length() > 0 ? View.VISIBLE : View.GONE);
                    } else {
                        mUnitIds.clear();
                        tv_unit.setText("");
                        tv_unit.setVisibility(View.GONE);
                        StringBuffer sb = new StringBuffer();
                        for(AroundInfo info : infos) {
                            sb.append("@").append(info.geoTitle).append("  ");
                            mUnitIds.add(info.geoId);
                        }
                        tv_unit.setText(sb.toString());
                        tv_unit.setVisibility(sb.toString().length() > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Uses day precision in the default locale. It is shared by the picker display, the parsing in
     * `checkTime`/`getMinDate`/`getMaxDate`, and therefore by the submitted timestamps, so
     * changing the pattern changes all of them at once.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Filled only from picker results. They are handed back to `SelectOrgOrUnitAct` when it is
     * opened again and joined for the form in `submit`.
     */
    private ArrayList<String> mOrgIds = new ArrayList<>();
    private ArrayList<String> mUnitIds = new ArrayList<>();
    /**
     * Puts a comma before every id and then removes the first character. For example, ["a","b"]
     * becomes ",a,b", which becomes "a,b". An empty list gives an empty string.
     */
    private String getOrgIds() {
        StringBuffer result = new StringBuffer("");
        if(mOrgIds != null && mOrgIds.size() > 0) {
            for(String str : mOrgIds) {
                result.append(",").append(str);
            }
        }
        if(result.length() > 0) {
            result.deleteCharAt(0);
        }
        return result.toString();
    }
    /**
     * Same joining as `getOrgIds`, applied to the unit ids.
     */
    private String getUnitIds() {
        StringBuffer result = new StringBuffer("");
        if(mUnitIds != null && mUnitIds.size() > 0) {
            for(String str : mUnitIds) {
                result.append(",").append(str);
            }
        }
        if(result.length() > 0) {
            result.deleteCharAt(0);
        }
        return result.toString();
    }
}
