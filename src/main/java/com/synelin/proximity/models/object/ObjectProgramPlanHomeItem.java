/*
 * Serializable holder for a headline, two colour strings and a list of date strings; fields are
 * assigned directly, as there is no JSON constructor.
 */
package com.synelin.proximity.models.object;

import com.torroro.framework.util.model.ModelClass;

import java.io.Serializable;
import java.util.List;

public class ObjectProgramPlanHomeItem  implements ModelClass,Serializable {


    private static final long serialVersionUID = 1190L;

    public ObjectProgramPlanHomeItem() {


    }

    public String headline;
    public String section_color;
    public String section_backgroundColor;
    public List<String> dates;

}
