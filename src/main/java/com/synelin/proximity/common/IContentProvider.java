/*
 * Supplies a data loader, a fragment class and tab setup for content.
 */
package com.synelin.proximity.common;

public interface IContentProvider {
    IDataLoader getDataLoader();

    Class getFragmentClass();

    void setup(IContentSetup contentSetup);
}
