package com.dalrorix.tvhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrorix.tvhd.AppTestBase;
import com.dalrorix.tvhd.db.DBHelper;

import org.junit.Test;

public class StartActivityTest extends AppTestBase {

    @Test
    public void firstStartImportsChannelsAndEntersOfficialPlayer() {
        startApp();
        GovIjkPlayerActivity player = waitFor(GovIjkPlayerActivity.class);
        assertEquals(1, player.chid);
        assertTrue(new DBHelper(app).getChNum("gov") > 0);
    }
}
