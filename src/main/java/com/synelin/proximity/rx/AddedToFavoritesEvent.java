/*
 * Event value holding the BaseItem that was added to favourites.
 */
package com.synelin.proximity.rx;

import com.synelin.proximity.models.BaseItem;

public class AddedToFavoritesEvent {

	public BaseItem baseItem;

	public AddedToFavoritesEvent(BaseItem baseItem) {
		this.baseItem = baseItem;
	}

}
