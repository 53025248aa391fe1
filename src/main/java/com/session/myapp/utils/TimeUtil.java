/*
 * Converts between epoch milliseconds, Date objects and date strings, using a shared
 * yyyyMMddHHmmss formatter when no pattern is given and a new SimpleDateFormat for each
 * caller-supplied pattern. Formatting and Date parsing fall back to null on failure, while the
 * string-to-string overloads fall back to an empty string.
 */
package com.session.myapp.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TimeUtil {
    /**
     * Default pattern gives 14 digits: year, then two each for month, day, hour, minute and
     * second.
     */
    @SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat DefFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

	/** Current time */
	public static String getTime()
	{
		String str_date =null;
		 try {
	            // A local formatter with the same pattern as DefFormatter, so the output matches
	            // getFormattedDate(long) for the current instant.
	            SimpleDateFormat def_Formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				str_date = def_Formatter.format(new Date(System.currentTimeMillis()));

			return str_date;
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return str_date;
	}	 
		 
	public static String getFormattedDate(long value)
    {
		// Stays null if formatting throws, and the catch falls through to return it.
		String str_date =null;
		 try {
			str_date = DefFormatter.format(new Date(value));

			return str_date;
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return str_date;
    }
	public static String getFormattedDate(long value, String convertToFormat)
    {
		String str_date =null;
		 try {
			// An invalid pattern throws IllegalArgumentException here, which the catch turns into
			// a null result.
			SimpleDateFormat sf = new SimpleDateFormat(convertToFormat);
			str_date = sf.format(new Date(value));

			return str_date;
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return str_date;
    }
	
	public static String getFormattedDate(Date date)
    {
		String str_date =null;
		 try {
			str_date = DefFormatter.format(date);

			return str_date;
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return str_date;
    }
	public static String getFormattedDate(Date date, String convertToFormat)
    {
		String str_date =null;
		 try {
			SimpleDateFormat sf = new SimpleDateFormat(convertToFormat);
			str_date = sf.format(date);

			return str_date;
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return str_date;
    }
	public static String getFormattedDate(String value, String fomat)
	    {
			 String str_date ="";
			 // A null or empty value skips parsing and returns "".
			 if(!TextUtils.isEmpty(value))
			 {
				 try {
					SimpleDateFormat simpDate = new SimpleDateFormat(fomat);
					// SimpleDateFormat is lenient by default, so out-of-range fields roll over,
					// e.g. month 13 becomes January of the next year.
					Date date = simpDate.parse(value);

					// Output always uses the default 14-digit pattern, whatever the input pattern
					// was.
					str_date = DefFormatter.format(date);

					return str_date;
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
			 return str_date;
	
	    }
	 
	public static String getFormattedDate(String value, String format, String convertToFormat)
	    {
			 String str_date ="";
			 if(!TextUtils.isEmpty(value))
			 {
				 try {
						SimpleDateFormat sf = new SimpleDateFormat(convertToFormat);
						SimpleDateFormat simpDate = new SimpleDateFormat(format);
						Date date = simpDate.parse(value);

						str_date = sf.format(date);

					return str_date;
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
			 return str_date;
	
	    }
	 
	public static Date parse(String strDate) {
	        Date date = null;
	        try {
				// Only ParseException is caught, so any other exception from parse reaches the
				// caller.
				date = DefFormatter.parse(strDate);

	            return date;
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
			return date;
	    }
	 
		public static Date parse(String strDate, String strFormat) {
	        Date date = null;
			try {
	            // An invalid pattern throws IllegalArgumentException, which this catch does not
	            // handle.
	            SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
				date = sdf.parse(strDate);

	            return date;
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
			return date;
	  }

}
