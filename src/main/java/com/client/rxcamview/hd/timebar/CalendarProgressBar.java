/*
 * Draws a day time scale: a row of clock labels with tick marks over a coloured band, and on that
 * band one coloured rectangle per recorded segment. Tick spacing, pixels per second, the first
 * drawn time and the label step all come from a TimeBarUtil, which must be set before onDraw draws
 * anything of its own. The device, channel and day of recordings come from setData or init, and
 * rectangles appear only while hasVideoTime is true. Drawing also writes into the util's
 * current-first-time the first recorded time at or after the selected time.
 */
package com.client.rxcamview.hd.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.client.rxcamview.R;
import com.client.rxcamview.timebar.TimeBarUtil;
import com.client.rxcamview.timebar.VideoHourOfDayInfo;
import com.client.rxcamview.timebar.VideoOneDayInfo;

import java.util.Calendar;
import java.util.List;

public class CalendarProgressBar extends ImageView {

	private static String TAG = CalendarProgressBar.class.getSimpleName();
	

	private int mIndex=0;
	private int mLayoutWidth;
	private int mLayoutHeight;	
    private Paint paint = new Paint();
    private Paint linePaint=new Paint();
    
    private Calendar startTime=Calendar.getInstance();   

   
    private boolean hasVideoTime=false;
    
    private Rect textBounds = new Rect();
    private StringBuffer strBuffer=new StringBuffer();
    private int dvrId=-1;
    private int channel=-1;
    
    /**
     * onDraw compares a segment's type to these with ==, so a value combining several of them, or
     * any other value, matches none and keeps whatever colour the paint last had.
     */
    private final static int NORMAL_RECORD_TYPE = 1;
	private final static int ALARM_RECORD_TYPE = 2;
	private final static int MOTION_RECORD_TYPE = 4;
	private final static int IO_RECORD_TYPE = 8;
	private int timeColorBottom;//相当于CalendarProgressBar的高度，（包括控制区域）
	private int tagLineBottom;//绘制时间刻度线底部（最大范围为CalendarProgressBar Height*3/5 ）
	private int lineTop;//时间刻度线顶部位置
			
	
	/**
	 * 开始最小时间内，绘制多长的时间
	 */
	private float remainMinuteWidth;
	
	private int textSize = getResources().getDimensionPixelOffset(R.dimen.x13);
	private int spaceSize = getResources().getDimensionPixelOffset(R.dimen.x1);
	
	/**
	 * Recomputed from the util at the start of each onDraw, then advanced tick by tick; count is
	 * the number of ticks drawn.
	 */
	private  int count;
	private  int startDay;
	private  int stopDay;
	private  int hour;
	private  int  min;
	/**
	 * 画 最左边 一个时间段后的时间
	 */
	private Calendar drawTime;
	
	/**
	 * 一个时间段 展示宽度
	 */
	private float oneTimeWidth;
	/**
	 * 一秒钟	 展示宽度
	 */
	private float secondWidth;

	private VideoOneDayInfo mVideoOneDayInfo;

	private TimeBarUtil mTimeBarUtil;
	
	public CalendarProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CalendarProgressBar(Context context) {
		super(context);

	}
	
	/**
	 * Leaves hasVideoTime unchanged, so rectangles show only once it is set true by the other
	 * overload or by setHasVideoTime.
	 */
	public void setData(int dvrId,int channel,VideoOneDayInfo videoOneDayInfo){
		this.dvrId=dvrId;
		this.channel=channel;
		this.mVideoOneDayInfo=videoOneDayInfo;				
	}

	public void setData(int dvrId,int channel,VideoOneDayInfo videoOneDayInfo,boolean isHasVideoTime){
		this.dvrId=dvrId;
		this.channel=channel;
		this.mVideoOneDayInfo=videoOneDayInfo;
		this.hasVideoTime=isHasVideoTime;
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sizes are read on every draw. For a 100 px tall view, tagLineBottom is 60 and lineTop is
		// 40 + 12 = 52.
		this.mLayoutWidth = getMeasuredWidth();
		this.mLayoutHeight = getMeasuredHeight();		

		timeColorBottom=mLayoutHeight;
		tagLineBottom=mLayoutHeight*3/5;
		lineTop=(int)(mLayoutHeight*2/5f+mLayoutHeight/5f*0.6f);
		
		// Without a util, only the ImageView's own content is drawn.
		if (mTimeBarUtil != null) {
			startTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());
			secondWidth=mTimeBarUtil.getOneSecWidth();
			oneTimeWidth=mTimeBarUtil.getOneTimeWidth();
			drawTime=mTimeBarUtil.getDrawFirstTime();
			startDay=TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStartTime());
			stopDay=TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStopCalendar());
			
			// hour and min are the clock time at the left-most tick; showMin and oldHour start
			// from them and are advanced per tick.
			hour=TimeBarUtil.getTimeOfHourCalendar2Int(drawTime);
			min=TimeBarUtil.getMinuteCalendar2Int(drawTime);				
			remainMinuteWidth=mTimeBarUtil.getRemainOneTimeWidth();
			count=mTimeBarUtil.getAllCount();
			int dayCount=mTimeBarUtil.getOneDayCount();
                      int showMin=min;
                      int oldHour=hour;
                      for(int i=0;i<count;i++){
                      	// Only ticks 3 through count-3 are visible. The outer ones are painted
                      	// transparent but still advance the clock, so with count 20 ticks 0–2 and
                      	// 18–19 are hidden.
                      	if(i>=3&&i<=(count-3)){
                      		paint.setColor(getResources().getColor(R.color.cal_time_bar_text_color));
                      	}else{
                      		paint.setColor(getResources().getColor(R.color.transparent));
                      	}
                      	
                          // A quarter of the height, so 25 px for a 100 px view.
                          paint.setTextSize(mLayoutHeight/4);		                          
                  // The use type picks the step between ticks: 3 is two hours, 4 is four hours, 1
                  // is thirty minutes, 0 is fifteen minutes and any other value one hour.
                  switch(mTimeBarUtil.getUseType()){
                        		                        	
	                        	case 3:
	                        		 strBuffer.delete(0, strBuffer.length());
	                                 strBuffer.append(TimeBarUtil.pad(hour)).
	                                 append(":").
	                                 append(TimeBarUtil.pad(0));		                                                                      
	                                 paint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), textBounds);
	                                 float  space2=(textBounds.right-textBounds.left) / 2.0f;	                                                                		                                     
	                                 // The label is centred on the tick at x = remainMinuteWidth +
	                                 // oneTimeWidth*i by subtracting half its measured width, and
	                                 // sits 5 px above lineTop, less the part of the text below
	                                 // the baseline.
	                                 canvas.drawText(strBuffer.toString(), remainMinuteWidth+oneTimeWidth*i- space2, lineTop-textBounds.bottom-5, paint);
	                                 // Crossing midnight bumps startDay, but never past stopDay;
	                                 // the hour wraps mod 24, so 22 becomes 0.
	                                 if((hour+2)>=24){
	                                		 if(startDay<stopDay){
	                                			 startDay++;
	                                		 }	                                		 	                                	
	                                	 }
	                                	 hour=((hour+2)%24);	                                 
	                                  break;
	                              case 4:
	                            	  strBuffer.delete(0, strBuffer.length());
	                                  strBuffer.append(TimeBarUtil.pad(hour)).
	                                  append(":").
	                                  append(TimeBarUtil.pad(0));	                            
	                                  paint.getTextBounds(strBuffer.toString(), 0,strBuffer.length(), textBounds);
	                                  float space3=(textBounds.right-textBounds.left) / 2.0f;	                                                                		                                     
	                                  canvas.drawText(strBuffer.toString(), remainMinuteWidth+oneTimeWidth*i- space3, lineTop-textBounds.bottom-5, paint);
	                                  // Same wrap with a four-hour step: 21 becomes 1.
	                                  if((hour+4)>=24){
	                                		 if(startDay<stopDay){
	                                			 startDay++;
	                                		 }	                                		 	                                	
	                                	 }
	                                	 hour=((hour+4)%24);	 
	                                  break;
	                        case 1:
	                        	 strBuffer.delete(0, strBuffer.length());
	                             strBuffer.append(TimeBarUtil.pad(hour)).
	                             append(":").
	                             append(TimeBarUtil.pad(showMin));
	                        	 paint.getTextBounds(strBuffer.toString(), 0,strBuffer.length(), textBounds);
	                        	 float   space5=(textBounds.right-textBounds.left) / 2.0f;
	                        	 canvas.drawText(strBuffer.toString(), remainMinuteWidth+oneTimeWidth*i- space5, lineTop-textBounds.bottom-5, paint);
	                        	 // Minutes alternate 0 and 30. Only the 30-to-0 step advances the
	                        	 // hour and records the old hour, so 23:30 is followed by hour 24,
	                        	 // which the check below turns into 0 and counts as a new day.
	                        	 if(showMin==30 ){
	                        		 showMin=0;
	                        		 oldHour=hour;
	                        		 hour+=1;
	                        	 }else {
	                        		 showMin=30;
	                        	 }                        	 	                        	 	                        	
	                        	if(oldHour!=hour){
	                        		 if(hour==24){
	                        			 if(startDay<stopDay){
	                        				 startDay++;
	                        			 }	                        			 	                        			 
	                        			 hour %= 24;
	                        		 }
	                        	}
	                            break;
                  case 0:
                	 
                	  strBuffer.delete(0, strBuffer.length());
                      strBuffer.append(TimeBarUtil.pad(hour)).
                      append(":").
                      append(TimeBarUtil.pad(showMin));                        
	                  paint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), textBounds);
	                  float  space=(textBounds.right-textBounds.left) / 2.0f;                 	                                                                
	                  canvas.drawText(strBuffer.toString(), remainMinuteWidth+oneTimeWidth*i- space, lineTop-textBounds.bottom-5, paint);
	                  // Minutes cycle 0, 15, 30, 45, and only 45-to-0 advances the hour. A
	                  // starting minute outside these four values matches no branch and stays the
	                  // same on every tick.
	                  if(showMin==15){
                        		 showMin=30;                        		  
	                  }else if(showMin==30){
                        		 showMin=45;
	                  }else if(showMin==45){                        	 
	                  	 showMin=0;
                        	 oldHour=hour;
                        	 hour+=1;
                          }else if(showMin==0){
                      		 showMin=15;                      		  
	                  }
	                   
	                  

		  		if(oldHour!=hour){		
		  			if(hour==24){
		  				if(startDay<stopDay){
		  					startDay++;
		  				}	                        				
		  				hour %=24;		  				
		  			}
		  		}
	                 break; 	          
                  			
                default:
                	 strBuffer.delete(0, strBuffer.length());
                     strBuffer.append(TimeBarUtil.pad(hour)).
                     append(":").
                     append(TimeBarUtil.pad(0));
                     paint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), textBounds);
                     float  space6=(textBounds.right-textBounds.left) / 2.0f;
                     canvas.drawText(strBuffer.toString(), remainMinuteWidth+oneTimeWidth*i- space6, lineTop-textBounds.bottom-5, paint);
                     // One-hour step: 23 wraps to 0 and counts as a new day.
                     if((hour+1)==24){                        	 
                    	 if(startDay<stopDay){
                    		 startDay++;
                    	 }                        	 	                        	
                     }
                     hour=((hour+1)%24);                    
                  } 
                  // The tick mark is a bar spaceSize + 0.5 px wide standing on tagLineBottom and
                  // half as tall as the gap up to lineTop. For a 100 px view it spans y 56 to 60.
                  if(i>=3&&i<=(count-3)){
                	  paint.setColor(getResources().getColor(R.color.cal_time_bar_color));
                  }else{
                	  paint.setColor(getResources().getColor(R.color.transparent));
                  }                  
                  canvas.drawRect((remainMinuteWidth+oneTimeWidth*i), 
                  		tagLineBottom-(tagLineBottom-lineTop)/2,(remainMinuteWidth+oneTimeWidth*i+spaceSize+0.5f),tagLineBottom, paint);
                  // The band covers x 0 to oneTimeWidth*count and y tagLineBottom to the bottom.
                  // The same rectangle is repainted on each tick, and the recording rectangles
                  // drawn later cover it.
                  paint.setColor(getResources().getColor(R.color.cal_time_bar_color));
                  canvas.drawRect(0, 
                  		tagLineBottom,oneTimeWidth*count,timeColorBottom, paint);
              }	            
              if(hasVideoTime&&mVideoOneDayInfo!=null){
	            	 
			         // Right clip limit for rectangles: dayCount ticks past the first offset. For
			         // example, dayCount 24, oneTimeWidth 50 and remainMinuteWidth 10 give 1210.
			         float oneDaySpace=dayCount*oneTimeWidth+remainMinuteWidth;			             
			         Calendar firstTime=Calendar.getInstance();
			         // The selected start is the util's first time, taken as seconds within its
			         // day; the month is made 1-based to match the day data.
			         firstTime.setTimeInMillis(mTimeBarUtil.getFirstTime().getTimeInMillis());
			         
					 int year=firstTime.get(Calendar.YEAR);								         
					 int month=firstTime.get(Calendar.MONTH)+1;
					 int day=firstTime.get(Calendar.DAY_OF_MONTH);
					 int sealectHour=firstTime.get(Calendar.HOUR_OF_DAY);
	                 int sealectMin=firstTime.get(Calendar.MINUTE);
	                 int sealectSec=firstTime.get(Calendar.SECOND);
	                 int starSeconds=TimeBarUtil.getSecondes(sealectHour,sealectMin,sealectSec);
			                               
	             	int stopHour=23;
				    int stopMin=59;
				    int stopSec=59;
				    // Segments are cut at the seconds value for 23:59:59 of that day.
				    int stopSeconds=TimeBarUtil.getSecondes(stopHour,stopMin,stopSec);
				   


				
				boolean isFirst=true;								
				// left and width are the x coordinates of a segment's left and right edges. width
				// is a right edge, not a length, and carries over from one segment to the next.
				float left = 0, width = 0;
                int oldEndSeconds=-1;
				
				boolean isExistVideoOneDayInfo=false;
				if (mVideoOneDayInfo != null&&mVideoOneDayInfo.getVideoHourOfDayInfoList().size()>0) {					   
					// The data counts only if it has the same dvrId, channel and date as the
					// util's first time; otherwise no rectangle is drawn.
					if (mVideoOneDayInfo.getDvrId() == dvrId
							&& mVideoOneDayInfo.getChannel() == channel
							&& mVideoOneDayInfo.getYear() == year
							&& mVideoOneDayInfo.getMonth() == month
							&& mVideoOneDayInfo.getDay() == day) {									   
						isExistVideoOneDayInfo=true;
					}
				}
				if (isExistVideoOneDayInfo&&mVideoOneDayInfo.getVideoHourOfDayInfoList().size()>0) {
                 List<VideoHourOfDayInfo> videoHourOfDayInfosList=mVideoOneDayInfo.getVideoHourOfDayInfoList();
                 // Shadows the tick count and holds the number of segments. The gap arithmetic
                 // below walks them in list order.
                 int count=videoHourOfDayInfosList.size();
                 for(int j=0;j<count;j++){                	                	
                	VideoHourOfDayInfo videoHourOfDayInfo=videoHourOfDayInfosList.get(j);	
				        // Until one segment is placed, segments ending before the selected time
				        // get no position. A segment containing that time starts at the util's
				        // start position, and one starting later is shifted right by the gap.
				        if (isFirst) {//如果选择的时间在这个段的视频里面
							if(starSeconds >= videoHourOfDayInfo.getStartSeconds()
									&& starSeconds <= videoHourOfDayInfo
											.getEndSeconds()){
								// For example, with starSeconds 3600 inside a 3000–4200 segment
								// and secondWidth 0.5, the right edge is the start position plus
								// 300.
								left = mTimeBarUtil.getStarTimePosition()+width
										;
								width = left
										+  (videoHourOfDayInfo.getEndSeconds() - starSeconds)
										* secondWidth;
								oldEndSeconds=videoHourOfDayInfo.getEndSeconds();
								isFirst = false;
								// Set to the selected time here, or to the segment start in the
								// next branch, so the shared util learns the first recorded time
								// at or after the selection.
								mTimeBarUtil.getCurrFirstTime().set(year,month - 1,day,sealectHour,sealectMin,sealectSec);		                                  									
							} else if (starSeconds < videoHourOfDayInfo.getStartSeconds()) {
									left = mTimeBarUtil.getStarTimePosition()+width+  (videoHourOfDayInfo.getStartSeconds() - starSeconds) * secondWidth;		        									 
									width = left+  (videoHourOfDayInfo.getEndSeconds() - videoHourOfDayInfo
											.getStartSeconds()) * secondWidth;
									oldEndSeconds=videoHourOfDayInfo.getEndSeconds();
									mTimeBarUtil.getCurrFirstTime().set(year,month - 1,day,videoHourOfDayInfo
															.getStartHour(),
											videoHourOfDayInfo
															.getStartMinute(),
											videoHourOfDayInfo
															.getStartSecond());			
									isFirst = false;
							}
					} else{
						int startSec=videoHourOfDayInfo.getStartSeconds();
						int endSec=videoHourOfDayInfo.getEndSeconds();
						if(stopSeconds<startSec){
							  break ;
						}						
						// A segment running past 23:59:59 is shortened to end there.
						if(stopSeconds<=endSec&&stopSeconds>startSec){
							 endSec=stopSeconds;							
						}
							
						if (oldEndSeconds!=-1) {	
							
							// A gap of more than one second leaves empty space. With a previous
							// end of 3600 at x 200, a next segment 3700–4000 and secondWidth 0.5,
							// left is 250 and the right edge 400. A segment starting one second
							// later, or overlapping, is appended at the previous right edge with
							// its full length.
							if (  oldEndSeconds<startSec&&
									oldEndSeconds+1!=startSec) {//两段之间	之前没有录像
								
								left = width + (startSec - oldEndSeconds) * secondWidth;
								width = left + (endSec- startSec)* secondWidth;
								oldEndSeconds=endSec;
							}else{//两段之间紧接着之前的录像
								left = width;								
								width += (endSec- startSec)
										* secondWidth;
								oldEndSeconds=videoHourOfDayInfo.getEndSeconds();									
							}							
						}
								        					
					}
						//timeProgress定制画进度条
							if (videoHourOfDayInfo.getType() == NORMAL_RECORD_TYPE) {								
								paint.setColor(getResources().getColor(R.color.timebar_time_color_normal));								
							} else if (videoHourOfDayInfo.getType() == ALARM_RECORD_TYPE){								
								paint.setColor(getResources().getColor(R.color.timebar_time_color_alarm));								
							}else if (videoHourOfDayInfo.getType() == MOTION_RECORD_TYPE){								
								paint.setColor(getResources().getColor(R.color.timebar_time_color_motion));								
							}else if (videoHourOfDayInfo.getType() == IO_RECORD_TYPE) {								
								paint.setColor(getResources().getColor(R.color.timebar_time_color_io));								
							}
							// A segment starting at or past oneDaySpace is not drawn, and a right
							// edge beyond it is clipped.
							if(left<oneDaySpace){
								if(width>oneDaySpace){
									canvas.drawRect(left, tagLineBottom,oneDaySpace,timeColorBottom,
											paint);
								}else{
									canvas.drawRect(left, tagLineBottom,width,timeColorBottom,
											paint);
								}
							}				
				 }
				  
				}else{//当前时间没有录像的情况                                 				                                 
					float remainWidth=width+  (TimeBarUtil.getSecondes(23, 59, 59) - starSeconds) * secondWidth;
                                  
				}
            }
		}
	}	
	/**
	 * Takes effect on the next onDraw.
	 */
	public void setHasVideoTime(boolean isHasVideoTime){
		this.hasVideoTime=isHasVideoTime;
	}
	public boolean isHasVideoTime(){
		return this.hasVideoTime;
	}
	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public VideoOneDayInfo getmVideoOneDayInfo() {
		return mVideoOneDayInfo;
	}

	public void setmVideoOneDayInfo(VideoOneDayInfo mVideoOneDayInfo) {
		this.mVideoOneDayInfo = mVideoOneDayInfo;
	}

	public TimeBarUtil getmTimeBarUtil() {
		return mTimeBarUtil;
	}

	/**
	 * mIndex is stored alongside the util; onDraw reads only the util.
	 */
	public void setmTimeBarUtil(int index,TimeBarUtil mTimeBarUtil) {
		this.mIndex=index;
		this.mTimeBarUtil = mTimeBarUtil;
	}

	public void setmTimeBarUtil(TimeBarUtil mTimeBarUtil) {
		setmTimeBarUtil(0, mTimeBarUtil);
	}

	// The phone's form: the day's device and channel come with it.
	public void init(VideoOneDayInfo info) {
		// A null info sets dvrId and channel to -1, the field defaults, and clears the day data;
		// hasVideoTime keeps its value.
		setData(info == null ? -1 : info.getDvrId(), info == null ? -1 : info.getChannel(), info);
	}
	
	

}
