package com.zallevan.school.config;

import com.android.pc.ioc.app.Ioc;
import com.zallevan.school.vo.Dict;

import java.util.List;

/**
 * The category dictionary (DEMAND_TYPE_CODE), kept in the database and in memory.
 */
public class DictConfig {
    public static List<Dict> dictList;

    public static List<Dict> getAllDict() {
        return Ioc.getIoc().getDb().findAll(Dict.class);
    }

    /**
     * The entry of dictList with this id, or null.
     */
    public static Dict getDictById(int id) {
        for (Dict dict : dictList) {
            if (dict.id == id) {
                return dict;
            }
        }
        return null;
    }
}
