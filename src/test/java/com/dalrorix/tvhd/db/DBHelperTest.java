/*
 * Exercises DBHelper's queries on rows inserted as raw SQL by ch and src, and reads them back
 * through the helper's own methods. Filtering also depends on state outside the database.
 * StartActivity.startBean supplies the provider list, StartActivity.prov the home province, and
 * preferences the ipv6 and category settings. setUp therefore sets a default provider list, and
 * tearDown clears both statics. The last test builds databases at versions 1 to 6 by hand and
 * checks what DBHelper upgrades them to.
 */
package com.dalrorix.tvhd.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dalrorix.tvhd.activity.StartActivity;
import com.dalrorix.tvhd.bean.ChannelBean;
import com.dalrorix.tvhd.bean.StartBean;
import com.dalrorix.tvhd.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The default providers are hnall and hnlt; the work filter keeps rows that name one of
        // them.
        isp("hnall,hnlt");
    }

    @After
    public void tearDown() {
        StartActivity.startBean = null;
        StartActivity.prov = null;
    }

    /**
     * Replaces StartActivity.startBean with one whose sourceData carries provIsp and isp lt; other
     * fields keep their defaults.
     */
    private static void isp(String provIsp) {
        StartActivity.startBean = StartBean.fromJSONData("{\"updateData\":{},\"sourceData\":{\"provIsp\":\"" + provIsp + "\",\"isp\":\"lt\"}}");
    }

    private void pref(String key, String value) {
        SharedPreferencesUtils.setParam(ctx, key, value);
    }

    private SQLiteDatabase db() {
        return new DBHelper(ctx).getWritableDatabase();
    }

    /**
     * Arguments go into the SQL unescaped, so none may contain a single quote. icon, path and
     * lasturl start empty.
     */
    private void ch(int chid, String ename, String name, String prov, String types, String work, String save) {
        db().execSQL(String.format("insert into channel_list_table(chid,ename,name,prov,types,work,issave,icon,path,lasturl) values(%d,'%s','%s','%s','%s','%s','%s','','','')", chid, ename, name, prov, types, work, save));
    }

    /**
     * The same values go into both the source and replay tables, so both lists meet one
     * expectation. The columns after work are filler.
     */
    private void src(String ename, String isp, String url, int score, String work) {
        String v = String.format(" values('%s','%s','%s',%d,'%s','x',0,'x','x','x')", ename, isp, url, score, work);
        db().execSQL("insert into source_list_table(ename,isp,url,score,work,format,bt,psize,vfmt,afmt)" + v);
        db().execSQL("insert into replay_list_table(ename,isp,src,score,work,timeshift,bt,psize,vfmt,afmt)" + v);
    }

    private static <T> String join(List<T> list, Function<T, String> f) {
        return list.stream().map(f).collect(Collectors.joining(","));
    }

    private String sorted(List<ChannelBean> list) {
        return list.stream().map(c -> c.ename).sorted().collect(Collectors.joining(","));
    }

    /**
     * group_concat gives one value per row of the ename, so two rows read like 0,0.
     */
    private String col(String column, String ename) {
        return DatabaseUtils.stringForQuery(db(), "select group_concat(" + column + ") from channel_list_table where ename=?", new String[]{ename});
    }

    @Test
    public void workFilterKeepsCommonRowsTheProvidersAndIpv6WhenOn() {
        ch(1, "common", "A", "p", "t", "1", "0");
        ch(2, "hn", "B", "p", "t", "xx,hnlt", "0");
        ch(3, "bj", "C", "p", "t", "bjdx", "0");
        ch(4, "v6", "D", "p", "t", "ipv6", "0");
        // work 1 passes for any provider, and a comma list passes when it names hnlt or hnall;
        // bjdx names neither. ipv6 rows follow ipv6Support until ipv6Set is yes or no, and then
        // ipv6Set wins.
        assertEquals("common,hn", sorted(new DBHelper(ctx).getSearch("")));
        pref("ipv6Support", "yes");
        assertEquals("common,hn,v6", sorted(new DBHelper(ctx).getSearch("")));
        pref("ipv6Set", "no");
        assertEquals("common,hn", sorted(new DBHelper(ctx).getSearch("")));
        pref("ipv6Support", "no");
        pref("ipv6Set", "yes");
        assertEquals("common,hn,v6", sorted(new DBHelper(ctx).getSearch("")));
        pref("ipv6Set", "auto");
        // With the provider list set to common, only work 1 passes and hn drops out. auto leaves
        // ipv6 to ipv6Support, which is now no.
        isp("common");
        assertEquals("common", sorted(new DBHelper(ctx).getSearch("")));
    }

    @Test
    public void categoriesComeInTheirOrderAndHideProvRemoves() {
        StartActivity.prov = "湖南";
        ch(1, "a", "A", "北京", "央视", "1", "0");
        ch(2, "b", "B", "广东", "卫视", "1", "0");
        ch(3, "c", "C", "上海", "其他", "1", "0");
        ch(4, "d", "D", "湖南", "", "1", "0");
        ch(5, "e", "E", "zz", "体育", "1", "0");
        ch(6, "f", "F", "西藏", "影视", "bjdx", "0");
        pref("topProv", "上海,无,体育");
        DBHelper h = new DBHelper(ctx);
        // The expected order is 收藏, then topProv names that match a channel (无 matches none), then
        // StartActivity.prov, then the types 央视 and 卫视, then the remaining provinces. Names
        // already listed are not repeated, 其他 and the empty type are not listed, and 西藏 and 影视 are
        // absent because channel f fails the work filter.
        assertEquals("[收藏, 上海, 体育, 湖南, 央视, 卫视, 北京, 广东, zz]", h.getAllProvList().toString());
        pref("hideProv", "体育,北京");
        // hideProv is read on each call: the same DBHelper now drops 体育 and 北京.
        assertEquals("[收藏, 上海, 湖南, 央视, 卫视, 广东, zz]", h.getProvList("gov").toString());
    }

    @Test
    public void channelsByFavouritesHdSubstringAndSearch() {
        ch(3, "cctv1hd", "CCTV-1 HD", "央视", "高清", "1", "1");
        ch(1, "hunanws", "湖南卫视", "湖南", "卫视", "1", "1");
        ch(2, "cctv5", "CCTV-5 高清", "央视", "体育", "1", "0");
        ch(4, "bjws", "北京卫视 HD", "北京", "卫视", "bjdx", "1");
        ch(5, "cctv13", "CCTV-13", "中央新闻", "新闻", "1", "0");
        // Results come in chid order, not insertion order. 高清 matches cctv5 by name and cctv1hd by
        // type. bjws never appears, because bjdx names no provider here.
        assertEquals("hunanws,cctv1hd", join(new DBHelper(ctx).getChByProv1("收藏"), c -> c.ename));
        assertEquals("cctv5,cctv1hd", join(new DBHelper(ctx).getChByProv1("高清"), c -> c.ename));
        assertEquals("cctv1hd,cctv5,hunanws", sorted(new DBHelper(ctx).getChByProv1("视")));
        assertEquals("cctv13,cctv1hd", sorted(new DBHelper(ctx).getSearch("cctv1")));
        assertEquals("hunanws", sorted(new DBHelper(ctx).getSearch("卫视")));
    }

    @Test
    public void sourcesAndReplaysPutPreferredIspFirstAndDropDuplicates() {
        src("c1", "dx", "u1", 10, "1");
        src("c1", "lt", "u2", 7, "1");
        src("c1", "cdn", "u3", 8, "1");
        src("c1", "lt", "u4", 6, "1");
        src("c1", "dx", "u2", 9, "1");
        src("c1", "lt", "u5", 9, "bjdx");
        src("c2", "lt", "u6", 9, "1");
        DBHelper h = new DBHelper(ctx);
        // The expected result is u3,u2,u1,u4. u5 is dropped by work bjdx, u2 appears once despite
        // two rows, and c2's row stays out of c1.
        assertEquals("u3,u2,u1,u4", join(h.getSourceBeanList("c1"), s -> s.url));
        assertEquals("u3,u2,u1,u4", join(h.getReplayBeanList("c1"), r -> r.src));
        assertEquals("u6", join(h.getSourceBeanList("c2"), s -> s.url));
        assertEquals("u6", join(h.getReplayBeanList("c2"), r -> r.src));
    }

    @Test
    public void checksNeedExactlyOneRowAndEditsHitEveryRowOfTheEname() {
        ch(1, "one", "A", "p", "t", "1", "1");
        ch(2, "two", "B", "p", "t", "1", "1");
        ch(2, "two", "B", "p", "t", "1", "1");
        ch(4, "off", "C", "p", "t", "1", "0");
        DBHelper h = new DBHelper(ctx);
        assertTrue(h.isEnameInList("one"));
        // The duplicated two fails both ename checks, and chid 2 fails isChidInSave: each check
        // needs exactly one matching row, and the save checks also need it to be saved.
        assertFalse(h.isEnameInList("two"));
        assertFalse(h.isEnameInList("none"));
        assertTrue(h.isEnameInSave("one"));
        assertFalse(h.isEnameInSave("two"));
        assertFalse(h.isEnameInSave("off"));
        assertTrue(h.isChidInSave("1"));
        assertFalse(h.isChidInSave("2"));
        assertFalse(h.isChidInSave("4"));
        h.editSaveCh("off", "add");
        assertTrue(h.isEnameInSave("off"));
        h.editSaveCh("two", "del");
        // Edits reach every row of the ename and leave other enames untouched.
        assertEquals("0,0", col("issave", "two"));
        h.insertLasturl("http://x/1", "two");
        assertEquals("http://x/1,http://x/1", col("lasturl", "two"));
        assertEquals("", col("lasturl", "one"));
    }

    @Test
    public void upgradesEachOldVersionToSeven() {
        String[] old = {"tvlist_table", "savech_table", "deflist_table", "lasturl_table"};
        File f = ctx.getDatabasePath("kdshd.db");
        f.getParentFile().mkdirs();
        for (int v = 1; v < 7; v++) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
            // At version v, the tables that exist are two below 3, three below 6, and four at 6.
            for (int i = 0; i < (v < 3 ? 2 : v < 6 ? 3 : 4); i++) {
                db.execSQL("create table " + old[i] + "(_id integer primary key, ename text)");
            }
            db.setVersion(v);
            db.close();
            db = new DBHelper(ctx).getReadableDatabase();
            assertEquals(7, db.getVersion());
            assertEquals("v" + v, "channel_list_table,deflist_table,lasturl_table,replay_list_table,savech_table,source_list_table,tvlist_table",
                    DatabaseUtils.stringForQuery(db, "select group_concat(name) from (select name from sqlite_master where type='table' and name like '%table' order by name)", null));
            // All seven tables must exist at version 7. tvlist_table has 12 columns after an
            // upgrade from versions 1 to 5, but keeps the 2 columns created here when coming from
            // version 6.
            assertEquals("v" + v, v < 6 ? 12 : 2, DatabaseUtils.longForQuery(db, "select count(*) from pragma_table_info('tvlist_table')", null));
            db.close();
            // Deleting the file makes each version start from an empty database.
            ctx.deleteDatabase("kdshd.db");
        }
    }
}
