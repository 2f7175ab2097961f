/*
 * Service map objects, adding nothing to the common object fields.
 */
package com.synelin.navi.model;

public class ServiceModel extends CommonObjectModel {

}
