package source.db.routes;

import java.io.Serializable;

import source.util.StringUtil;

/**
 * Get information for a specific route.
 */
public class Routes implements Serializable
{
	/**
	 * Changing the fields alters the serialized form, which is tied to this serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
	private int routeType;
	private String agencyId, routeId, routeIdHist, routeShortName, routeLongName, routeDesc, routeUrl, routeColour, routeTextColour;
	private int routeIdInt;

	/**
	 * This value is filled only by the lookups that read the route_id_hist column.
	 */
	public String getRouteIdHist()
	{
		return routeIdHist;
	}

	public void setRouteIdHist(String routeIdHist)
	{
		this.routeIdHist = routeIdHist;
	}

	/**
	 * @return the routeIdInt
	 */
	public int getRouteIdInt()
	{
		return routeIdInt;
	}

	/**
	 * @param routeIdInt the routeIdInt to set
	 */
	public void setRouteIdInt(int routeIdInt)
	{
		this.routeIdInt = routeIdInt;
	}

	/**
	 * Show long or short name. For trains long name.
	 * @param displayLongAndShortName
	 * @return
	 */
	public String getRouteNameForRoute(boolean displayLongAndShortName)
	{
		// This naming rule must stay identical to BasicRoute.getRouteNameForRoute, so a route
		// shows the same label in either form.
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
			// Both names are joined only when they are non-empty and different, which avoids
			// labels like "5 - 5".
			if (displayLongAndShortName && !StringUtil.isEmpty(getRouteShortName()) && !StringUtil.isEmpty(getRouteLongName()) && !getRouteShortName().equals(getRouteLongName()))
			{
				return getRouteShortName() + " - " + getRouteLongName();
			} else if (!StringUtil.isEmpty(getRouteShortName()))
			{
				return getRouteShortName();
			} else
			{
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
		// Route type codes checked in this class: 0 tram, 1 subway, 2 train, 3 bus, 4 ferry, 5
		// cable car, 6 gondola, 7 funicular.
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

	/**
	 * Check if train, subway, tram, cable car, or ferry
	 * <P>Funicular and gondola are not included
	 * <P>Always false for Toronto
	 * <P>For Vancouver, trains and ferries are excluded
	 * @return
	 */
	public boolean isTrainSubwayTramFerryOrCableCar(String location)
	{
		// False when location is "Toronto". For "Vancouver" a train or ferry route is also false.
		// Otherwise true only for types 2, 1, 0, 5 or 4, so funicular (7) and gondola (6) are
		// false. A null location takes the general branch.
		if (!"Toronto".equals(location) && (!"Vancouver".equals(location) || (!isTrain() && !isFerry())) &&
				(isTrain() || isSubway() || isTram() || isCableCar() || isFerry()))
		{
			return true;
		}

		return false;
	}

	/**
	 * @return the agencyId
	 */
	public String getAgencyId()
	{
		return agencyId;
	}

	/**
	 * @param agencyId the agencyId to set
	 */
	public void setAgencyId(String agencyId)
	{
		this.agencyId = agencyId;
	}

	/**
	 * @return the routeId
	 */
	public String getRouteId()
	{
		return routeId;
	}

	/**
	 * @param routeId the routeId to set
	 */
	public void setRouteId(String routeId)
	{
		this.routeId = routeId;
	}

	/**
	 * @return the routeShortName
	 */
	public String getRouteShortName()
	{
		return routeShortName;
	}

	/**
	 * @return shortName or longName
	 */
	public String getRouteShortNameOrLongName()
	{
		// Falls back to the long name when the short name is null or empty, and may return null if
		// both are missing.
		if (!StringUtil.isEmpty(getRouteShortName()))
		{
			return getRouteShortName();
		} else
		{
			return getRouteLongName();
		}
	}

	/**
	 * @param routeShortName the routeShortName to set
	 */
	public void setRouteShortName(String routeShortName)
	{
		this.routeShortName = routeShortName;
	}

	/**
	 * @return the routeLongName
	 */
	public String getRouteLongName()
	{
		return routeLongName;
	}

	/**
	 * @param routeLongName the routeLongName to set
	 */
	public void setRouteLongName(String routeLongName)
	{
		this.routeLongName = routeLongName;
	}

	/**
	 * @return the routeDesc
	 */
	public String getRouteDesc()
	{
		return routeDesc;
	}

	/**
	 * @param routeDesc the routeDesc to set
	 */
	public void setRouteDesc(String routeDesc)
	{
		this.routeDesc = routeDesc;
	}

	/**
	 * @return the routeType
	 */
	public int getRouteType()
	{
		return routeType;
	}

	/**
	 * @param routeType the routeType to set
	 */
	public void setRouteType(int routeType)
	{
		this.routeType = routeType;
	}

	/**
	 * @return the routeUrl
	 */
	public String getRouteUrl()
	{
		return routeUrl;
	}

	/**
	 * @param routeUrl the routeUrl to set
	 */
	public void setRouteUrl(String routeUrl)
	{
		this.routeUrl = routeUrl;
	}

	/**
	 * @return the routeColour
	 */
	public String getRouteColour()
	{
		return routeColour;
	}

	/**
	 * @param routeColour the routeColour to set
	 */
	public void setRouteColour(String routeColour)
	{
		this.routeColour = routeColour;
	}

	/**
	 * @return the routeTextColour
	 */
	public String getRouteTextColour()
	{
		return routeTextColour;
	}

	/**
	 * @param routeTextColour the routeTextColour to set
	 */
	public void setRouteTextColour(String routeTextColour)
	{
		this.routeTextColour = routeTextColour;
	}

}
