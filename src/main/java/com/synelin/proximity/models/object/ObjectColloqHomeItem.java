/*
 * Serializable holder for one text string; there is no JSON constructor, so callers assign text
 * after construction.
 */
package com.synelin.proximity.models.object;

import com.torroro.framework.util.model.ModelClass;

import java.io.Serializable;

public class ObjectColloqHomeItem implements ModelClass,Serializable {


    private static final long serialVersionUID = 1189L;


    public String text;

    public ObjectColloqHomeItem() {

    }



}
