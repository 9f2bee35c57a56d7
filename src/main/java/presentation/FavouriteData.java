/*
 * Pairs one favourite, either a FavouriteRoutes or a FavouriteJourneys record, with its ordered
 * FavouriteDataItem entries; each constructor sets one of the two records and leaves the other
 * null.
 */
package presentation;

import source.db.favouritejourneys.FavouriteJourneys;
import source.db.favouriteroutes.FavouriteRoutes;

public class FavouriteData {
	protected FavouriteJourneys favouriteJourney;
	/**
	 * The selection adapter reads this array directly; it shows the first entry as the start and
	 * entries 1 to 9 as transfers.
	 */
	protected FavouriteDataItem[] favouriteDataItem;
	protected FavouriteRoutes favouriteRoute;
	
	public FavouriteData(FavouriteRoutes favouriteRoute, FavouriteDataItem[] favouriteDataItem) {
		this.favouriteRoute = favouriteRoute;
		this.favouriteDataItem = favouriteDataItem;
	}
	
	public FavouriteData(FavouriteJourneys favouriteJourney, FavouriteDataItem[] favouriteDataItem) {
		this.favouriteJourney = favouriteJourney;
		this.favouriteDataItem = favouriteDataItem;
	}
	
	public FavouriteDataItem[] getFavouriteDataItem() {
		return this.favouriteDataItem;
	}
}
