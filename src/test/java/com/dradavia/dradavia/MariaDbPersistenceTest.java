package com.dradavia.dradavia;

import org.junit.jupiter.api.Test;

/** Job 15: farms survive a restart on MariaDB. */
class MariaDbPersistenceTest {

    @Test
    void farmsSurviveARestart() throws Exception {
        Persistence.survivesRestart(Persistence.start("MARIADB", "pmaria_"), "MARIADB");
    }
}
