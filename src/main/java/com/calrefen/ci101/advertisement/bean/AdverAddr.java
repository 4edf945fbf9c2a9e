/*
 * Region entry for a picker wheel: it shows region_name as its label and holds nested regions in
 * child_country and city_result.
 */
package com.calrefen.ci101.advertisement.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class AdverAddr  implements IPickerViewData {
    public String id;
    public String parent_id;
    public String region_name;
    public String region_type;
    public List<AdverAddr> child_country;
    public List<AdverAddr> city_result;

    @Override
    public String getPickerViewText() {
        return this.region_name;
    }
}
