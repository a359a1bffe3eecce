/*
 * Draws a clock and weather bar onto a canvas and fetches the weather icon it shows. Prefs decide
 * whether the bar shows, which vertical slot it uses, Celsius or Fahrenheit, and whether a double
 * tap hides it. setOffsets and setPaints turn the slot and ResourceManager's static screen size
 * and orientation into pixel offsets and text sizes. setWeatherSet starts a worker thread that
 * fills the text fields and the icon bitmap, then posts to a Handler that clears the loading and
 * error flags. draw uses those flags and the orientation to pick the loading, error or weather
 * layout, so onSurfaceChanged must run after a screen change for the layout to follow.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.location.LocationUtils;
import com.elvodex.livewallpaper.weathertools.WeatherSet;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WeatherInset
{

	/**
	 * True only when Prefs enable both the weather widget and weather fetching; while false, draw
	 * paints nothing.
	 */
	private boolean enableWeatherInset = true;
	/**
	 * Slot indexes for the bar: loadPreferences maps the inset-location strings onto them, and
	 * setOffsets maps them onto a Y offset.
	 */
	private static final int mScreenTop = 0;
	private static final int mScreenTopMiddle = 1;
	private static final int mScreenBottomMiddle = 2;
	private static final int mScreenBottom = 3;
	private int mCurrentWeatherPosition = mScreenTop;
	private LocationUtils locationUtils = new LocationUtils();
	/**
	 * Icon cache keyed by full URL. It is a concurrent map because each setWeatherSet call reads
	 * and writes it from its own worker thread.
	 */
	private final ConcurrentHashMap<String, Drawable> drawableMap = new ConcurrentHashMap<String, Drawable>();
	private long mRefreshInterval = 900;
	/**
	 * The constructor's setOffsets call replaces these starting values, because
	 * mCurrentWeatherPosition always holds one of the four slots.
	 */
	private int mYOffset = 40;
	private int mXOffset = 0;
	private boolean mTapToShowText;
	/**
	 * Time and position of the first tap of a possible double tap; onTouchEvent measures the next
	 * tap against them.
	 */
	private long mTouchDownTime = 0;
	private float mSavedX = 0;
	private float mSavedY = 0;
	private float mDeltaX = 0;
	private float mDeltaY = 0;
	private boolean mShowWeather = true;
	private boolean mCelsius = false;
	private boolean mRefreshing = false;
	private boolean mUseLocation = false;
	/**
	 * Starts true, so the loading bar shows until the first WeatherSet has been processed; the
	 * Handler then clears this flag and mWeatherError.
	 */
	private boolean mWeatherLoading = true;
	private boolean mWeatherError = false;
	/** Paint for the clock text. */
	protected final Paint mTextTimePaint = new Paint();
	protected final Paint mTextWeatherPaint = new Paint();

	protected final Paint mRectPaint = new Paint();
	private String mCityOrZip;
	/**
	 * Stays null when no icon could be fetched, and the weather bar is then drawn without an icon.
	 */
	private Bitmap mConditionImage;
	/** Saved copy of weather conditions */
	private WeatherSet mWeatherSet;

	private ScheduledExecutorService mRefreshTimer = Executors
			.newScheduledThreadPool(1);
	/**
	 * Both rects are reset on every draw from the current offsets and screen size, so they carry
	 * no state between frames.
	 */
	private Rect mWidgetBarRect;
	private Rect mWeatherIconRect;
	/**
	 * Filled by the setWeatherSet worker. Each condition text it sets begins with the 11-character
	 * prefix "Condition: ", which the weather bars strip with substring(11).
	 */
	private String mCityText = "";
	private String mConditionText = "";
	private String mTempText = "";
	private Bitmap mWidgetBarImage;
	Handler handlerNotify;
	Context context;
	ResourceManager rm;

	public WeatherInset(Context cont, ResourceManager resm)
	{
		context = cont;
		// Handler() binds to the Looper of the constructing thread, so handleMessage runs there
		// once a worker thread finishes and marks the data ready.
		handlerNotify = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				mWeatherLoading = false;
				mWeatherError = false;

			}
		};
		rm = resm;
		mWidgetBarRect = new Rect();
		mWeatherIconRect = new Rect();
		// setOffsets and setPaints read ResourceManager's static screen size and orientation, so
		// those must already be set; with zeros, every offset and text size comes out 0.
		setOffsets();
		setPaints();
		mWidgetBarImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.widget_black_bg);
	}

	public void loadPreferences(String pref)
	{
		// An inset-location string other than the four known ones leaves the previous slot in
		// place. setOffsets runs at the end so that the new slot applies on the next draw.
		enableWeatherInset = Prefs.getEnableWeatherWidget(context)
				&& Prefs.getEnableGetWeather(context);
		mRefreshInterval = Prefs.getRefreshInterval(context);
		mTapToShowText = Prefs.getEnableDoubleTap(context);
		mCelsius = Prefs.getEnableCelsius(context);
		String weatherPosition = Prefs.getInsetLocation(context);

		if (weatherPosition.equals("Top"))
			mCurrentWeatherPosition = mScreenTop;
		else if (weatherPosition.equals("Middle-Top"))
			mCurrentWeatherPosition = mScreenTopMiddle;
		else if (weatherPosition.equals("Middle-Bottom"))
			mCurrentWeatherPosition = mScreenBottomMiddle;
		else if (weatherPosition.equals("Bottom"))
			mCurrentWeatherPosition = mScreenBottom;

		setOffsets();

	}

	/**
	 * Text sizes follow the screen's short side, chosen by orientation: width in portrait, height
	 * in landscape. Example: a short side of 480 px gives a clock size of (int)(480*0.14583)=69
	 * and a weather text size of 20.
	 */
	private void setPaints()
	{

		mTextTimePaint.setARGB(255, 255, 255, 255);
		if (ResourceManager.orientation == Configuration.ORIENTATION_PORTRAIT)
			mTextTimePaint
					.setTextSize((int) (ResourceManager.screenWidth * 0.14583f));
		else
			mTextTimePaint
					.setTextSize((int) (ResourceManager.screenHeight * 0.14583f));
		mTextTimePaint.setFakeBoldText(false);
		mTextTimePaint.setAntiAlias(true);

		mTextWeatherPaint.setARGB(255, 255, 255, 255);
		if (ResourceManager.orientation == Configuration.ORIENTATION_PORTRAIT)
			mTextWeatherPaint
					.setTextSize((int) (ResourceManager.screenWidth * 0.041667f));
		else
			mTextWeatherPaint
					.setTextSize((int) (ResourceManager.screenHeight * 0.041667f));
		mTextWeatherPaint.setAntiAlias(true);
		mRectPaint.setARGB(255, 255, 255, 255);
	}

	/**
	 * Example in portrait with screenHeight 800: Top gives 32, Middle-Top 224, Middle-Bottom 400
	 * and Bottom 580. Landscape also indents the text: with screenHeight 480, mXOffset is 30 and
	 * the Top offset is 30.
	 */
	private void setOffsets()
	{

		if (ResourceManager.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mXOffset = 0;
			if (mCurrentWeatherPosition == mScreenTop)
				mYOffset = (int) (ResourceManager.screenHeight * 0.04f);
			else if (mCurrentWeatherPosition == mScreenTopMiddle)
				mYOffset = (int) (ResourceManager.screenHeight * 0.28f);
			else if (mCurrentWeatherPosition == mScreenBottomMiddle)
				mYOffset = (int) (ResourceManager.screenHeight * 0.50f);
			else if (mCurrentWeatherPosition == mScreenBottom)
				mYOffset = (int) (ResourceManager.screenHeight * 0.725f);
		}
		else
		{
			mXOffset = (int) (ResourceManager.screenHeight * 0.0625f);
			if (mCurrentWeatherPosition == mScreenTop)
				mYOffset = (int) (ResourceManager.screenHeight * 0.0625f);
			else if (mCurrentWeatherPosition == mScreenTopMiddle)
				mYOffset = (int) (ResourceManager.screenHeight * 0.29f);
			else if (mCurrentWeatherPosition == mScreenBottomMiddle)
				mYOffset = (int) (ResourceManager.screenHeight * 0.52f);
			else if (mCurrentWeatherPosition == mScreenBottom)
				mYOffset = (int) (ResourceManager.screenHeight * 0.75f);
		}
	}

	/**
	 * Call this after ResourceManager holds the new size and orientation; until then, offsets and
	 * text sizes keep their old values.
	 */
	public void onSurfaceChanged()
	{
		setOffsets();
		setPaints();
	}

	public void onTouchEvent(MotionEvent event)
	{
		// Touches are ignored unless double-tap hiding is enabled.
		if (!mTapToShowText)
			return;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A down event counts as a double tap if it comes within 300 ms of the saved one and
			// within 100 px on each axis. Example: a first tap at 1000 ms at (200, 300) and a
			// second at 1200 ms at (230, 320) give 200 ms and deltas of 30 and 20, so the bar
			// toggles.
			long timeElapsed = SystemClock.elapsedRealtime() - mTouchDownTime;
			if (timeElapsed < 300)
			{
				mDeltaX = Math.abs(event.getX() - mSavedX);
				mDeltaY = Math.abs(event.getY() - mSavedY);

				if (mDeltaX < 100 && mDeltaY < 100)
				{
					if (mShowWeather)
						mShowWeather = false;
					else
						mShowWeather = true;
				}
			}
			else
			{
				// Any other down event becomes the new first tap. A toggling tap does not update
				// the saved time, so later taps are still measured from that first tap.
				mTouchDownTime = SystemClock.elapsedRealtime();
				mSavedX = event.getX();
				mSavedY = event.getY();
			}
			break;
		}
	}

	/**
	 * Synchronized with setError and setLoading so that the flags are read together. Loading takes
	 * priority over error, and error over the weather readout.
	 */
	public synchronized void draw(Canvas c)
	{

		// Nothing to draw when the inset is disabled or hidden by a double tap.
		if (enableWeatherInset == false || mShowWeather == false)
			return;
		if (mWeatherLoading)
		{
			if (ResourceManager.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				drawLoadingWeatherBarPortrait(c);
			}
			else
			{
				drawLoadingWeatherBarLandscape(c);

			}
		}
		else if (mWeatherError)
		{
			if (ResourceManager.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				drawErrorWeatherBarPortrait(c);
			}
			else
			{
				drawErrorWeatherBarLandscape(c);

			}
		}
		else
		{
			if (ResourceManager.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				drawWeatherBarPortrait(c);
			}
			else
			{
				drawWeatherBarLandscape(c);
			}
		}
	}

	private void drawErrorWeatherBarPortrait(Canvas c)
	{
		// h:mm gives 12-hour time with no AM/PM marker.
		SimpleDateFormat df = new SimpleDateFormat("h:mm");
		Calendar cal = Calendar.getInstance();
		long currTime = cal.getTimeInMillis();
		String timeString = df.format(new Date(currTime));

		// In portrait the bar image is stretched to the full width and to 16.9% of the screen
		// height below mYOffset.
		mWidgetBarRect.set(0, mYOffset, ResourceManager.screenWidth,
				(int) (ResourceManager.screenHeight * 0.169f) + mYOffset);
		c.drawBitmap(mWidgetBarImage, null, mWidgetBarRect, mRectPaint);
		c.drawText(
				timeString,
				(int) (ResourceManager.screenWidth * 0.0625f) + mXOffset,
				(int) (ResourceManager.screenHeight * 0.112f) + mYOffset,
				mTextTimePaint);
		// Bold is switched off for the message and back on after it, because mTextWeatherPaint is
		// shared by every bar.
		mTextWeatherPaint.setFakeBoldText(false);
		c.drawText("Error Loading Weather", mXOffset
				+ (int) ((ResourceManager.screenWidth * 0.5f)), (int) ((ResourceManager.screenHeight * .09367f))
				+ mYOffset, mTextWeatherPaint);
		mTextWeatherPaint.setFakeBoldText(true);

	}

	private void drawErrorWeatherBarLandscape(Canvas c)
	{
		// the time bar is drawn
		SimpleDateFormat df = new SimpleDateFormat("h:mm");
		Calendar cal = Calendar.getInstance();
		long currTime = cal.getTimeInMillis();
		String timeString = df.format(new Date(currTime));

		// In landscape the bar stops 9.1% short of the right edge and is 26% of the screen height
		// tall.
		mWidgetBarRect
				.set(0, mYOffset, ResourceManager.screenWidth
						- (int) (ResourceManager.screenWidth * .091f),
						(int) (ResourceManager.screenHeight * 0.260416f)
								+ mYOffset);
		c.drawBitmap(mWidgetBarImage, null, mWidgetBarRect, mRectPaint);
		// The x position here is taken from the screen height, as the landscape text sizes are.
		c.drawText(timeString, (float) (mXOffset + (0.042 * ResourceManager.screenHeight)),
				mYOffset + (int) (ResourceManager.screenHeight * 0.177f), mTextTimePaint);
		mTextWeatherPaint.setFakeBoldText(false);

		c.drawText("Error Loading Weather", mXOffset
				+ (int) ((ResourceManager.screenWidth * 0.35129f)), mYOffset
				+ (int) ((ResourceManager.screenHeight * .16667f)), mTextWeatherPaint);
		mTextWeatherPaint.setFakeBoldText(true);

	}

	private void drawLoadingWeatherBarPortrait(Canvas c)
	{
		// the time bar is drawn
		SimpleDateFormat df = new SimpleDateFormat("h:mm");
		Calendar cal = Calendar.getInstance();
		long currTime = cal.getTimeInMillis();
		String timeString = df.format(new Date(currTime));

		mWidgetBarRect.set(0, mYOffset, ResourceManager.screenWidth,
				(int) (ResourceManager.screenHeight * 0.169f) + mYOffset);
		c.drawBitmap(mWidgetBarImage, null, mWidgetBarRect, mRectPaint);
		c.drawText(
				timeString,
				(int) (ResourceManager.screenWidth * 0.0625f) + mXOffset,
				(int) (ResourceManager.screenHeight * 0.112f) + mYOffset,
				mTextTimePaint);
		mTextWeatherPaint.setFakeBoldText(false);
		// Drawn on the same baseline as the condition line of the portrait weather bar.
		c.drawText("Loading Weather",
				mXOffset + (int) (ResourceManager.screenWidth * 0.5f),
				(int) (ResourceManager.screenHeight * .09367f) + mYOffset,
				mTextWeatherPaint);
		mTextWeatherPaint.setFakeBoldText(true);
	}

	/** Draw the clock & loading message in landscape orientation. */
	private void drawLoadingWeatherBarLandscape(Canvas c)
	{
		// the time bar is drawn
		SimpleDateFormat df = new SimpleDateFormat("h:mm");
		Calendar cal = Calendar.getInstance();
		long currTime = cal.getTimeInMillis();
		String timeString = df.format(new Date(currTime));

		mWidgetBarRect
				.set(0, mYOffset, ResourceManager.screenWidth
						- (int) (ResourceManager.screenWidth * .091f),
						(int) (ResourceManager.screenHeight * 0.260416f)
								+ mYOffset);
		c.drawBitmap(mWidgetBarImage, null, mWidgetBarRect, mRectPaint);
		c.drawText(timeString, (float) (mXOffset + (0.042 * ResourceManager.screenHeight)),
				mYOffset + (int) (ResourceManager.screenHeight * 0.177f), mTextTimePaint);
		mTextWeatherPaint.setFakeBoldText(false);
		c.drawText("Loading Weather", mXOffset
				+ (int) (ResourceManager.screenWidth * 0.35129f), mYOffset
				+ (int) (ResourceManager.screenHeight * .16667f),
				mTextWeatherPaint);
		mTextWeatherPaint.setFakeBoldText(true);
	}

	private void drawWeatherBarPortrait(Canvas c)
	{
		// the time bar is drawn
		SimpleDateFormat df = new SimpleDateFormat("h:mm");
		Calendar cal = Calendar.getInstance();
		long currTime = cal.getTimeInMillis();
		String timeString = df.format(new Date(currTime));

		mWidgetBarRect.set(0, mYOffset, ResourceManager.screenWidth,
				(int) (ResourceManager.screenHeight * 0.169f) + mYOffset);
		// The icon box spans 44.8% to 59.3% of the width and 4.4% to 12.6% of the height below
		// mYOffset, so its aspect ratio follows the screen shape.
		mWeatherIconRect.set(mXOffset
				+ (int) (ResourceManager.screenWidth * 0.448f), (int) (ResourceManager.screenHeight * 0.044f)
				+ mYOffset, mXOffset
				+ (int) (ResourceManager.screenWidth * 0.593f), (int) (ResourceManager.screenHeight * 0.126f)
				+ mYOffset);
		c.drawBitmap(mWidgetBarImage, null, mWidgetBarRect, mRectPaint);
		// No icon is drawn until a fetch has succeeded.
		if (mConditionImage != null)
			c.drawBitmap(mConditionImage, null, mWeatherIconRect, mRectPaint);
		c.drawText(
				timeString,
				(int) (ResourceManager.screenWidth * 0.0625f) + mXOffset,
				(int) (ResourceManager.screenHeight * 0.112f) + mYOffset,
				mTextTimePaint);

		mTextWeatherPaint.setFakeBoldText(true);
		c.drawText(mCityText,
				mXOffset + (int) (ResourceManager.screenWidth * 0.625f),
				(int) (ResourceManager.screenHeight * .0644f) + mYOffset,
				mTextWeatherPaint);

		mTextWeatherPaint.setFakeBoldText(false);
		// substring(11) removes the "Condition: " prefix. The Handler clears mWeatherLoading only
		// after setWeatherSet has set this text.
		c.drawText(mConditionText.substring(11),
				mXOffset + (int) (ResourceManager.screenWidth * 0.625f),
				(int) (ResourceManager.screenHeight * .09367f) + mYOffset,
				mTextWeatherPaint);
		mTextWeatherPaint.setFakeBoldText(true);

		c.drawText(mTempText,
				mXOffset + (int) (ResourceManager.screenWidth * 0.625f),
				(int) (ResourceManager.screenHeight * .12295f) + mYOffset,
				mTextWeatherPaint);

	}

	/** Draw the clock & weather readout in landscape orientation. */
	private void drawWeatherBarLandscape(Canvas c)
	{
		// the time bar is drawn
		SimpleDateFormat df = new SimpleDateFormat("h:mm");
		Calendar cal = Calendar.getInstance();
		long currTime = cal.getTimeInMillis();
		String timeString = df.format(new Date(currTime));

		mWidgetBarRect
				.set(0, mYOffset, ResourceManager.screenWidth
						- (int) (ResourceManager.screenWidth * .091f),
						(int) (ResourceManager.screenHeight * 0.260416f)
								+ mYOffset);
		// The icon is a square whose side is 14.583% of the screen height, the same fraction as
		// the clock text size; for example, a height of 480 gives a 69 px square.
		int iconLeft = mXOffset
				+ (int) (0.2518f * ResourceManager.screenWidth);
		int iconTop = mYOffset + (int) (0.0583f * ResourceManager.screenHeight);
		int iconPixelWidth = (int) (0.14583f * ResourceManager.screenHeight);
		mWeatherIconRect.set(iconLeft, iconTop, iconLeft + iconPixelWidth,
				iconTop + iconPixelWidth);

		c.drawBitmap(mWidgetBarImage, null, mWidgetBarRect, mRectPaint);
		if (mConditionImage != null)
			c.drawBitmap(mConditionImage, null, mWeatherIconRect, mRectPaint);

		c.drawText(timeString, (float) (mXOffset + (0.042 * ResourceManager.screenHeight)),
				mYOffset + (int) (ResourceManager.screenHeight * 0.177f), mTextTimePaint);

		mTextWeatherPaint.setFakeBoldText(true);
		c.drawText(mCityText, mXOffset
				+ (int) (ResourceManager.screenWidth * 0.35129f), mYOffset
				+ (int) (ResourceManager.screenHeight * .11458f),
				mTextWeatherPaint);
		mTextWeatherPaint.setFakeBoldText(false);
		c.drawText(mConditionText.substring(11), mXOffset
				+ (int) (ResourceManager.screenWidth * 0.35129f), mYOffset
				+ (int) (ResourceManager.screenHeight * .16667f),
				mTextWeatherPaint);

		mTextWeatherPaint.setFakeBoldText(true);
		// In landscape the temperature uses the large clock paint, not the weather paint used in
		// portrait.
		c.drawText(mTempText,
				mXOffset + (int) (ResourceManager.screenWidth * 0.5269f),
				mYOffset + (int) (ResourceManager.screenHeight * .1771f),
				mTextTimePaint);

	}

	public synchronized void setError(boolean isError)
	{
		// Only the flag changes; the next draw shows the error bar if mWeatherLoading is already
		// false.
		mWeatherError = isError;
	}

	public synchronized void setLoading(boolean isLoading)
	{
		mWeatherLoading = isLoading;
	}

	/**
	 * The lock covers only starting the thread. The field updates and the network fetch happen on
	 * a new thread for each call.
	 */
	public synchronized void setWeatherSet(final WeatherSet weatherSet)
	{

		Thread t = new Thread()
		{

			@Override
			public void run()
			{
				mWeatherSet = weatherSet;
				String iconURL;
				// Day 0 selects the current condition and a single temperature. Any other value
				// indexes into the forecast list and gives a temperature range text.
				int day = Prefs.getDayOfWeek(context);
				Drawable conditionDrawable;

				mCityText = mWeatherSet.city;
				if (day == 0)
				{
					mConditionText = "Condition: "
							+ mWeatherSet.getWeatherCurrentCondition()
									.getCondition();

					if (!mCelsius)
					{
						mTempText = mWeatherSet.getWeatherCurrentCondition()
								.getTempFahrenheit()
								+ "\u00B0F";
					}
					else
					{
						mTempText = mWeatherSet.getWeatherCurrentCondition()
								.getTempCelcius() + "\u00B0C";
					}
				}
				else
				{
					mConditionText = "Condition: "
							+ mWeatherSet.getWeatherForecastConditions()
									.get(day).getCondition();

					if (!mCelsius)
					{
						mTempText = mWeatherSet.getWeatherForecastConditions()
								.get(day).getTempRangeFahrenheit();
					}
					else
					{
						mTempText = mWeatherSet.getWeatherForecastConditions()
								.get(day).getTempRangeCelsius();
					}
				}

				// The icon path from the WeatherSet is first tried with a fixed host prefix, then
				// as given if that yields nothing.
				if (day == 0)
					iconURL = "http://google.com"
							+ mWeatherSet.getWeatherCurrentCondition()
									.getIconURL();
				else
					iconURL = "http://google.com"
							+ mWeatherSet.getWeatherForecastConditions()
									.get(day).getIconURL();

				conditionDrawable = fetchDrawable(iconURL);
				if (conditionDrawable == null)
				{
					// fall back to the icon URL as given
					if (day == 0)
						iconURL = mWeatherSet.getWeatherCurrentCondition()
								.getIconURL();
					else
						iconURL = mWeatherSet.getWeatherForecastConditions()
								.get(day).getIconURL();

					conditionDrawable = fetchDrawable(iconURL);
				}

				// Assumes the fetched icon is a BitmapDrawable. With no icon, the readout shows none.
				mConditionImage = conditionDrawable == null ? null : ((BitmapDrawable) conditionDrawable)
						.getBitmap();
				// Sent last, so the flags clear only once the text and the icon are in place. An
				// exception earlier in run ends the thread without sending, and the loading bar
				// stays up.
				handlerNotify.sendEmptyMessage(0);
			}
		};

		t.start();

	}

	/**
	 * This takes no lock, so draw() never waits on a network fetch. Icons are cached by URL. An
	 * exception or an undecodable icon leaves no cache entry, so that URL is fetched again next
	 * time. A null URL returns null.
	 */
	private Drawable fetchDrawable(String urlString)
	{
		Drawable drawable = null;
		if (urlString == null)
		{

		}
		else if (drawableMap.containsKey(urlString))
		{
			drawable = drawableMap.get(urlString);
		}
		else
		{
			try
			{
				InputStream is = fetch(urlString);
				drawable = Drawable.createFromStream(is, "src");
				if (drawable != null)
					drawableMap.put(urlString, drawable);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return drawable;
	}

	private InputStream fetch(String urlString) throws MalformedURLException,
			IOException
	{
		// Each call uses a new client. The response body stream goes straight back to
		// fetchDrawable, which decodes it with Drawable.createFromStream.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		return response.getEntity().getContent();
	}
}
