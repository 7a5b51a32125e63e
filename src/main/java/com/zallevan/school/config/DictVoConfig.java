package com.zallevan.school.config;

import com.android.pc.ioc.app.Ioc;
import com.zallevan.school.vo.DictVo;

import java.util.List;

/**
 * The id-to-name dictionary of all codes, kept in the database and in memory.
 */
public class DictVoConfig {
    public static List<DictVo> dictList;

    /**
     * The entry with this id, or null when it is unknown.
     */
    public static DictVo getDictById(int id) {
        // Not set yet in this process (or the server sent none): the rows saved last time serve.
        if (dictList == null) {
            dictList = Ioc.getIoc().getDb().findAll(DictVo.class);
        }
        for (DictVo dictVo : dictList) {
            if (dictVo.id == id) {
                return dictVo;
            }
        }
        return null;
    }
}
