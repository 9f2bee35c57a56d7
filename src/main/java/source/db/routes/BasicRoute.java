/*
 * Holds the five route fields needed for a listing and derives a display name and transport-mode
 * checks from them. The route id is kept as text or as an int. Each is* method compares routeType
 * with one fixed code from 0 to 7, the same numbering as the GTFS route_type field.
 * getRouteNameForRoute uses isTrain and isSubway to decide which name to show.
 */
package source.db.routes;

import java.io.Serializable;

import source.util.StringUtil;

/**
 * Store a subset of attributes for a route.
 */
public class BasicRoute implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int routeType;
	private String routeId, routeShortName, routeLongName, routeColour;
	/**
	 * Filled instead of routeId when the database stores integer route ids, so only one of the two
	 * is normally set and the other keeps its default of null or 0.
	 */
	private int routeIdInt;

	public int getRouteIdInt()
	{
		return routeIdInt;
	}

	public void setRouteIdInt(int routeIdInt)
	{
		this.routeIdInt = routeIdInt;
	}

	public String getRouteColour()
	{
		return routeColour;
	}

	public void setRouteColour(String routeColour)
	{
		this.routeColour = routeColour;
	}

	public String getRouteId()
	{
		return routeId;
	}

	public void setRouteId(String routeId)
	{
		this.routeId = routeId;
	}

	public String getRouteShortName()
	{
		return routeShortName;
	}

	public void setRouteShortName(String routeShortName)
	{
		this.routeShortName = routeShortName;
	}

	public String getRouteLongName()
	{
		return routeLongName;
	}

	public void setRouteLongName(String routeLongName)
	{
		this.routeLongName = routeLongName;
	}

	@SuppressWarnings("javadoc")
	public int getRouteType()
	{
		return routeType;
	}

	public void setRouteType(int routeType)
	{
		this.routeType = routeType;
	}

	/**
	 * Show long or short name. For trains long name.
	 * @param displayLongAndShortName
	 * @return
	 */
	public String getRouteNameForRoute(boolean displayLongAndShortName)
	{
		// Types 2 and 1 prefer the long name and fall back to the short name, even when the short
		// name is also empty.
		if (isTrain() || isSubway())
		{
			if (!StringUtil.isEmpty(getRouteLongName()))
			{
				return getRouteLongName();
			} else
			{
				return getRouteShortName();
			}
		} else
		{
			// Other types join both names only when asked, when both are non-empty and when they
			// differ; e.g. short "10" and long "Downtown" give "10 - Downtown", while "10" and
			// "10" give just "10".
			if (displayLongAndShortName && !StringUtil.isEmpty(getRouteShortName()) && !StringUtil.isEmpty(getRouteLongName()) && !getRouteShortName().equals(getRouteLongName()))
			{
				return getRouteShortName() + " - " + getRouteLongName();
			} else if (!StringUtil.isEmpty(getRouteShortName()))
			{
				return getRouteShortName();
			} else
			{
				// Reached only when StringUtil.isEmpty reports the short name empty, so the long
				// name is returned unchecked.
				return getRouteLongName();
			}
		}
	}

	/**
	 * Check if bus.
	 *
	 * @return
	 */
	public boolean isBus()
	{
		if (getRouteType() == 3)
		{
			return true;
		}
		return false;
	}

	/**
	 * Check if train.
	 *
	 * @return
	 */
	public boolean isTrain()
	{
		if (getRouteType() == 2)
		{
			return true;
		}
		return false;
	}

	/**
	 * Check if subway
	 *
	 * @return
	 */
	public boolean isSubway()
	{
		if (getRouteType() == 1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Check if tram
	 * @return
	 */
	public boolean isTram()
	{
		if (getRouteType() == 0)
		{
			return true;
		}
		return false;
	}

	public boolean isFerry()
	{
		if (getRouteType() == 4)
		{
			return true;
		}
		return false;
	}

	public boolean isCableCar()
	{
		if (getRouteType() == 5)
		{
			return true;
		}
		return false;
	}

	public boolean isGondola()
	{
		if (getRouteType() == 6)
		{
			return true;
		}
		return false;
	}

	public boolean isFunicular()
	{
		if (getRouteType() == 7)
		{
			return true;
		}
		return false;
	}

}
