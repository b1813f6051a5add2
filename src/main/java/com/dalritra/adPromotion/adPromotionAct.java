/*
 * Talks to a promotion server on behalf of a host game and overlays a slide-in banner on its
 * activity. One instance, made by GetInstance, stores the device and app values in static fields
 * and asks native code for each request URL. Each request runs on an HttpRequestThread while the
 * caller blocks in getResult. The replies are bare status codes or, for the reward list,
 * DES-encrypted fields decoded here. GetInstance must run first, and createAdUiInterface must run
 * before RequestAdWeb or any show/hide call, since those use the views it builds; RegisterPPI
 * fills the event-id list that the index getters read and requestEndReward trims.
 */
package com.dalritra.adPromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class adPromotionAct{
    /**
     * The adPromotion library loaded below implements these. Each result except getKey's is used
     * as a request URL for HttpRequestThread; getKey supplies the DES key string for a range
     * index.
     */
    private native String getBennerUrlPPI(String dev_id, String dev_model, String os_ver, String country_id, String tssn, String workmate_id, String workmate_ver);
    private native String getPPIREG(String dev_id, String dev_model, String os_ver, String country_id, String tssn, String dev_toke, String workmate_id, String workmate_ver);
    private native String getPPIREWARDLIST(String dev_id, String tssn, String country_id, String workmate_id, String workmate_ver, String timekey);
    private native String getKey(int rangeIdx);
    private native String getIsPlayedApp(String devId, String bundleId);
    private native String getPPIITEM(String dev_id, String dev_model, String os_ver, String country_id, String tssn, String dev_toke, String workmate_id, String workmate_ver, String app_id);
    //Enum
    enum AD_DIRECTION{
        LEFT, RIGHT
    }
    
    enum USR_COUNTRY{
        KR, JP, CN, HK, VT, IN, NZ, NA
    }

    enum USR_STORE{
    	APPLE_STORE, T_STORE, OZ_STORE, OLLEH_STORE
    }
    
    /**
     * Sleep step in milliseconds for getResult's polling loop; TIME_OUT is the total wait budget
     * in the same unit.
     */
    private static final int POLL_DELAY = 100;
    
    /* 인스턴스는 GetInstance를 통해서만 생성된다. */
    private static adPromotionAct m_instOfPromotionAct = null;
    /**
     * Holds only the most recent request thread, so each public request starts its thread and
     * reads it through getResult before another request replaces it.
     */
    private static HttpRequestThread thread;
    private static Context mContext;
    static Activity mthis;
    static WebView mBanner;
    private boolean mBannerOpen;
    static ImageView mOpenBtn, mCloseBtn;
    private int mClose_img, mButton_img;
    private static String	mDevId, mAppId, mDevModel, mOsVer, mEventId, mTssn, mCountryCode, mUserStore,mDeviceToken;
    private static Animation mTransAni;
    private static AnimationSet mAniSet;
    private static Animation mOpenTransAni;
    private static FrameLayout mFramlay;
    private static LinearLayout OpenBtnLinlay;
    private static adPromotionEnum.AD_DIRECTION mAd_Direction;
    /**
     * Event ids parsed from an "ErrorCode:2" registration reply; requestEndReward removes an id
     * once its reward succeeds.
     */
    private static ArrayList<Integer> RewardEventList = new ArrayList<Integer>();
    private static boolean        isExistBanner = false;
    
    /**
     * Slide distance for setAnimation, set by createAdUiInterface; it stays 0 until then, so the
     * banner would not move.
     */
    private static int mBanner_w = 0;
    private static final int TIME_OUT = 8000;
    private static String BANNER_URL;
	private static String PPIREG_URL;
    private static String PPIITEM_URL;
	private static String PPIITEMLIST_URL;
    private static String ISPLAYEDAPP_URL;
    private static boolean isOpen = false;
    private static boolean isExistReward = false;
    
    private static String      resultRJSON = null;
    /**
     * requesttimeKey is the millisecond time sent with the reward-list request, and receivetimeKey
     * is the decrypted time key from its reply, so callers can compare the two.
     */
    private static long requesttimeKey = 0L;
    private static long receivetimeKey = 0L;
    
    static {
        // Runs in the static initializer so the native methods are bound before the constructor
        // calls them; if the library is missing, this throws UnsatisfiedLinkError.
        System.loadLibrary("adPromotion");        
    }

    // 싱글턴 인스턴스 반환 (최초 호출 시 생성)
    public static adPromotionAct GetInstance(Activity mainActivity, String DeviceID, String DeviceToken, String BundleID, String Tssn, String CountryCode, String UsrStore)
    {
    	// Only the first call creates the instance; later calls ignore every argument and return
    	// the existing one.
    	if( null == m_instOfPromotionAct )
    	{
    		m_instOfPromotionAct = new adPromotionAct( mainActivity, DeviceID, DeviceToken, BundleID, Tssn, CountryCode, UsrStore );
    	}
    	
    	return m_instOfPromotionAct;
    }

    private adPromotionAct(Activity mActivity, String DeviceID, String DeviceToken, String BundleID, String Tssn, String CountryCode, String UsrStore)
    {
        MyLog.i("adPromotion_LOG", "adPromotionAct CALL");
        mthis = mActivity;
        mContext = mthis.getBaseContext();
        mDevId = DeviceID;
        mDeviceToken = DeviceToken;
        mAppId = BundleID;
        mDevModel = Build.MODEL;
        // Build.VERSION.SDK is the API level as a string, passed on as the OS version field.
        mOsVer = Build.VERSION.SDK;
        mTssn = Tssn;
        mCountryCode = CountryCode;
        mUserStore = UsrStore;
		
        MyLog.i("adPromotion_LOG", "mDevId: "+mDevId);
        MyLog.i("adPromotion_LOG", "mAppId: "+mAppId);
        MyLog.i("adPromotion_LOG", "mDevModel: "+mDevModel);
        MyLog.i("adPromotion_LOG", "mOsVer: "+mOsVer);
        MyLog.i("adPromotion_LOG", "Tssn: "+mTssn);
        MyLog.i("adPromotion_LOG", "CountryCode: "+mCountryCode);
        MyLog.i("adPromotion_LOG", "UsrStore: "+mUserStore);
       
        // Both URLs are built once here, so the registration and banner requests always use the
        // identity given to the first GetInstance call.
        PPIREG_URL = getPPIREG(mDevId, mDevModel, mOsVer, mCountryCode, mTssn, mDeviceToken, mAppId, mUserStore);
        
		BANNER_URL = getBennerUrlPPI(mDevId, mDevModel, mOsVer, mCountryCode, mTssn, mAppId, mUserStore);
	
    }

    /**
     * Builds a FrameLayout that stacks three full-size LinearLayouts (banner, open button, close
     * button) and adds it over the activity's content. Positions come from left padding; for
     * example, RIGHT with screen_w 720 and openBtn_w 80 pads the open button by 640 so it sits on
     * the right edge.
     */
    public void createAdUiInterface( String ad_direction, int banner_x, int banner_y, int openBtn_w, int openBtn_h, int closeBtn_w, int closeBtn_h,int banner_w, int banner_h, int screen_w, int screen_h, int Button_resid, int Close_resid )
    {		
    	mBanner_w = banner_w;
        MyLog.i("adPromotion_LOG", "initAdUiInterface CALL");
        /* 프로모션 베너 위치를 왼쪽으로 할지 오른쪽으로 할지 결정(스펙 = 프로모션 배너 위치 지정값) */
        if(ad_direction.equals("LEFT")){
        	mAd_Direction = adPromotionEnum.AD_DIRECTION.LEFT;
        }else{
        	mAd_Direction = adPromotionEnum.AD_DIRECTION.RIGHT;
        }

		// The frame spans the full width at banner_h tall, offset by banner_x and banner_y through
		// its top-left margins.
		LayoutParams frmLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, banner_h);
		frmLayoutParams.setMargins(banner_x, banner_y, 0, 0);
		LayoutParams opnbtnLayoutParams	= new LayoutParams(openBtn_w, openBtn_h);
        LayoutParams clsbtnLayoutParams	= new LayoutParams(closeBtn_w, closeBtn_h);
        LayoutParams banLayoutParams	= new LayoutParams(banner_w, banner_h);
        LayoutParams linLayoutParams	= new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        
        mFramlay = new FrameLayout(mContext);
        mFramlay.setBackgroundColor(0x00000000);
        mFramlay.setLayoutParams(frmLayoutParams);
        OpenBtnLinlay = new LinearLayout(mContext);
        OpenBtnLinlay.setBackgroundColor(0x00000000);
        OpenBtnLinlay.setLayoutParams(linLayoutParams);
        
        LinearLayout CloseBtnLinlay = new LinearLayout(mContext);
        CloseBtnLinlay.setBackgroundColor(0x00000000);
        CloseBtnLinlay.setLayoutParams(linLayoutParams);
        
        final LinearLayout BannerLinlay = new LinearLayout(mContext);
        BannerLinlay.setBackgroundColor(0x00000000);
        BannerLinlay.setLayoutParams(linLayoutParams);
        
		/* WebView를 생성한다. */
		mOpenBtn = new ImageView(mContext);
        mOpenBtn.setLayoutParams(opnbtnLayoutParams);
        mOpenBtn.setImageResource(Button_resid);
		// The WebView is created inside a UI-thread runnable; called off the UI thread this is
		// queued, and later runnables posted to the same queue (such as the one in
		// initEventButton) run after it, so mBanner exists by then.
		mthis.runOnUiThread(new Runnable() {
			public void run(){
				mBanner = new WebView(mContext);
		        mBanner.setLayoutParams(banLayoutParams);
		        mBanner.setVisibility(View.INVISIBLE);
		        BannerLinlay.addView(mBanner);
			}
		});
		mCloseBtn = new ImageView(mContext);
        mCloseBtn.setLayoutParams(clsbtnLayoutParams);
        mCloseBtn.setImageResource(Close_resid);

        mFramlay.setVisibility(View.VISIBLE);
        mOpenBtn.setVisibility(View.INVISIBLE);
        mCloseBtn.setVisibility(View.INVISIBLE);

        OpenBtnLinlay.addView(mOpenBtn);
        CloseBtnLinlay.addView(mCloseBtn);
        if(mAd_Direction == adPromotionEnum.AD_DIRECTION.RIGHT) {
	        OpenBtnLinlay.setPadding(screen_w-openBtn_w, 0, 0, 0);
	        CloseBtnLinlay.setPadding(screen_w-closeBtn_w, 0, 0, 0);
        } else {
	        // On the LEFT side the close button sits at the banner's right edge, e.g. banner_w 300
	        // and closeBtn_w 40 give padding 260.
	        CloseBtnLinlay.setPadding(banner_w-closeBtn_w, 0, 0, 0);
        }
   	    if(mAd_Direction == adPromotionEnum.AD_DIRECTION.RIGHT) {
   	    	BannerLinlay.setPadding(screen_w-banner_w,0,0,0);
   	    }

        mFramlay.addView(BannerLinlay);
        mFramlay.addView(OpenBtnLinlay);
        mFramlay.addView(CloseBtnLinlay);

        LinearLayout mRootLayout = new LinearLayout(mContext);
        mRootLayout.addView(mFramlay);
        
        /* 레이아웃 최종 배치 */
        mthis.runOnUiThread(new Runnable(){
                public void run(){
                	mthis.addContentView(mRootLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                }
        });

        // Wires the buttons and the WebViewClient; this needs the ImageViews above, which already
        // exist, and mBanner, which the earlier queued runnable creates.
        initEventButton();
    }

    private void setOrientation()
    {
    	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();

    	display.getOrientation();
    }

    
    /* Description : 게임 시작시 PPI 업체 등록 */
    public static void RegisterPPI()
    {
        MyLog.i("adPromotion_LOG", "RegisterPPI() CALL");
		thread = new HttpRequestThread(PPIREG_URL);//PPIREG 서버접속
		thread.start();
        OnPpiRegisterComplete(getResult());                          
    }
    
    /**
     * Splits the reply on spaces. "ErrorCode:2" means events exist: the second token's text after
     * its first ':' is split on ',' into ids, so "ErrorCode:2 x:12,15" gives [12, 15]. A missing
     * second token or a non-numeric id throws from here.
     */
    private static void OnPpiRegisterComplete(String result)
    {    	
    	String []_UrlBuffs;
    	_UrlBuffs = result.split(" ");
    	if(_UrlBuffs[0].equals("ErrorCode:2"))//이벤트 리스트 있음.
    	{
    		MyLog.i("adPromotion_LOG", "ErrorCode: 2, 이벤트 리스트 있음");
    		isExistReward = true;
    		RewardEventList.clear();
    		for (String id : _UrlBuffs[1].substring(_UrlBuffs[1].indexOf(":") + 1).split(","))
    			RewardEventList.add(Integer.valueOf(id));
    	}
    	else if(_UrlBuffs[0].equals("ErrorCode:-3") || _UrlBuffs[0].equals("-3"))//이벤트 리스트 PPIREG 오류
    	{
    		isExistReward = false;
    		MyLog.i("adPromotion_LOG", "ErrorCode: -3, 오류");
    	}
    	else if(_UrlBuffs[0].equals("ErrorCode:0") || _UrlBuffs[0].equals("ErrorCode:1"))// 성공
    	{
    		isExistReward = false;
    		MyLog.i("adPromotion_LOG", "ErrorCode: 0, PPI 정상 등록");
    	}
    	else
    	{
    		isExistReward = false;
    		MyLog.i("adPromotion_LOG", "오류");   		
    	}
    }
    
    
    /* Description : 보상 리스트 받아오기 */
    public static String RequestRewardList()
    {
    	if( m_instOfPromotionAct == null )
        {
        	MyLog.i("adPromotion_LOG", "Instance is null");
        	return "" ;
        }
    	else
    	{
	        MyLog.i("adPromotion_LOG", "RequestRewardList() CALL");
	        // The current time is sent as the time key, and getRequestTimeKey exposes it for
	        // matching against getReceiveTimeKey.
	        requesttimeKey = System.currentTimeMillis();
	        PPIITEMLIST_URL  = m_instOfPromotionAct.getPPIREWARDLIST(mDevId, mTssn, mCountryCode, mAppId, mUserStore, Long.toString(requesttimeKey));
            MyLog.i("adPromotion_LOG", "REWARDLIST_URL : "+PPIITEMLIST_URL);
            thread = new HttpRequestThread(PPIITEMLIST_URL);
            thread.start();
                	
            return OnPpiRequestRewardListComplete(getResult());
    	}
    }
    
    /* 타임키를 사용하는 통신부분 */
    public static long getRequestTimeKey()
    {
    	return requesttimeKey;
    }
    
    /* 응답 형식: TIMEKEY=<암호화값>&RJSON=<암호화된 Base64 JSON> */
    private static String OnPpiRequestRewardListComplete(String result)
    {                		
                	MyLog.i("adPromotion_LOG", "OnPpiRequestRewardListComplete");
            		
                	MyLog.i("adPromotion_LOG", "OnPpiRequestRewardListComplete  result: "+result );
                	
                    int  n = result.indexOf("&", 0);
                    if ( n < 0 ) return "";
                    
                    String s_fld_n_values[] = result.substring(0, n).split("=");
                    if ( s_fld_n_values.length != 2 ) return "";
                    if ( ! s_fld_n_values[0].equals("TIMEKEY") ) return "";
                    	
                    String final_result = "TIMEKEY=" + m_instOfPromotionAct.GetDesDec(7, s_fld_n_values[1]);
                    // The time key is decrypted a second time and parsed as a long; a decryption
                    // failure yields "", and Long.valueOf throws NumberFormatException on that.
                    receivetimeKey  = Long.valueOf(m_instOfPromotionAct.GetDesDec(7, s_fld_n_values[1]));	
                    MyLog.i("adPromotion_LOG", "final_result1: "+final_result);
                    String s_json_chunk = result.substring(n+1);
                    
                    // Only the first '=' splits the RJSON chunk, so '=' characters in the value
                    // stay in it.
                    n = s_json_chunk.indexOf("=", 0);
                    if ( n < 0 ) return "";
                    if ( s_json_chunk.substring(0, n).equals("RJSON") == false ) return "";
                    
                    // resultRJSON keeps the decrypted text before its Base64 decode, so getRJSON
                    // returns Base64, not the JSON.
                    resultRJSON = m_instOfPromotionAct.GetDesDec(7, s_json_chunk.substring(n+1));
        			byte[] _raw = Base64.decode(resultRJSON, Base64.DEFAULT);					
        			// Decodes with the platform default charset.
        			String rjson = new String(_raw);
        			final_result = final_result+"&RJSON="+rjson;
        			MyLog.i("adPromotion_LOG", "final_result2: "+final_result);
        			return final_result;                
    }
    public static long getReceiveTimeKey()
    {
    	return receivetimeKey;
    }

    public static String getRJSON()
    {
    	return resultRJSON;
    }
    
    /**
     * The server call and the blocking wait both happen on the caller's thread; only the view
     * changes are posted to the UI thread, after the WebView-creating runnable from
     * createAdUiInterface.
     */
    public static void RequestAdWeb()
    {
    	thread = new HttpRequestThread(BANNER_URL);//BANNER_URL 서버접속
    	thread.start();                    	

    	/* 서버 접속 성공 후 작업으로 호출! 배너의 뷰는 UI 스레드에서, 생성된 뒤에 다룬다 */
    	final String result = getResult();
    	mthis.runOnUiThread(new Runnable() {
    		public void run() {
    			OnPpiRequestEventComplete(result);
    		}
    	});
    }
    
    /**
     * "0" means no banner and "-3" means a banner error; both hide the open button. Any other
     * reply is treated as the banner's HTML, loaded into the WebView, and then slid in.
     */
    private static void OnPpiRequestEventComplete(String result)
    {

    		if(result.equals("0"))
    		{
    			MyLog.i("adPromotion_LOG", "ErrorCode: 0 , 이벤트 이미지(배너) 없음");
                                    			
    			isExistBanner = false;
    			mOpenBtn.setVisibility(View.INVISIBLE);
    		}
    		else if(result.equals("-3"))
    		{
    			MyLog.i("adPromotion_LOG", "ErrorCode: 3 , 이벤트 이미지(배너) 오류 ");
                                    			
    			isExistBanner = false;
    			mOpenBtn.setVisibility(View.INVISIBLE);
    		}
    		else//이벤트 이미지 오픈!!
    		{
    			MyLog.i("adPromotion_LOG", "이벤트 이미지(배너) 있음");
                                    			
    			isExistBanner = true;
    			mBanner.getSettings().setJavaScriptEnabled(true);// 자바스크립트 사용하도록
    			mBanner.getSettings().setBuiltInZoomControls(true);// 줌인 줌 아웃 모두되도록
    			mBanner.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 자바스크립트의 window.open()이 동작
    			mBanner.getSettings().setLightTouchEnabled(true);
    			mBanner.getSettings().setSaveFormData(true);
    			mBanner.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    			mBanner.getSettings().setDefaultTextEncodingName("euc-kr");	
				mBanner.loadDataWithBaseURL("http://", result, "text/html", "utf-8", null);
                setVisibilityAdPromotion();
    			MyLog.i("adPromotion_LOG", "이벤트 이미지(배너) VISIBLE");

    		}
    }
    
    
    /* Description : 프로모션 상품 지급 요청. 성공하면 true를 반환한다. */
	public static boolean requestEndReward(int _EventId)
	{
		if( m_instOfPromotionAct == null )
		{
			MyLog.i("adPromotion_LOG", "Instance is null");
			return false ;
		}
		else
		{
			mEventId = String.valueOf(_EventId);
			MyLog.i("adPromotion_LOG", "EventID: "+_EventId);
			PPIITEM_URL  = m_instOfPromotionAct.getPPIITEM(mDevId, mDevModel, mOsVer, mCountryCode,mTssn, mDeviceToken, mAppId, mUserStore, mEventId);
			thread = new HttpRequestThread(PPIITEM_URL);
			thread.start();
			return OnPpiRequestRewardComplete(getResult());
		}
	}
    
    /**
     * "1" is the only success. "0" (already rewarded), "-3" and any other reply, including a
     * timeout's result, all return false.
     */
    private static boolean OnPpiRequestRewardComplete(String result)
    {
    	MyLog.i("adPromotion_LOG", "OnPpiRequestRewardComplete result: " + result);
        boolean final_result = false;
    	if(result.equals("0"))
    	{
    		MyLog.i("adPromotion_LOG", "ErrorCode: 0 , 이미 지급 받았음");
    		final_result = false;
    	}
    	else if(result.equals("1"))
    	{
    		// Integer.valueOf makes this remove(Object), removing the matching id value rather
    		// than the element at that index.
    		RewardEventList.remove(Integer.valueOf(mEventId));
    		MyLog.i("adPromotion_LOG", "ErrorCode: 1 , 성공");
    		final_result = true;
    	}
    	else if(result.equals("-3"))
    	{
    		MyLog.i("adPromotion_LOG", "ErrorCode: -3 , 오류");
    		final_result = false;
    	}
    	
    	return final_result;
    }
    
	/**
	 * Reads m_instOfPromotionAct without a null check, so GetInstance must have run first.
	 */
	public static boolean requestIsPlayedApp(String BundleID)
	{
		ISPLAYEDAPP_URL = m_instOfPromotionAct.getIsPlayedApp(mDevId, BundleID);
		
		thread = new HttpRequestThread(ISPLAYEDAPP_URL);
        thread.start();

	    return OnPpiRequestIsInstalledAppComplete(getResult());
	}
    
    /**
     * Returns true only for "100"; "101", "-3" and any other reply give false.
     */
    private static boolean OnPpiRequestIsInstalledAppComplete(String result)
    {
    	boolean final_result = false;
    	
    	if(result.equals("100"))
    	{
    		MyLog.i("adPromotion_LOG", "ErrorCode: 100 , 앱 설치");
    		final_result = true;
    	}
    	else if(result.equals("101"))
    	{
    		MyLog.i("adPromotion_LOG", "ErrorCode: 101 , 앱 미설치");
    		final_result = false;  		
    	}
    	else if(result.equals("-3"))
    	{
    		MyLog.i("adPromotion_LOG", "ErrorCode: -3 , 앱 설치 여부 오류");
    		final_result = false; 		
    	}
  
    	return final_result;
    }



    /* 요청 스레드가 끝날 때까지 기다린 뒤 결과를 반환한다 (TIME_OUT 초과 시 그대로 반환) */
    private static String getResult()
    {
        int timer = 0;
        while( !thread.isReturned() ){        	
            try {
                Thread.sleep(POLL_DELAY);
            } catch ( InterruptedException e ) {
                // InterruptedException, do nothing
            }
            
            timer += POLL_DELAY;
            if( timer > TIME_OUT ){
            	MyLog.i("ftt", "adPromotion getResult=====>>>> TIME OUT!!");
                return thread.getResult();
            }
        }
        return thread.getResult();
    }
    
    
    /**
     * Must run after the views exist; both listeners fire on the UI thread, where the nested
     * runOnUiThread calls run immediately.
     */
    private void initEventButton()
    {
        /* 공개하기위한 방향키를 누를경우의 팝업 오픈 이벤트 */
    	mOpenBtn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {     
            	mthis.runOnUiThread(new Runnable()
				{
					public void run()
					{
						setAnimation();
					}
				});
            }
            
        });
    	/* 닫기 버튼을 누를 경우 배너를 숨긴다 */
    	mCloseBtn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {              	
            	// Closing hides only the WebView and swaps the buttons; the frame's finished slide
            	// stays in place because of fillAfter.
            	mthis.runOnUiThread(new Runnable() 
		        {
			        public void run()
			        {
		    		    mBanner.setVisibility(View.INVISIBLE);
			        }
		        });
            	mCloseBtn.setVisibility(View.INVISIBLE);
            	mOpenBtn.setVisibility(View.VISIBLE);
            }
        });
    	mthis.runOnUiThread(new Runnable() 
        {
	        public void run()
	        {
	            /* 프로모션 팝업에서 웹링크 클릭 이벤트 */
	    	    mBanner.setWebViewClient(new WebViewClient()
	    	    {
	    	        // Returning true stops the WebView from loading the link itself; every tapped
	    	        // link opens in an external ACTION_VIEW activity instead.
	    	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	    	        {
	    	            /* Description : URL을 갖고 있는 버튼을 눌렀을 때 URL이동 클릭이벤트 */
	    	        	Uri uri = Uri.parse(url);
	    	        	Intent it = new  Intent(Intent.ACTION_VIEW, uri);	
	    	        	mthis.startActivity(it);      	        	
	    	            return true;
	    	        }
	    	    });
	        }
        });
    }
    
    public static boolean isExistReward()
    {
    	return isExistReward;
    }
    
    /**
     * Hides all three views but keeps them in the layout, so setVisibilityAdPromotion or
     * setVisibilityOpenBtn can show them again.
     */
    public static void setHideAdPromotion()
    {
    	mthis.runOnUiThread(new Runnable() 
        {
	        public void run()
	        {
        		mOpenBtn.setVisibility(View.INVISIBLE);
        		mBanner.setVisibility(View.INVISIBLE);
        		mCloseBtn.setVisibility(View.INVISIBLE);
	        }
        });
    	
    }
    
    public static void setVisibilityAdPromotion()
    {
    	mthis.runOnUiThread(new Runnable() 
        {
	        public void run()
	        {
                setAnimation();
	        }
        });
    	
    }
    
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public static void setVisibilityOpenBtn(final int visibility)
    {
    	mthis.runOnUiThread(new Runnable() 
        {
	        public void run()
	        {
                mOpenBtn.setVisibility(visibility);
	        }
        });
    	
    }
    
    /**
     * Builds a new set on each call and slides the whole frame (banner and both buttons) from one
     * banner width off its side to 0 over 600 ms. With LEFT and mBanner_w 300 it starts at x =
     * -300. AnticipateInterpolator with tension 1.0 pulls back slightly before moving in, and
     * fillAfter keeps the final position.
     */
    private static void setAnimation()
    {
    	mAniSet = new AnimationSet(true);
	    mAniSet.setInterpolator(new AnticipateInterpolator(1.0F));
	    mAniSet.setFillAfter(true);
	    
	    if(mAd_Direction == adPromotionEnum.AD_DIRECTION.LEFT){
	    	mOpenTransAni = new TranslateAnimation(-mBanner_w, 0, 0, 0);
	    }else{
	    	mOpenTransAni = new TranslateAnimation(mBanner_w, 0, 0, 0);
	    }

	    mOpenTransAni.setDuration(600);
	    mOpenTransAni.setFillAfter(true);
	    mOpenTransAni.setAnimationListener(new Animation.AnimationListener()
			{                    
			// The button swap and the banner reveal happen when the slide starts, so the banner is
			// visible for the whole motion.
			public void onAnimationStart(Animation animation) 
			{

				mOpenBtn.setVisibility(View.INVISIBLE);
				mthis.runOnUiThread(new Runnable() {public void run(){mBanner.setVisibility(View.VISIBLE);}});
				mCloseBtn.setVisibility(View.VISIBLE);
			}
	
			public void onAnimationEnd(Animation animation) 
			{ 
		
			}
		
			public void onAnimationRepeat(Animation animation){}
		});
	    
	    mAniSet.addAnimation(mOpenTransAni);
	    mFramlay.startAnimation(mAniSet);
    }

    public static int sizeofRewardEventList()
    {
    	return RewardEventList.size();
    }
    
    /**
     * index must be in 0..sizeofRewardEventList()-1, or ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public static int getRewardEventID(int index)
    {
    	return RewardEventList.get(index).intValue();
    }
    
    /**
     * Encrypts the text's default-charset bytes with DES/ECB/PKCS5Padding under the key string's
     * bytes for _rangeIdx. It Base64-encodes the result, strips the line breaks that
     * Base64.DEFAULT inserts, and URL-encodes it so '+', '/' and '=' survive in a query. A caught
     * exception leaves the result empty.
     */
    public String GetDesEnc(int _rangeIdx, String _inBuff)
    {
        String _result  = "";
        Key _key_spec;
        try
        {
            String _key     = this.getKey(_rangeIdx);
            Cipher _cipher  = Cipher.getInstance("DES/ECB/PKCS5Padding");
            _key_spec       = new SecretKeySpec(_key.getBytes(), "DES");

            try
            {
                try
                {
                    _cipher.init(Cipher.ENCRYPT_MODE, _key_spec);
                }
                catch(InvalidKeyException e)
                {
                    e.printStackTrace();
                }
                _result = Base64.encodeToString(_cipher.doFinal(_inBuff.getBytes()), Base64.DEFAULT);
            }
            catch(IllegalBlockSizeException e)
            {
                e.printStackTrace();
            }
            catch(BadPaddingException e)
            {
                e.printStackTrace();
            }
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch(NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        _result = _result.replace("\n", "");
        return URLEncoder.encode(_result);
    }
    
    /**
     * Reverses GetDesEnc: URL-decode, Base64-decode, decrypt and strip newlines. Input must be in
     * URL-encoded form, because URLDecoder turns a raw '+' into a space. A caught failure returns
     * "".
     */
    public String GetDesDec(int _rangeIdx, String _inBuff)
    {
        String _result  = "";
        String _decoded_src = URLDecoder.decode(_inBuff);
        Key _key_spec;
        
        try
        {
            String _key     = this.getKey(_rangeIdx);
            Cipher _cipher  = Cipher.getInstance("DES/ECB/PKCS5Padding");
            _key_spec       = new SecretKeySpec(_key.getBytes(), "DES");
            
            try
            {
                try
                {
                    _cipher.init(Cipher.DECRYPT_MODE, _key_spec);

                }
                catch(InvalidKeyException e)
                {
                    e.printStackTrace();
                }
                
                byte[] _raw = Base64.decode(_decoded_src, Base64.DEFAULT);
                byte[] result_bytes = _cipher.doFinal(_raw);
                _result = new String(result_bytes);
            }
            catch(IllegalBlockSizeException e)
            {
                e.printStackTrace();
            }
            catch(BadPaddingException e)
            {
                e.printStackTrace();
            }
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch(NoSuchPaddingException e)
        {
            e.printStackTrace();
            
        }
        
        return _result.replace("\n", "");
    }
    
}
