/*
 * Event value holding the BaseItem that was removed from favourites.
 */
package com.synelin.proximity.rx;

import com.synelin.proximity.models.BaseItem;

public class RemovedFromFavoritesEvent {

	public BaseItem baseItem;

	public RemovedFromFavoritesEvent(BaseItem baseItem) {
		this.baseItem = baseItem;
	}

}
