package com.dradavia.dradavia;

import org.junit.jupiter.api.Test;

/** Farms survive a restart through the MySQL driver. */
class MySqlPersistenceTest {

    @Test
    void farmsSurviveARestart() throws Exception {
        // Uses its own table prefix, and start drops that farms table first, so each run begins
        // empty.
        Persistence.survivesRestart(Persistence.start("MYSQL", "pmysql_"), "MYSQL");
    }
}
