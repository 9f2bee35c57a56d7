package presentation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

public class PresentationUtil {
	
	/**Shows a simple dialog with the given title and message and an "Ok" button.*/
	public static void createDialog(Context context, String dialogType, String message)
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(dialogType);
	    ad.setMessage(message);
	    
	    // The button only dismisses the dialog; no further action is taken.
	    ad.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		
	    	} });
	    // Failures while showing the dialog are ignored
	    try{
	    	ad.create().show();
	    }
	    catch(Exception ex)
	    {
	    }
	    
	}
	
	/**Adds a line to the list with the specified height.
	 * @param context The context to operate within e.g. the calling class context.
	 * @param layout The layout to add the line spacer to e.g. a linear layout.
	 * @param height What the height of the line should be.
	 * @param colour What the colour of the line should be e.g. Color.WHITE.
	 */
	public static View addLineSpacer(Context context, LinearLayout layout, int height, int colour)
	{
		View lineSpacer = new View(context);
		// The spacer spans the full width of the layout, and height is in raw pixels, so callers
		// wanting density-independent sizes should pass it through getDIP first.
		lineSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
		lineSpacer.setBackgroundColor(colour);
		layout.addView(lineSpacer);
		return lineSpacer;
	}
	
	/**Returns an int representing the number of pixels required to represent the size specified.
	 * @param context The context to operate within.
	 * @param deviceIndependentPixels The number of device independent pixels to convert.
	 */
	public static int getDIP(Context context, int deviceIndependentPixels)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel rather than truncating, e.g. 10 dp at density 1.5 gives
		// 15.5, which becomes 15; 3 dp at density 0.75 gives 2.75, which becomes 2.
		return (int) (deviceIndependentPixels * scale + 0.5f);
	}
}
