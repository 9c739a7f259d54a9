/*
 * Loads font files from the assets fonts folder and caches them by file name in a process-wide
 * singleton, so repeat lookups reuse one Typeface. The weight indexes JL_FONT_VARIANTS; for
 * example, weight 2 loads TitilliumWeb-SemiBold.ttf. A font that fails to load is logged and
 * returns null, and setJustLolTypeface then leaves the view unchanged.
 */
package co.cytero.videoapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import co.cytero.core.util.DPLog;

import java.util.HashMap;

public class TypefaceUtil
{
	private static final String[] JL_FONT_VARIANTS =
	{
		"Light",
		"Regular",
		"SemiBold",
		"Bold"
	};

	private static TypefaceUtil mInstance = new TypefaceUtil();
	private HashMap<String, Typeface> mTypefaceMap = new HashMap<String, Typeface>();

	private TypefaceUtil() { }

	public static TypefaceUtil getInstance()
	{
		return mInstance;
	}

	private Typeface getTypeface( Context context, String font )
	{
		Typeface result = mTypefaceMap.get( font );
		if( result == null )
		{
			try
			{
				result = Typeface.createFromAsset( context.getAssets(), "fonts/" + font );
				if( result != null )
				{
					mTypefaceMap.put( font, result );
				}
			}
			catch( Exception e )
			{
				DPLog.e( "No such typeface: [%s]", font );
				// Failures are not cached, so each later request for the same font tries the
				// assets again.
				return null;
			}
		}

		return result;
	}

	public void setJustLolTypeface( Context context, TextView textView, int type )
	{
		@SuppressWarnings( "ResourceType" )
		Typeface typeface = getJustLolTypeface( context, type );
		if( typeface != null )
		{
			textView.setTypeface( typeface );
		}
	}

	public Typeface getJustLolTypeface( Context context, int weight )
	{
		// Weights outside 0 to 3 throw ArrayIndexOutOfBoundsException before any lookup.
		String typeface = "TitilliumWeb-" + JL_FONT_VARIANTS[ weight ] + ".ttf";
		return getTypeface( context, typeface );
	}
}
