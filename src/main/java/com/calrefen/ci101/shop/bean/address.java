package com.calrefen.ci101.shop.bean;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * A region row of the bundled "addr" database: ad_level 1 province, 2 city, 3 district;
 * parent_id is the id of the level above (0 for provinces).
 */
public class address implements IPickerViewData {
    public int id;
    public String name;
    public int parent_id;
    public int ad_level;

    public address(int id, String name, int parent_id, int ad_level) {
        this.id = id;
        this.name = name;
        this.parent_id = parent_id;
        this.ad_level = ad_level;
    }

    public address() {
    }

    public String getName() {
        return name;
    }

    public int getParent_id() {
        return parent_id;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
