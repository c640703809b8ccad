/*
 * Shows reserve-plan statistics for one organization for the current year. processLogic reads the
 * organization id from the "param_1" extra and takes the year from the device clock. It then posts
 * both values to the report endpoint. A successful response is stored in mPlanManagerInfo, after
 * which the bar chart of items is rebuilt, then the header texts and the sub-organization list.
 * Tapping a sub-organization row opens a new instance of this same screen for that child id, so
 * drilling down stacks screens. The two header rows open unit and plan lists, and do nothing until
 * a report has arrived.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.plan.PlanListAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.PlanCountOrgInfo;
import cc.xf119.lib.bean.PlanManagerInfo;
import cc.xf119.lib.bean.PlanManagerResult;
import cc.xf119.lib.bean.PlanTag;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class UnitStatisticsAct extends BaseAct{

	TextView tv_orgName;
	TextView tv_unitCount;
	TextView tv_planCount;
	TextView tv_tips;
	
	LinearLayout ll_unit_list;
	LinearLayout ll_water_list;
	
	LinearLayout ll_content;
	LinearLayout ll_content_chart;
	
	/**
	 * mOrgId is the organization that was requested. mPlanManagerInfo stays null until the first
	 * successful response, and onClick relies on that.
	 */
	public String mOrgId;
	public int mYear;
	public PlanManagerInfo mPlanManagerInfo;
	
	/**
	 * The id travels under the key "param_1", which processLogic reads back with
	 * ActUtil.getString.
	 */
	public static void show(Context context,String orgId) {
		Intent intent = new Intent(context, UnitStatisticsAct.class);
		intent.putExtra("param_1", orgId);
		context.startActivity(intent);
	}
	
	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected int getStatusColorResId() {
		return R.color.status_color_3c;
	}

	@Override
	protected void loadLayout() {
		this.setContentView(R.layout.plan_manager_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft,mTVTopTitle);
	}

	@Override
	protected void findViews() {
		tv_orgName = (TextView)findViewById(R.id.plan_manager_tv_orgName);
		tv_unitCount = (TextView)findViewById(R.id.plan_manager_tv_unitCount);
		tv_planCount = (TextView)findViewById(R.id.plan_manager_tv_planCount);
		tv_tips = (TextView)findViewById(R.id.plan_manager_tv_tips);
		
		ll_unit_list = (LinearLayout)findViewById(R.id.plan_manager_ll_unit_list);
		ll_water_list = (LinearLayout)findViewById(R.id.plan_manager_ll_water_list);
		ll_content = (LinearLayout)findViewById(R.id.plan_manager_ll_content);
		ll_content_chart = (LinearLayout)findViewById(R.id.plan_manager_ll_content_chart);
	}

	@Override
	protected void setListener() {
		// Registers this activity as the handler for both list rows; onClick then tells them apart
		// by view id.
		setOnclickListener(this, new int[]{R.id.plan_manager_ll_unit_list,R.id.plan_manager_ll_water_list});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// the statistics have not been loaded yet
		if (mPlanManagerInfo == null) {
			return;
		}
		int i = v.getId();
		if (i == R.id.plan_manager_ll_unit_list) {			//单位列表
			// Passes the orgId that came back in the response, not mOrgId.
			UnitListAct.show(UnitStatisticsAct.this, mPlanManagerInfo.orgId);
		} else if (i == R.id.plan_manager_ll_water_list) {	//计划列表
			PlanListAct.show(UnitStatisticsAct.this, mPlanManagerInfo.orgId);
		}
	}

	@Override
	protected void processLogic() {
		this.setTopTitle("单位统计");
		this.setTopViewBackground(R.color.status_color_3c);
		// The year is fixed when the screen starts and is not refreshed later.
		mOrgId = ActUtil.getString(this, "param_1");
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		mYear = c.get(Calendar.YEAR);
		loadDatas();
	}
	
	private void loadDatas() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgId", mOrgId);
		map.put("year", "" + mYear);
		// Results with a null object or a null body are ignored, so mPlanManagerInfo keeps its
		// previous value, possibly null.
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/reserve_plan/report"), map, new LoadingCallback<PlanManagerResult>(this, null) {
			public void success(PlanManagerResult result) {
				if (result != null && result.body != null) {
					mPlanManagerInfo = result.body;
					// The chart is built before the texts; both read the mPlanManagerInfo assigned
					// just above.
					updateChart();
					updateUI();
				}
			}
		});
	}
	
	/**
	 * 显示图
	 */
	protected void updateChart() {
		// Clearing first keeps a repeated load from stacking charts. With null or empty items the
		// chart area is left blank.
		ll_content_chart.removeAllViews();
		if (mPlanManagerInfo != null && mPlanManagerInfo.items != null && mPlanManagerInfo.items.size() > 0) {
			ll_content_chart.addView(getBarGraphView(this, mPlanManagerInfo.items));
		}
	}
	
	private void updateUI() {
		tv_orgName.setText(mPlanManagerInfo.orgName);
		tv_unitCount.setText(mPlanManagerInfo.unitCount + "个");
		tv_planCount.setText(mPlanManagerInfo.planCount + "家");
		tv_tips.setText("最后更新时间  " + BaseUtil.getTimeStr(mPlanManagerInfo.createTime));
		
		// Rows are rebuilt only when there is at least one sub-organization.
		if (mPlanManagerInfo.subOrgs != null && mPlanManagerInfo.subOrgs.size() > 0) {
			fillItems();
		} 
	}
	
	private void fillItems() {
		// Old rows are removed before the new ones are inflated, so the list matches subOrgs in
		// order.
		ll_content.removeAllViews();
		for (int i = 0; i < mPlanManagerInfo.subOrgs.size(); i++) {
			PlanCountOrgInfo info = mPlanManagerInfo.subOrgs.get(i);
			View view = View.inflate(this, R.layout.plan_manager_item, null);
			
			LinearLayout ll = (LinearLayout)view.findViewById(R.id.plan_manager_item_rl);
			TextView tv_no = (TextView)view.findViewById(R.id.plan_manager_item_tv_no);
			TextView tv_orgName = (TextView)view.findViewById(R.id.plan_manager_item_tv_orgName);
			TextView item_result = (TextView)view.findViewById(R.id.plan_manager_item_result);
			
			// Ranks one to three each get their own badge background. Every later rank shares
			// xuhao_04 with a grey number.
			if (i == 0) {				//第一个
				ll.setBackgroundResource(R.drawable.xuhao_01);
				tv_no.setTextColor(0xFFFD885C);
			} else if (i == 1) {		//第二个
				ll.setBackgroundResource(R.drawable.xuhao_02);
				tv_no.setTextColor(0xFFFFB762);
			} else if (i == 2) {		//第三个
				ll.setBackgroundResource(R.drawable.xuhao_03);
				tv_no.setTextColor(0xFFFD885C);
			} else {
				ll.setBackgroundResource(R.drawable.xuhao_04);
				tv_no.setTextColor(0xFFC5C5C5);
			}
			
			// The number shown is 1-based. The addition happens before the string concatenation,
			// so index 2 shows "3".
			tv_no.setText(i + 1 + "");
			tv_orgName.setText(info.orgName);
			// For example, 3 plans among 10 units shows "3 / 10 家".
			item_result.setText(info.planCount + " / " + info.unitCount + " 家");
			// The row carries its organization id as its tag, and the listener reads the id back
			// from the clicked view.
			view.setTag(info.orgId);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String orgId = (String)v.getTag();
					UnitStatisticsAct.show(UnitStatisticsAct.this, orgId);
				}
			});
			ll_content.addView(view);
		}
	}

	private GraphicalView getBarGraphView(Context context,
			List<PlanTag> data) {
		// 数据源
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
		// A single untitled series. Each tag's unitCount sits at x = position + 1, so the first
		// bar is at x = 1.
		XYSeries series = new XYSeries("");

		for (int i = 0; i < data.size(); i++) {
			series.add(i + 1, data.get(i).unitCount);
		}
		mDataset.addSeries(series);
		/***************数据源end******************/


		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();// 多重渲染器，可同时管理多组渲染器
		/* 设置图表中柱后面的标题 */
		mRenderer.setXTitle("");
		mRenderer.setYTitle("");
		/* 柱/折线/示点图表图：设置折线上圆点的宽度 */
		mRenderer.setAxisTitleTextSize(30);
		mRenderer.setLabelsTextSize(30);
		mRenderer.setLegendTextSize(30);
		mRenderer.setPointSize(10f);
		/**************Y轴************/
		mRenderer.setYAxisMin(0);
		// The clamp to 1 keeps an all-zero list from giving an axis of zero height; the axis then
		// runs from 0 to 1.1.
		double maxValue = Math.max(getMaxValue(data), 1);
		// Top of the Y axis is 1.1 times the largest unitCount (taken as at least 1), leaving headroom above the tallest
		// bar. For example, a maximum of 20 gives an axis from 0 to 22.
		mRenderer.setYAxisMax(11.0 * maxValue / 10.0);	//比实际要大1/10
		/**************X轴********************/
		mRenderer.setXAxisMin(0);
		// The X range leaves one empty slot on each side. With 4 tags the bars sit at 1 to 4 on an
		// axis from 0 to 5.
		mRenderer.setXAxisMax(data.size() + 1);

		mRenderer.setShowGrid(true);
		mRenderer.setBarSpacing(0.5);

		/************柱状的拖动与缩放*****************/
		mRenderer.setPanEnabled(true, false);
		mRenderer.setZoomEnabled(true, false);
		
		for (int i = 0; i < data.size(); i++) {
			// Text labels are placed at the same x positions as the bars. setXLabels(0) below
			// turns off the numeric labels, so only tag names appear.
			mRenderer.addXTextLabel(i + 1, data.get(i).tagName);
		}
		mRenderer.setXLabels(0);
		/*
		 * 设置渲染参数 四个参数分别是上，左，下，右
		 */
		mRenderer.setMargins(new int[] { 0, dip2px(this, 20),
				0, -1 * dip2px(this, 500) });
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		mRenderer.setMarginsColor(Color.WHITE);
		mRenderer.setLabelsColor(Color.BLACK);
		// Creating an XYSeriesRenderer to customize the series
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(0xFFF96D3A);// 设置颜色
		r.setPointStyle(PointStyle.CIRCLE); // 设置点的样式
		r.setFillPoints(true); // 填充点（显示的点是实心点还是空心点）
		// Each bar's value is drawn above it in 25-size text, 10 units away.
		r.setDisplayChartValues(true); // 将点的值显示出来
		r.setChartValuesSpacing(10);
		r.setChartValuesTextSize(25);
		r.setLineWidth(3);
		// 将渲染器添加到主要的渲染器里面
		mRenderer.addSeriesRenderer(r);

		// The DEFAULT type draws the single series as plain side-by-side bars.
		GraphicalView view = ChartFactory.getBarChartView(context, mDataset, mRenderer, BarChart.Type.DEFAULT);
		return view;
	}
	
	/**
	 * Starts from Integer.MIN_VALUE, so an empty list would return that value. The chart is only
	 * built for a non-empty list, and the caller clamps the result to at least 1.
	 */
	private double getMaxValue(List<PlanTag> data) {
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).unitCount > max) {
				max = data.get(i).unitCount;
			}
		}
		return max;
	}
}
