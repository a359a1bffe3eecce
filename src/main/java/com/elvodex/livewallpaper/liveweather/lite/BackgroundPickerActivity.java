/*
 * Lets the user choose the wallpaper background from a gallery of four thumbnails. Selecting or
 * clicking a gallery item shows it in the large preview and records its drawable id in mCurrentBg.
 * The select button writes that id to the default shared preferences under "background" and closes
 * the activity. The screen size is read first, since the adapter sizes each thumbnail from the
 * screen height.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The picker activity which allows changing the live wallpaper's background.
 */
public class BackgroundPickerActivity extends Activity {
	
	/**
	 * Holds a drawable resource id copied from mImageIds, not a gallery position; it stays 0 until
	 * an item is selected or clicked, so pressing the button before then stores 0.
	 */
	int mCurrentBg = 0;
	Gallery mGallery;
	ImageView mImageView;
	Button mButton;
	/**
	 * Filled by setScreenDimensions during onCreate; getView derives the thumbnail size from
	 * mScreenHeight.
	 */
	int mScreenWidth = 0;
	int mScreenHeight = 0;
	
    /**
     * Parallel to mImageIds: one gallery position indexes both arrays, and the adapter's count
     * comes from this array, so the two must keep the same length and order.
     */
    public static final Integer[] mImageThumbIds = {
        R.drawable.bg_clear_windy_partlycloud,
        R.drawable.bg_cloudy_rain,
        R.drawable.bg_heavyrain_thunderstorm,
        R.drawable.bg_snow_heavysnow,
    };
    
    public static final Integer[] mImageIds = {
    	R.drawable.bg_clear_windy_partlycloud,
        R.drawable.bg_cloudy_rain,
        R.drawable.bg_heavyrain_thunderstorm,
        R.drawable.bg_snow_heavysnow,
    };
   
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);     	
        
    	// Must run before the adapter is attached, or thumbnails would be laid out with a zero
    	// height.
    	setScreenDimensions();
       
        mGallery = (Gallery) findViewById(R.id.gallery);
        mImageView = (ImageView) findViewById(R.id.image_view);
        mButton = (Button) findViewById(R.id.button_select);
        
        mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BackgroundPickerActivity.this);
				SharedPreferences.Editor editor = settings.edit();
				// Uses "background", the same key that Background.onPreferenceChanged checks
				// before reloading its bitmap; commit writes synchronously, before finish closes
				// the activity.
				editor.putInt("background", mCurrentBg); // value to store
				editor.commit();
				finish();
			}
        });
        
        // The preview starts on the first thumbnail before any gallery event arrives.
        mImageView.setImageResource(mImageThumbIds[0]);   
        mGallery.setAdapter(new AddImgAdp(getApplicationContext()));
        
        // Selected and clicked items are handled the same way, so either gesture updates both the
        // preview and the stored choice.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mImageView.setImageResource(mImageThumbIds[position]);
				mCurrentBg = mImageIds[position];
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}      	
        });

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		mImageView.setImageResource(mImageThumbIds[position]);
        		mCurrentBg = mImageIds[position];
            }
        });
	}
  
    
    @Override
	protected void onPause() {
    	super.onPause();
	}
	
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/***
     * Callback method called by the system whenever a configuration change occurs.
     */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	
	/***
     * Retrieves the screen dimensions from the Window Service
     */
    private void setScreenDimensions()	{
        WindowManager wm  = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mScreenWidth = display.getWidth();
    	mScreenHeight = display.getHeight();
    }
    
    
    
    									/*
    									 * Adapter Class
    									 */
    
    
    /***
	 * Adapter for containing the background bitmap thumbnails in the picker.
	 */
	public class AddImgAdp extends BaseAdapter
	{
	    int GalItemBg;
	    
	    public AddImgAdp(Context c) 
	    {
	        // Only the resource id of the theme's gallery item background is kept, falling back to
	        // 0 when the attribute is absent, so the TypedArray can be recycled at once.
	        TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme); 
	        GalItemBg = typArray.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0); 
	        typArray.recycle(); 
	    }
	    
	    public int getCount() 
	    {
	        return mImageThumbIds.length;
	    }

	    public Object getItem(int position) 
	    {
	        return position;
	    }

	    public long getItemId(int position) 
	    {
	        return position;
	    }

	    /**
	     * Each call builds a new ImageView and ignores convertView; the side is 23% of the screen
	     * height (800 px tall gives 184 px square), and FIT_XY stretches the thumbnail to fill it.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        ImageView imgView = new ImageView(getApplicationContext());
	        imgView.setImageResource(mImageThumbIds[position]);
	        imgView.setLayoutParams(new Gallery.LayoutParams((int) (mScreenHeight * 0.23f), (int) (mScreenHeight * 0.23f)));
	        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
	        imgView.setBackgroundResource(GalItemBg);    
	        return imgView;
	    }
	}
}
