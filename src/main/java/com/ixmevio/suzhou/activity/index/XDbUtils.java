package com.ixmevio.suzhou.activity.index;

import org.xutils.DbManager;

/**
 * The one local xUtils database that holds the search history of every search screen, one table
 * per screen.
 */
public class XDbUtils {

    private static DbManager.DaoConfig daoConfig;

    public static DbManager.DaoConfig getDaoConfig() {
        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig()
                    .setDbName("search_history.db")
                    .setDbVersion(1);
        }
        return daoConfig;
    }
}
