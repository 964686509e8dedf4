/*
 * Holds one sensor's configuration and live values. Each of the three constructors fits a
 * different kind of sensor. The last one stores pulse-counter settings in the mMin, mMax and
 * mSignal fields through the named accessors, so what those fields mean depends on which
 * constructor built the object. getSecondsPerTimeBase converts the stored time base to seconds,
 * and getModeString maps mMode to a display label for the sensor types that have a mode.
 */
package Tables;

import lorsalor.NbtConstants;

public class Sensor {
	
	public String mName;
	public int mType;
	public int mCen;
	public int mSignal;
	public int mLevel;
	public int[] mFnc;
	public int[] mLd1;
	public int[] mLd2;
	public int[] mLd3;
	public int mPreset;
	public double mTarget;
	public double mValue;
	public float mMin;
	public float mMax;
	public String mUnit;
	public int mDecimals;

	public int mMode;
	public boolean mProtection;
	
	// Pulse counter settings are stored in mMin, mMax and mSignal
	public float getPulseCountPerTotalUnit()
	{
		return mMin;
	}
	public void setPulseCountPerTotalUnit(float val)
	{
		mMin = val;
	}
	public float getRTUnitsPerTotalUnit()
	{
		return mMax;
	}
	public void setRTUnitsPerTotalUnit(float val)
	{
		mMax = val;
	}
	public int getTimeBase()
	{
		return mSignal;
	}
	public void setTimeBase(int val)
	{
		mSignal = val;
	}
	/**
	 * Unknown time base codes fall back to one second, the same as TIMEBASE_SEC, and both day
	 * codes give 86400.
	 */
	public int getSecondsPerTimeBase()
	{
		switch (getTimeBase())
		{
			default: return 1;
			case NbtConstants.TIMEBASE_SEC: return 1;
			case NbtConstants.TIMEBASE_MIN: return 60;
			case NbtConstants.TIMEBASE_UUR: return 3600;
			case NbtConstants.TIMEBASE_DAG: return 86400;
			case NbtConstants.TIMEBASE_24H: return 86400;
		}
	}
	public String mRTUnit = "";
	public boolean mShowRealTime;
	

	
	/**
	 * Leaves min, max, decimals and signal at 0 and the unit null, while mRTUnit keeps its
	 * empty-string initializer.
	 */
	public Sensor(String name, int type, int cen, int[] fnc, int[] ld1, int[] ld2, int[] ld3)
	{
		mName = name;
		mType = type;
		mCen = cen;
		mFnc = fnc;
		mLd1 = ld1;
		mLd2 = ld2;
		mLd3 = ld3;		
	}

	/**
	 * Here mSignal receives the sign argument, while the pulse-counter constructor stores its time
	 * base in the same field.
	 */
	public Sensor(String name, int type, int cen, int[] fnc, int[] ld1, int[] ld2, int[] ld3, float min, float max, String unit, int dec, int sign)
	{
		mName = name;
		mType = type;
		mCen = cen;
		mFnc = fnc;
		mLd1 = ld1;
		mLd2 = ld2;
		mLd3 = ld3;
		mMin = min;
		mMax = max;
		mUnit = unit;
		mDecimals = dec;
		mSignal = sign;
	}

	public Sensor(String name, int type, int cen, int[] fnc, int[] ld1, int[] ld2, int[] ld3, int pulseperunit, String unit, String rtunit, int dec, boolean showRt, int rtunitsperunit, int timebase)
	{
		mName = name;
		mType = type;
		mCen = cen;
		mFnc = fnc;
		mLd1 = ld1;
		mLd2 = ld2;
		mLd3 = ld3;
		// The int pulse count and the int RT-units ratio are widened to float when stored in mMin
		// and mMax.
		setPulseCountPerTotalUnit(pulseperunit);
		mUnit = unit;
		mRTUnit = rtunit;
		mDecimals = dec;
		mShowRealTime = showRt;
		setRTUnitsPerTotalUnit(rtunitsperunit);
		setTimeBase(timebase);
	}

	/**
	 * Sensors of other types get an empty string, and a mode value outside the six listed gets
	 * "MODE".
	 */
	public String getModeString() {
		if (mType == NbtConstants.TEMP || mType == NbtConstants.AIRZ || mType == NbtConstants.DAIKIN) { // only these sensor types have a mode
			switch (mMode) {
			case NbtConstants.FNC_TEMPHEAT:
				return "HEAT";
			case NbtConstants.FNC_TEMPCOOL:
				return "COOL";
			case NbtConstants.FNC_TEMPAUTO:
				return "AUTO";
			case NbtConstants.FNC_TEMPVENT:
				return "VENT";
			case NbtConstants.FNC_TEMPHEATP:
				return "HEAT +";
			case NbtConstants.FNC_TEMPSTOP:
				return "STOP";
			default:
				return "MODE";
			}
		}
		return "";
	}
	
}
