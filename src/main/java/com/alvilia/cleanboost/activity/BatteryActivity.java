/*
 * Shows live battery readings and runs a timed "boost" animation, with a banner and an
 * interstitial ad when SharDatabase.isAdRemoved() is false. onResume registers a receiver for
 * battery broadcasts that fills the gauges and labels, and onPause unregisters it. onCreate binds
 * the views and starts a thread that only posts back to the main handler, where the progress
 * handler is built and the ads are loaded. A boost click disables the button and starts a worker
 * thread that kills processes, sends step messages to the progress handler, and then posts the
 * completion runnable, which re-enables the button and may show an interstitial.
 */
package com.alvilia.cleanboost.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fteambk.waveloadingview.WaveLoadingView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.database.SharDatabase;
import com.alvilia.cleanboost.menu.ActionBarAppActivity;
import com.alvilia.cleanboost.utility.CommonKill;
import com.alvilia.cleanboost.utility.Utility;

import java.text.DecimalFormat;

public class BatteryActivity extends ActionBarAppActivity{
	/**
	 * Starts false, so the first completed boost may show an interstitial, and showAds flips it
	 * after each turn.
	 */
	boolean skipNextAd=false;
	private InterstitialAd mInterstitialAd;
	private AdView adView;
	private int intBatteryLevel;
	private DonutProgress circleProgress;
	private WaveLoadingView waveLoadingView;
	private TextView tvVoltage;
	private TextView tvTemperature;
	private TextView tvHealth;
	private TextView tvType;
	private Button btnBoost;
	/**
	 * True from the boost click until CompleteRunable runs; while it is set, battery broadcasts
	 * stop changing intBatteryLevel, so the animation target stays fixed.
	 */
	private boolean isBoosting=false;
	private Handler hanUpdatelist;
	private Handler handler;
	private Runnable handlerForLoadingData=new LoadingDataRunable();
	private View.OnClickListener btnBoostListener=new OptimazeBatteryOnClick();
	private Runnable handlerForEndBoosting=new CompleteRunable();
	private BroadcastReceiver batteryInfoReceiver = new BatteryBcReceiver();

	private void buttonState(boolean state)
	{
		btnBoost.setEnabled(state);
	}
	/**
	 * Maps BatteryManager health codes to labels; any other code, such as the cold or unknown
	 * constants, falls through to "Unknown".
	 */
	private String getHealthString(int health) {
		String sHealth = "Unknown";
		switch (health) {
			case BatteryManager.BATTERY_HEALTH_GOOD:
				sHealth = "Good";
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				sHealth = "Over Heat";
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD:
				sHealth = "Dead";
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				sHealth = "Over Voltage";
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				sHealth = "Failure";
				break;
		}
		return sHealth;
	}
	
	/**
	 * Runs on the main thread through LoadingDataRunable; AdsListener reloads the interstitial
	 * after each close so a fresh one can be ready for the next boost.
	 */
	private void processADMOB()
	{
    	// Create the interstitial.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdsListener());
        
        requestNewInterstitial();
        
        adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
	// Shows an interstitial on every other completed boost
	private void showAds()
	{
		if(!SharDatabase.isAdRemoved())
		{
			if(skipNextAd)
			{
				skipNextAd=false;
			}
			else
			{
				// skipNextAd is set below even when no ad was loaded, so an unloaded ad still uses
				// up this turn; the show comes 2000 ms after the completion toast and vibration.
				if(mInterstitialAd.isLoaded()){
					Handler delay = new Handler();
					delay.postDelayed(new Runnable() {
						@Override
						public void run() {

							mInterstitialAd.show();
						}
					}, 2000);
				}
				skipNextAd=true;
			}
		}
	}
	private void updateUiFromThread()
	{
	    // Handler that updates the progress views
        hanUpdatelist = new UpdateProgressHandle();
	}
	public void loadInitialData() {
		try {
			// The thread does no work itself; it only posts handlerForLoadingData to the
			// main-thread handler.
			new Thread(new LoadingRunable()).start();
		} catch (Exception e) {

		}
	}

	
    @Override    
    public void onCreate(Bundle savedInstanceState){    	        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_battery);  

        if (getIntent().getBooleanExtra("EXIT", false)) {
    		finish();
    	}

		SharDatabase.openDataBase(this);
		handler=new Handler();

    	tvVoltage=(TextView)findViewById(R.id.layout_first_1_t2);
    	tvTemperature=(TextView)findViewById(R.id.layout_first_2_t2);
    	tvHealth=(TextView)findViewById(R.id.layout_second_1_t2);
    	tvType=(TextView)findViewById(R.id.layout_second_2_t2);           	
    	circleProgress=(DonutProgress)findViewById(R.id.radial_view);
    	waveLoadingView=(WaveLoadingView)findViewById(R.id.waveViewBatter);
    	
    	btnBoost=(Button)findViewById(R.id.btn_battery_boost);
    	btnBoost.setOnClickListener(btnBoostListener);

        loadInitialData();
    }  
    class LoadingRunable implements Runnable
    {
    	@Override
    	public void run() 
    	{
			handler.post(handlerForLoadingData);
    	}	
    }
    class LoadingDataRunable implements Runnable
    {
    	@Override
    	public void run() 
    	{
			updateUiFromThread();

    		if(!SharDatabase.isAdRemoved())
    		{	
    			processADMOB();
    		}
    	}
    }    
    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event) 
    {
    	if(keyCode==KeyEvent.KEYCODE_MENU) return true;// Swallow the menu key
    	else return super.onKeyUp(keyCode, event);
    }  
    class BatteryBcReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent)
		{
            // Each missing extra defaults to 0, and level is clamped to 0..100 before use.
            int level = intent.getIntExtra("level", 0);
            int temperature = intent.getIntExtra("temperature", 0);
            int voltage = intent.getIntExtra("voltage", 0);
            int health = intent.getIntExtra("health", 0);
            
            String technology = intent.getExtras().getString("technology");           

            if(level>100)level=100;
            if(level<0)level=0;

            if(!isBoosting)
            {
            	intBatteryLevel=level;
            }

            // Some devices report tenths of a degree
            if(temperature>100) temperature=temperature/10;

            // Example: a voltage of 4123 mV formats as "4.1 V"; a temperature of 305 becomes 30 by
            // integer division and shows "30°C / 86°F", since 30*1.8+32 = 86.
            DecimalFormat df = new DecimalFormat("#.#");
            
            circleProgress.setProgress(level);
            waveLoadingView.setProgressValue(level);
            tvTemperature.setText(temperature+"°C / "+ (int)(temperature*1.8+32)+"°F");
            tvVoltage.setText(df.format(voltage / 1000f) + " V");
            tvHealth.setText(getHealthString(health));            
            tvType.setText(technology);              
        }
	}
    @Override
    public void onPause()
    {
    	super.onPause();
      	try
      	{    	    
    	      if (batteryInfoReceiver != null)
    	      {
    	    	  // Paired with the registration in onResume; the empty catch absorbs the
    	    	  // exception thrown when the receiver is not registered.
    	    	  unregisterReceiver(batteryInfoReceiver);
    	      }

      	}catch (Exception ex) {}   	  
    } 
    @Override
    protected void onResume()
    {
    	super.onResume();

    	// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
    	// at once and the views fill without waiting for a change.
    	registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    	if(!SharDatabase.isAdRemoved() && Utility.isNetworkAvailable(this))
    		((AdView)findViewById(R.id.adView)).setVisibility(View.VISIBLE);
    	else
    		((AdView)findViewById(R.id.adView)).setVisibility(View.GONE);
    }   
    class UpdateProgressHandle extends Handler
    {
    	@Override 
        public void handleMessage(Message msg)
        {
    	   super.handleMessage(msg);  
           // The step was stored as a boxed Integer; it is read back with toString and parseInt,
           // and the same value drives both views.
           circleProgress.setProgress(Integer.parseInt(msg.getData().getSerializable("dpObject").toString()));
           waveLoadingView.setProgressValue(Integer.parseInt(msg.getData().getSerializable("dpObject").toString()));
        }
    } 
    class AdsListener extends AdListener {
    	@Override
		public void onAdClosed() {
			requestNewInterstitial();
		}
    }  
	class OptimazeBatteryOnClick implements View.OnClickListener
	{
	    @Override
	    public void onClick(View v)
	    {
	    	isBoosting=true;
	    	
	    	buttonState(false);
	    	try
	    	{
	    		new Thread(new OptimazeBatteryRunable()).start();
	    	}
	    	catch(Exception ex)
	    	{
	
	    	}
	    }
	    class OptimazeBatteryRunable implements Runnable
		{
			@Override
			public void run() 
			{
				// Runs on the worker thread before the animation, so the button stays disabled for
				// both the kill and the animation.
				CommonKill.GetRunningProcessesAndKill(true);
				
				// Animate the progress up to the current battery level
		    	for(int i=0;i<=intBatteryLevel;i++)
		    	{     		
					// Example: at level 80 the loop sends 81 messages, 0 through 80, taking about
					// 2.4 seconds at 30 ms each.
					Message dpMessage = Message.obtain();         		
					Bundle data = new Bundle();    
					    
					data.putSerializable("dpObject", i);
					dpMessage.setData(data );
					   
					hanUpdatelist.sendMessage(dpMessage);  		
		    		
		    		try
		    		{
		    			Thread.sleep(30);
		    		}
		    		catch(InterruptedException ex)
		    		{
		    		}
		    	}

		    	// Completion goes through the main handler because it shows a toast and touches
		    	// the button.
		    	handler.post(handlerForEndBoosting);
			}
			
		}
	}
	class CompleteRunable implements Runnable
	{
		@Override
		public void run()
		{
			Toast.makeText(BatteryActivity.this, getString(R.string.battery_activity_battery_optimized), Toast.LENGTH_LONG).show();

			Utility.vibratePhone();

			buttonState(true);
			// Clearing isBoosting lets later battery broadcasts update intBatteryLevel again.
			isBoosting=false;

	    	showAds();
		}
	}
}
