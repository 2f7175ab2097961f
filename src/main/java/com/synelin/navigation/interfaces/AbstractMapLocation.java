/*
 * Adds a level id to a location. Equality also requires equal level ids, and the hash folds the
 * level's hash into the parent's hash.
 */
package com.synelin.navigation.interfaces;

public abstract class AbstractMapLocation extends AbstractLocation implements IMapLocation {
    final String levelId;

    public AbstractMapLocation(double lat, double lng, String levelId) {
        super(lat, lng);

        this.levelId = levelId;
    }

    @Override
    public String getLevelId() {
        return levelId;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AbstractMapLocation that = (AbstractMapLocation) o;

        // levelId must be non-null, because equals and hashCode dereference it.
        return levelId.equals(that.levelId);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + levelId.hashCode();
        return result;
    }
}
