/*
 * Maps a numeric transport type and an icon variant to a drawable resource id. Types 1 and 2 share
 * the train images, types 0, 5, 6 and 7 share the tram images, 3 is bus and 4 is ferry. Any other
 * transport type, or a variant that matches none of the five constants, falls through to the plain
 * bus icon.
 */
package source.helpers;

import GetMe2.source.R;

/**
 * Holds no state beyond the shared variant constants, so the method gives the same answer from any
 * instance.
 */
public class DrawableItemHelper
{
	/**
	 * The five icon variants, numbered 1 to 5. They are non-final statics, so the method compares
	 * against whatever values they hold when it is called.
	 */
	public static int TRANSPORT_ICON = 1;
	public static int TRANSPORT_WITH_TIME = 2;
	public static int TRANSPORT_WITH_TIME_SELECTED_STOP = 3;
	public static int TRANSPORT_ICON_STOP_SELECTED = 4;
	public static int TRANSPORT_ICON_SELECTED = 5;

	/**
	 * Each branch tests the variant in turn and returns the first match. For example, (1,
	 * TRANSPORT_WITH_TIME) returns traintimeicon. A call such as (4, 9) matches no test in the
	 * ferry branch, leaves the if/else chain and returns busicon.
	 */
	public int getImageResourceForTransportType(int transportType, int resourceType)
	{

		//TRAM
		if (transportType == 0)
		{
			// Type 0 uses the tram images; tramiconselected is the stop-selected variant and
			// tramiconblue is the selected one.
			if (resourceType == TRANSPORT_ICON)
				return R.drawable.tramicon;
			if (resourceType == TRANSPORT_WITH_TIME)
				return R.drawable.tramtimeicon;
			if (resourceType == TRANSPORT_WITH_TIME_SELECTED_STOP)
				return R.drawable.tramtimeiconselectedstop;
			if (resourceType == TRANSPORT_ICON_STOP_SELECTED)
				return R.drawable.tramiconselected;
            if (resourceType == TRANSPORT_ICON_SELECTED)
                return R.drawable.tramiconblue;
		}

		//TRAIN
		else if (transportType == 2)
		{
			// Type 2 uses the train images, with the same variant order as the tram branch.
			if (resourceType == TRANSPORT_ICON)
				return R.drawable.trainicon;
			if (resourceType == TRANSPORT_WITH_TIME)
				return R.drawable.traintimeicon;
			if (resourceType == TRANSPORT_WITH_TIME_SELECTED_STOP)
				return R.drawable.traintimeiconselectedstop;
			if (resourceType == TRANSPORT_ICON_STOP_SELECTED)
				return R.drawable.trainiconselected;
            if (resourceType == TRANSPORT_ICON_SELECTED)
                return R.drawable.trainiconblue;
		}

        //METRO
        else if (transportType == 1)
        {
            // Metro has no images of its own and returns exactly the same drawables as type 2.
            if (resourceType == TRANSPORT_ICON)
                return R.drawable.trainicon;
            if (resourceType == TRANSPORT_WITH_TIME)
                return R.drawable.traintimeicon;
            if (resourceType == TRANSPORT_WITH_TIME_SELECTED_STOP)
                return R.drawable.traintimeiconselectedstop;
            if (resourceType == TRANSPORT_ICON_STOP_SELECTED)
                return R.drawable.trainiconselected;
            if (resourceType == TRANSPORT_ICON_SELECTED)
                return R.drawable.trainiconblue;
        }

		//BUS
		else if (transportType == 3)
		{
			// Bus has its own set for every variant; the final fallback also returns its plain
			// busicon.
			if (resourceType == TRANSPORT_ICON)
				return R.drawable.busicon;
			if (resourceType == TRANSPORT_WITH_TIME)
				return R.drawable.bustimeicon;
			if (resourceType == TRANSPORT_WITH_TIME_SELECTED_STOP)
				return R.drawable.bustimeiconselectedstop;
			if (resourceType == TRANSPORT_ICON_STOP_SELECTED)
				return R.drawable.busiconselected;
            if (resourceType == TRANSPORT_ICON_SELECTED)
                return R.drawable.busiconblue;
		}

		//FERRY
		else if (transportType == 4)
		{
			// Ferry follows the same pattern, using the ferry images.
			if (resourceType == TRANSPORT_ICON)
				return R.drawable.ferryicon;
			if (resourceType == TRANSPORT_WITH_TIME)
				return R.drawable.ferrytimeicon;
			if (resourceType == TRANSPORT_WITH_TIME_SELECTED_STOP)
				return R.drawable.ferrytimeiconselectedstop;
			if (resourceType == TRANSPORT_ICON_STOP_SELECTED)
				return R.drawable.ferryiconselected;
            if (resourceType == TRANSPORT_ICON_SELECTED)
                return R.drawable.ferryiconblue;
		}

        // types 5, 6 and 7 use the tram icons
        else if (transportType == 5) {
            if (resourceType == TRANSPORT_ICON)
                return R.drawable.tramicon;
            if (resourceType == TRANSPORT_WITH_TIME)
                return R.drawable.tramtimeicon;
            if (resourceType == TRANSPORT_WITH_TIME_SELECTED_STOP)
                return R.drawable.tramtimeiconselectedstop;
            if (resourceType == TRANSPORT_ICON_STOP_SELECTED)
                return R.drawable.tramiconselected;
            if (resourceType == TRANSPORT_ICON_SELECTED)
                return R.drawable.tramiconblue;
        }
        else if (transportType == 6) {
            if (resourceType == TRANSPORT_ICON)
                return R.drawable.tramicon;
            if (resourceType == TRANSPORT_WITH_TIME)
                return R.drawable.tramtimeicon;
            if (resourceType == TRANSPORT_WITH_TIME_SELECTED_STOP)
                return R.drawable.tramtimeiconselectedstop;
            if (resourceType == TRANSPORT_ICON_STOP_SELECTED)
                return R.drawable.tramiconselected;
            if (resourceType == TRANSPORT_ICON_SELECTED)
                return R.drawable.tramiconblue;
        }
        else if (transportType == 7) {
            // This branch repeats the type 0 images, as do the type 5 and type 6 branches, so
            // changing the tram images means editing all four branches.
            if (resourceType == TRANSPORT_ICON)
                return R.drawable.tramicon;
            if (resourceType == TRANSPORT_WITH_TIME)
                return R.drawable.tramtimeicon;
            if (resourceType == TRANSPORT_WITH_TIME_SELECTED_STOP)
                return R.drawable.tramtimeiconselectedstop;
            if (resourceType == TRANSPORT_ICON_STOP_SELECTED)
                return R.drawable.tramiconselected;
            if (resourceType == TRANSPORT_ICON_SELECTED)
                return R.drawable.tramiconblue;
        }

		// OTHER - defaults to bus
		return R.drawable.busicon;
	}
}
