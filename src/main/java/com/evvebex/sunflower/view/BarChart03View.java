/*
 * Draws daily step totals as a single animated bar series with the XCLCharts BarChart. Every
 * constructor runs initView, which styles the chart once. chartDataSet later replaces the labels
 * and values, rescales the data axis and starts a background thread. That thread's run method
 * hands the chart growing copies of the bars every 10 ms and requests a redraw after each one.
 * chartData, maxValue and animationThread are shared between the UI thread and that thread: the
 * object's monitor guards chartData and animationThread, and only the thread stored last may set
 * the chart's data source.
 */
package com.evvebex.sunflower.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.evvebex.sunflower.model.request.WatchSportRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.chart.CustomLineData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class BarChart03View extends BaseChartView implements Runnable {
	
	/**
	 * Values accepted for the type argument of chartDataSet.
	 */
	public static final int DURATION_WEEK = 0;
    public static final int DURATION_TENDAY = 1;
    public static final int DURATION_MONTH = 2;
	
	private String TAG = "BarChart03View";
    private BarChart chart = new BarChart();
    private List<String> chartLabels = new LinkedList<>();
    private List<BarData> chartData = new LinkedList<BarData>();
    private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();
    /**
     * Largest step total from the last chartDataSet call; chartAnimation splits it into 100 equal
     * increments.
     */
    private int maxValue=0;
    /**
     * Thread of the latest animation. Only this thread may hand frames to the chart.
     */
    private Thread animationThread;
    
    public BarChart03View(Context context){
        super(context);
        initView();
    }
    public BarChart03View(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }
    public BarChart03View(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView();
    }

    private void initView()
    {
    	chartLabels();
        chartCustomLines();
        chartRender();
    }
    /**
     * Keeps the chart's drawing range equal to the view's new width and height on every resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        //图所占范围大小
        chart.setChartRange(w,h);     
    }
    
    private void chartRender() 
    {
         try
         {            
        	 // The base class supplies four padding values, passed to setPadding in index order 0
        	 // to 3.
        	 int [] ltrb = getBarLnDefaultSpadding();
    		 chart.setPadding(ltrb[0],ltrb[1],ltrb[2],ltrb[3]); 
        	 chart.disableScale();
        	 chart.setTitle("");
        	 chart.addSubtitle("");
        	 chart.setCategories(chartLabels);
        	 chart.setCustomLines(mCustomLineDataset);
        	 //轴标题显示策略   
        	 chart.getAxisTitle().setTitleStyle(XEnum.AxisTitleStyle.ENDPOINT);           
        	 //轴标题文本
        	 chart.getAxisTitle().setLeftTitle("");
        	 chart.getAxisTitle().setLowerTitle("");
        	 chart.getAxisTitle().setCrossPointTitle("");
             chart.getBar().setBarInnerMargin(0.0f);
             //轴最大值            
             chart.getDataAxis().setAxisMax(85+20);
             // The axis starts at 0; the upper bound of 105 set on the line above holds only until
             // chartDataSet replaces it.
             chart.getDataAxis().setAxisMin(0);
             chart.getDataAxis().hideAxisLabels();
             XEnum.AxisLineStyle axisStyle = XEnum.AxisLineStyle.CAP;
             chart.getDataAxis().setAxisLineStyle(axisStyle);
             int color =Color.parseColor("#F9C349");
             chart.getDataAxis().getAxisPaint().setColor(color);
             chart.getCategoryAxis().getAxisPaint().setColor(color);
        	 //轴刻度线的颜色
        	 chart.getDataAxis().getTickMarksPaint().setColor(color);
        	 chart.getCategoryAxis().getTickMarksPaint().setColor(color);
        	 //轴标签的颜色
        	 chart.getDataAxis().getTickLabelPaint().setColor(color);
        	 chart.getCategoryAxis().getTickLabelPaint().setColor(color);
        	 // Category labels are drawn rotated -60 degrees; bar value labels further below are
        	 // rotated -80 and offset 20 from the bar.
        	 chart.getCategoryAxis().setTickLabelRotateAngle(-60);
        	 //轴标题文本颜色设置
        	 chart.getAxisTitle().getLeftTitlePaint().setColor(color);
        	 chart.getAxisTitle().getLowerTitlePaint().setColor(color);
        	 //柱形条上的字体设置
             int colorBarLabel =Color.parseColor("#3CC326");
             chart.getBar().getItemLabelPaint().setColor(colorBarLabel);
             chart.getBar().getItemLabelPaint().setTextSize(15);
             chart.getBar().getItemLabelPaint().setFakeBoldText(false);
             chart.getBar().setItemLabelRotateAngle(-80);
             chart.getBar().setItemLabelAnchorOffset(20);
             chart.getBar().getBarPaint().setStyle(Paint.Style.FILL);
             //隐藏横向网格线
        	 chart.getPlotGrid().hideHorizontalLines();   
        	 //设置数据轴标签格式化
        	 chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				
					@Override
					public String textFormatter(String value) {
						// Axis label text arrives as a string and is reprinted with no decimal
						// places, e.g. "1250.0" becomes "1250".
						Double tmp = Double.parseDouble(value);
						DecimalFormat df = new DecimalFormat("#0");
						return df.format(tmp);
					}
			 });
			 
			 chart.getBar().setItemLabelVisible(true);
			 chart.getBar().setBarStyle(XEnum.BarStyle.FILL);
        	 chart.enabledCtlPanRange();
         	chart.enablePanMode();
        	// Panning is enabled along the horizontal direction only.
        	chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
				
				@Override
				public String doubleFormatter(Double value) {
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(value);
				}
			});
        	 //关闭图例显示
        	 chart.getPlotLegend().hide();
        	 
        	 chart.getClipExt().setExtTop(150);
        	 
			 chart.setBarCenterStyle(XEnum.BarCenterStyle.TICKMARKS);
        }
        catch(Exception e)
        {
        	// A failure part way through leaves the chart partly styled, but the view is still
        	// constructed.
        	e.printStackTrace();
        }
    }
	/**
	 * Rebuilds the labels and the single bar series, sets the axis top and restarts the animation.
	 * Null or empty data returns at once and leaves the chart as it was.
	 */
	public void chartDataSet(List<WatchSportRequest.Step> data, int screenWidth, int type) {
		if(data == null || data.size() < 1){
			return ;
		}
		
		List<Double> dataSeriesA 			= new LinkedList<Double>();
        List<Integer> dataColorA			= new LinkedList<Integer>();
        int colorBar						= Color.parseColor("#F85534");
        // Running maximum of the totals; because it starts at 0, a list whose totals are all zero
        // or negative yields 0.
        int tempStep = 0;
        
        chartLabels.clear();
        for(WatchSportRequest.Step d:data){
        	int newStep = d.getTotal_step();
			if(tempStep<newStep){
				tempStep = newStep;
			}
        	
        	dataSeriesA.add(Double.valueOf(d.getTotal_step()));
        	dataColorA.add(colorBar);
        	String title;
        	// A date of eight or more characters loses its first four, so an eight-character value
        	// keeps its last four; shorter values are shown whole.
        	if(d.getDate().length()>=8){
        		title = d.getDate().substring(4);
        	}else{
        		title = d.getDate();
        	}
        	chartLabels.add(title);
    	}
        
        
        
        int maxStep = tempStep;

        this.maxValue = maxStep;
        // The axis top is 20% above the tallest bar, e.g. a largest total of 5000 gives 6000.
        chart.getDataAxis().setAxisMax(maxStep*1.2);
        chart.getDataAxis().hideTickMarks();
        
        switch(type){
        	case DURATION_WEEK:
        		break;
        	case DURATION_TENDAY:
        		break;
        	case DURATION_MONTH:
        		break;
        }
        
        // The new series and the new thread identity are swapped together under the lock that
        // chartAnimation also takes, so an older thread sees the change at its next frame.
        synchronized (this) {
        chartData.clear();
		chartData.add(new BarData("", dataSeriesA, dataColorA, Color.parseColor("#F85534")));
		
		// Each call starts its own animation thread and stops the previous one.
		if (animationThread != null) {
			// Interrupting wakes the old thread from Thread.sleep, and the exception ends its
			// loop. If it is between sleeps, the identity check before setDataSource still keeps
			// it from drawing.
			animationThread.interrupt();
		}
		animationThread = new Thread(this);
		animationThread.start();
        }
	}
	
	
	
	
	
	
	
    private void chartLabels()
    {
         
    }
    private void chartCustomLines()
    {
    }
    
    private int calcAvg(){
    	return 98;
    }
    
    /**
     * Exceptions thrown while the chart draws are logged under TAG instead of escaping the draw
     * pass.
     */
    @Override
	public void render(Canvas canvas) {
		try{
			chart.render(canvas);
		} catch (Exception e){
	    	Log.e(TAG, e.toString());
	    }
	}
    
    /**
     * Returns a new one-element list holding the chart.
     */
    @Override
	public List<XChart> bindChart() {
    	List<XChart> lst = new ArrayList<XChart>();
        lst.add(chart);
		return lst;
	}
    
    /**
     * Entry point of each animation thread; it reads the maxValue that chartDataSet stored before
     * starting the thread.
     */
    @Override
	public void run() {
		try {
            chartAnimation(this.maxValue);
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
	}
	/**
	 * For each series, plays 101 frames 10 ms apart; frame j shows every bar at j times the step,
	 * capped at the bar's own total. The step is ceil(max / 100), so the tallest bar reaches its
	 * total by the last frame. E.g. a max of 5000 gives a step of 50: a bar of 1230 shows 1200 at
	 * frame 24, and 1230 from frame 25 on, because 1250 is clamped.
	 */
	private void chartAnimation(int max) {
        try {
            List<BarData> source;
            synchronized (this) {
                // Frames are built from this copy, so chartDataSet can clear and refill chartData
                // while an animation runs.
                source = new ArrayList<BarData>(chartData);
            }
            for (int i = 0; i < source.size(); i++) {
            	BarData barData =source.get(i);
            	List<Double> dataSeriesMock = new LinkedList<>();
            	for(int j=0;j<barData.getDataSet().size();j++){
            		dataSeriesMock.add(0.0);
            	}
                int animationStep = 100;
                int animationDistance = (int) Math.ceil(max*1.0f / animationStep);
                // A maximum of 0 would give a step of 0 and bars that never grow, so the step
                // becomes 1.
                if(animationDistance==0){
                	animationDistance=1;
                }
                for (int j = 0; j <= animationStep; j++) {
                    Thread.sleep(10);
                    List<BarData> animationData           = new LinkedList<>();
                    List<Double> dataSeries 		= new LinkedList<Double>();
                    List<Integer> dataColorA		= new LinkedList<Integer>();
                    for(int k = 0; k < barData.getDataSet().size(); k++){
                    	// The value added is the one from before this frame's increment, so frame
                    	// 0 draws every bar at 0.
                    	dataSeries.add(dataSeriesMock.get(k));
                    	dataColorA.add(barData.getDataColor().get(k));
                    	if(dataSeriesMock.get(k) < barData.getDataSet().get(k))
                    	{
	                    	dataSeriesMock.set(k, dataSeriesMock.get(k)+animationDistance);
	                    	if ( dataSeriesMock.get(k) > barData.getDataSet().get(k)){
	                    		dataSeriesMock.set(k,barData.getDataSet().get(k));
	                    	}
                    	}
                    }
                    BarData result = new BarData("", dataSeries, dataColorA, Color.rgb(0x35,0xA9,0xEF));
                    
                    animationData.add(result);
                    synchronized (this) {
                        // Returns once a newer chartDataSet call has replaced animationThread, so
                        // only the latest animation reaches the chart.
                        if (animationThread != Thread.currentThread()) {
                            return;
                        }
                        chart.setDataSource(animationData);
                    }
                    // postInvalidate is the View method that may be called off the UI thread; it
                    // schedules a redraw with the new frame.
                    this.postInvalidate();
                }
                
            }
        } catch (Exception e) {
            // Restores the interrupt flag after sleep throws, which ends this animation.
            Thread.currentThread().interrupt();
        }
	}

}
