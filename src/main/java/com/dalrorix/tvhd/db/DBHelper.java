/*
 * Stores TV channel, live-source and replay rows in a local SQLite database, and turns them into
 * category lists, channel lists, search results and ranked source lists for playback. Most reads
 * add a `work` filter from getWorkSql(), built from the start bean's ISP and the IPv6 preferences,
 * so only rows suited to the current network are returned. Several methods return or update shared
 * fields (lists and single lookup values) rather than fresh objects, so a later call can clear or
 * overwrite what an earlier caller holds. The schema is created whole in onCreate and built step
 * by step in onUpgrade for older installs.
 */
package com.dalrorix.tvhd.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalrorix.tvhd.activity.StartActivity;
import com.dalrorix.tvhd.bean.ChannelBean;
import com.dalrorix.tvhd.bean.ReplayBean;
import com.dalrorix.tvhd.bean.SourceBean;
import com.dalrorix.tvhd.bean.ZdyBean;
import com.dalrorix.tvhd.utils.SharedPreferencesUtils;
import com.dalrorix.tvhd.utils.StringUtils;
import com.dalrorix.tvhd.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/*******************************************************
 * 功能：数据库辅助类
 *******************************************************/
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "kdshd.db"; //数据库名称
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which needs a matching case for
     * each skipped step; onUpgrade runs cases from the old version up to one below this value.
     */
    private static final int DB_VERSION = 7; //数据库版本
    private static final String CREATE_TBL = "create table tvlist_table(_id integer primary key autoincrement ,chid int not null, ename text not null , name text not null , path text , prov text not null , types text not null ,urls text not null,playinfo text not null,issave text,lasturl text not null,icon text not null)";
    private static final String SAVE_CHANNEL = "create table savech_table(_id integer primary key autoincrement,ename text not null)";
    private static final String LAST_URL = "create table lasturl_table(_id integer primary key autoincrement,ename text not null,lasturl text not null)";
    private static final String DEF_CHANNEL = "create table deflist_table(_id integer primary key autoincrement,chid int not null,name text not null, path text , prov text not null , urls text not null)";
    private static final String CHANNEL_LIST = "create table channel_list_table(_id integer primary key autoincrement,chid int not null,ename text not null,name text not null,icon text not null,prov text not null,types text not null,path text not null,work text not null,issave text,lasturl text not null)";
    /**
     * This table has no primary key, so the same url can appear more than once; getSourceBeanList
     * removes duplicate urls in Java, not in SQL.
     */
    private static final String SOURCE_LIST = "create table source_list_table(ename text not null,format text not null,isp text not null,bt int not null,psize text not null,vfmt text not null,afmt text not null,url text not null,score int not null,work text not null)";
    /**
     * Like source_list_table this has no key; getReplayBeanList removes duplicates by src.
     */
    private static final String REPLAY_LIST = "create table replay_list_table(ename text not null,src text not null,isp text not null,bt int not null,psize text not null,vfmt text not null,afmt text not null,timeshift text not null,score int not null,work text not null)";
    /**
     * Set only in onCreate, so it stays null unless the database was created while this helper
     * object existed.
     */
    private SQLiteDatabase db;
    private Context context;
    /**
     * Reused by getProvList: each call clears and refills the same instance, so a list returned
     * earlier changes too.
     */
    private final List<String> provList = new ArrayList<>();
    /**
     * Shared result of getAllProvList, cleared on every call; getProvList copies from it into
     * provList.
     */
    private final List<String> allProvList = new ArrayList<>();
    /**
     * Shared result of getChByProv, cleared on each call.
     */
    private final List<ZdyBean> chList = new ArrayList<>();
    /**
     * Each field keeps the last value found by its getXxxByChid method; when a later lookup
     * matches no row, the old value is returned again.
     */
    private String prov, name, ename, path;
    /**
     * Start at 0, so a lookup that has never matched returns 0, and a later failed lookup returns
     * the last chid found.
     */
    private int chidByEname = 0, chidByName = 0;
    private final List<SourceBean> sourceBeanList = new ArrayList<>();
    private final List<ReplayBean> replayBeanList = new ArrayList<>();
    /**
     * Kept between calls, so getChannelByChId returns the previous channel (or null the first
     * time) when no row has the chid.
     */
    private ChannelBean channelBean;

    /**
     * The context is kept for reading shared preferences and the start bean in getWorkSql and the
     * source queries.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the database passed to onCreate, and close() closes this stored handle as well as
        // the helper's own database.
        this.db = db;
        // A fresh install gets all seven tables at the current schema here, and onUpgrade is not
        // run.
        db.execSQL(CREATE_TBL);
        db.execSQL(SAVE_CHANNEL);
        db.execSQL(LAST_URL);
        db.execSQL(DEF_CHANNEL);
        db.execSQL(CHANNEL_LIST);
        db.execSQL(SOURCE_LIST);
        db.execSQL(REPLAY_LIST);
    }

    /**
     * 关闭数据库连接
     */
    @Override
    public void close() {
        if (db != null) {
            db.close();
        }
        super.close();
    }

    //根据运营商与ipv6设置生成work过滤条件
    public String getWorkSql() {
        // The ISP tag comes from the start bean; when it is null the filter stays at "common".
        String provIsp = Utils.getStartBean(context).sourceBean.provIsp;
        String work = "common";
        if (provIsp != null) {
            work = provIsp;
        }
        //ipv6设置
        String ipv6Support = (String) SharedPreferencesUtils.getParam(context, "ipv6Support", "no");
        String ipv6Set = (String) SharedPreferencesUtils.getParam(context, "ipv6Set", "auto");
        // IPv6 rows are added when the device reports support and the setting is "auto", or
        // whenever the setting is "yes"; a setting of "no" leaves them out even if supported.
        if ((ipv6Support != null && ipv6Support.equals("yes") && ipv6Set != null && ipv6Set.equals("auto")) || (ipv6Set != null && ipv6Set.equals("yes"))) {
            work = work + ",ipv6";
        }
        // Any value other than exactly "common" is split into tokens, so "common,ipv6" is split as
        // well. Example: work "abc,ipv6" gives (`work`='1' or `work` like '%abc%' or `work` like
        // '%ipv6%').
        if (!StringUtils.isEmpty(work) && !work.equals("common")) {
            String[] split = work.split(",");
            StringBuilder contain = new StringBuilder("(`work`='1' or ");
            for (String s : split) {
                // The clause is concatenated into raw SQL by callers, so each token is quoted and
                // escaped here instead of being bound as a parameter.
                contain.append("`work` like ").append(DatabaseUtils.sqlEscapeString("%" + s + "%")).append(" or ");
            }
            // Removes the trailing " or " (four characters) left after the last token, then closes
            // the parenthesis.
            String substring = contain.substring(0, contain.length() - 4);
            contain = new StringBuilder(substring + ")");
            Log.i("数据库", "====>" + contain.toString());
            return contain.toString();
        } else {
            // Only rows marked work='1' pass when no ISP or IPv6 token applies.
            return "work='1'";
        }
    }

    /**
     * 获取专有频道的所有省份类别（去重复属性值）,用于排列
     *
     * @param type
     * @return
     */
    public List<String> getProvList(String type) {
        // Clears the shared list first; the returned instance is the same one handed to earlier
        // callers.
        provList.clear();
        SQLiteDatabase db = getReadableDatabase();
        // "def" reads deflist_table with no work filter; any other type uses the filtered category
        // list from getAllProvList minus hidden categories.
        if (type.equals("def")) {
            Cursor cursor = db.rawQuery("SELECT distinct(prov) FROM deflist_table", null);
            while (cursor.moveToNext()) {
                @SuppressLint("Range") String provinces = cursor.getString(cursor.getColumnIndex("prov"));
                if (!provList.contains(provinces)) {
                    provList.add(provinces);
                }
            }
            cursor.close();
        } else {
            provList.addAll(getAllProvList());
            // hideProv is a comma-separated list; remove(Object) drops the first match of each
            // name and ignores names not in the list.
            String hideProv = (String) SharedPreferencesUtils.getParam(context, "hideProv", "");
            for (String hidden : hideProv.split(",")) {
                provList.remove(hidden);
            }
        }
        // Closes the database obtained from the helper once both branches are done.
        db.close();
        return provList;
    }

    /**
     * 获取全部的省(去除重复属性)
     *
     * @return
     */
    public List<String> getAllProvList() {
        // The work clause is built once and used by both category queries below.
        String workSql = getWorkSql();
        allProvList.clear();
        SQLiteDatabase db = getReadableDatabase();
        // The "收藏" pseudo-category always comes first; getChByProv1 maps it to rows with
        // issave='1' rather than to a prov value.
        allProvList.add("收藏");
        List<String> categories = new ArrayList<>();
        // Collects distinct prov values that pass the work filter, skipping "其他" and empty names.
        Cursor cursor = db.rawQuery("SELECT distinct(prov) FROM channel_list_table where " + workSql, null);
        while (cursor.moveToNext()) {
            @SuppressLint("Range") String province = cursor.getString(cursor.getColumnIndex("prov"));
            if (!categories.contains(province) && !province.equals("其他") && !province.equals("")) {
                categories.add(province);
            }
        }
        cursor.close();
        // Distinct types values go into the same list as prov values, so a category may be a
        // province or a channel type, and a name found in both is kept once.
        Cursor cursor1 = db.rawQuery("SELECT distinct(types) FROM channel_list_table where " + workSql, null);
        while (cursor1.moveToNext()) {
            @SuppressLint("Range") String types = cursor1.getString(cursor1.getColumnIndex("types"));
            if (!categories.contains(types) && !types.equals("其他") && !types.equals("")) {
                categories.add(types);
            }
        }
        cursor1.close();
        // Final order: "收藏", then topProv entries in their stored order, then StartActivity.prov,
        // then the fixed order, then any remaining categories in query order. Each step adds only
        // names found in the data and not already added.
        String topProv = (String) SharedPreferencesUtils.getParam(context, "topProv", "");
        for (String s : topProv.split(",")) {
            if (categories.contains(s) && !allProvList.contains(s)) {
                allProvList.add(s);
            }
        }
        // The province from StartActivity is placed right after the user's pinned categories when
        // the data contains it.
        if (categories.contains(StartActivity.prov) && !allProvList.contains(StartActivity.prov)) {
            allProvList.add(StartActivity.prov);
        }
        // Categories not in this array and not pinned fall through to the last loop and keep their
        // query order.
        String[] fixedOrder = {"央视", "卫视", "高清", "体育", "影视", "安徽", "北京", "重庆", "福建", "甘肃", "广东", "广西", "贵州", "海南", "河北",
                "黑龙江", "河南", "湖北", "湖南", "江苏", "江西", "吉林", "辽宁", "内蒙古", "宁夏", "青海", "陕西", "山东", "上海", "山西", "四川",
                "天津", "新疆", "西藏", "云南", "浙江"};
        for (String s : fixedOrder) {
            if (categories.contains(s) && !allProvList.contains(s)) {
                allProvList.add(s);
            }
        }
        for (String s : categories) {
            if (!allProvList.contains(s)) {
                allProvList.add(s);
            }
        }
        // Returns the shared field; unlike getProvList this method leaves the database open.
        return allProvList;
    }

    /**
     * 获取频道总数
     *
     * @return
     */
    public int getChNum(String type) {
        getWorkSql();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;
        // "def" counts deflist_table; every other type counts all rows of channel_list_table with
        // no work filter.
        if (type.equals("def")) {
            cursor = db.rawQuery("SELECT count(chid) FROM deflist_table", null);
        } else {
            cursor = db.rawQuery("SELECT count(chid) FROM channel_list_table", null);
        }
        // A count query always yields one row, so moveToFirst succeeds and an empty table gives 0.
        cursor.moveToFirst();
        int rscount = cursor.getInt(0);
        cursor.close();
        return rscount;
    }

    /**
     * 查询chId是否可播放
     *
     * @param chId
     * @return
     */
    public boolean isChIdCanPlay(String chId) {
        String workSql = getWorkSql();
        SQLiteDatabase db = getWritableDatabase();
        // The chid is bound as a parameter, while the work clause is added as text; any row
        // passing both counts as playable.
        Cursor cursor = db.rawQuery("SELECT count(chid) FROM channel_list_table where chid=? and " + workSql, new String[]{chId});
        cursor.moveToFirst();
        int rscount = cursor.getInt(0);
        cursor.close();
        return rscount > 0;
    }

    /**
     * 通过省份类别查找改省下的所有频道
     *
     * @return
     */
    public List<ZdyBean> getChByProv(String prov) {
        // chList is shared and cleared here; each chid is converted to a String for the ZdyBean.
        chList.clear();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name,chid FROM deflist_table WHERE prov=?", new String[]{prov});
        ZdyBean bean;
        while (cursor.moveToNext()) {
            @SuppressLint("Range") int chid = cursor.getInt(cursor.getColumnIndex("chid"));
            @SuppressLint("Range") String channel = cursor.getString(cursor.getColumnIndex("name"));
            bean = new ZdyBean(chid + "", channel);
            chList.add(bean);
        }
        cursor.close();
        db.close();
        return chList;
    }

    /**
     * 通过省份类别查找改省下的所有频道(列表形式，带回看)
     *
     * @return
     */
    public List<ChannelBean> getChByProv1(String prov) {
        // Three cases: "收藏" lists rows with issave='1', "高清" lists rows whose name holds "HD" or
        // "高清" (both ordered by chid), and any other value matches prov or types by substring.
        String workSql = getWorkSql();
        // A new list is built on each call, unlike the shared chList field used by getChByProv.
        List<ChannelBean> chList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        if (prov.equals("收藏")) {
            Cursor cursor = db.rawQuery("SELECT * FROM channel_list_table WHERE issave='1' and " + workSql + " ORDER by chid", null);
            while (cursor.moveToNext()) {
                @SuppressLint("Range") int chid = cursor.getInt(cursor.getColumnIndex("chid"));
                @SuppressLint("Range") String ename = cursor.getString(cursor.getColumnIndex("ename"));
                @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex("name"));
                @SuppressLint("Range") String path = cursor.getString(cursor.getColumnIndex("path"));
                @SuppressLint("Range") String icon = cursor.getString(cursor.getColumnIndex("icon"));
                @SuppressLint("Range") String issave = cursor.getString(cursor.getColumnIndex("issave"));
                @SuppressLint("Range") String lasturl = cursor.getString(cursor.getColumnIndex("lasturl"));
                ChannelBean bean = new ChannelBean(chid, ename, name, path, icon, issave, lasturl);
                chList.add(bean);
            }
            cursor.close();
        } else if (prov.equals("高清")) {
            Cursor cursor = db.rawQuery("SELECT * FROM channel_list_table WHERE (name like '%HD%' or name like '%高清%') and "+ workSql + " ORDER by chid", null);
            while (cursor.moveToNext()) {
                @SuppressLint("Range") int chid = cursor.getInt(cursor.getColumnIndex("chid"));
                @SuppressLint("Range") String ename = cursor.getString(cursor.getColumnIndex("ename"));
                @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex("name"));
                @SuppressLint("Range") String path = cursor.getString(cursor.getColumnIndex("path"));
                @SuppressLint("Range") String icon = cursor.getString(cursor.getColumnIndex("icon"));
                @SuppressLint("Range") String issave = cursor.getString(cursor.getColumnIndex("issave"));
                @SuppressLint("Range") String lasturl = cursor.getString(cursor.getColumnIndex("lasturl"));
                ChannelBean bean = new ChannelBean(chid, ename, name, path, icon, issave, lasturl);
                chList.add(bean);
            }
            cursor.close();
        } else {
            // Substring match on both columns, so "卫视" also returns channels whose types contains
            // "卫视", not only rows with that exact prov. No ORDER BY is given here, so row order is
            // whatever SQLite returns.
            String like = "%" + prov + "%";
            Cursor cursor = db.rawQuery("SELECT * FROM channel_list_table WHERE (prov like ? or types like ?) and "+workSql, new String[]{like, like});
                while (cursor.moveToNext()) {
                    @SuppressLint("Range") int chid = cursor.getInt(cursor.getColumnIndex("chid"));
                    @SuppressLint("Range") String ename = cursor.getString(cursor.getColumnIndex("ename"));
                    @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex("name"));
                    @SuppressLint("Range") String path = cursor.getString(cursor.getColumnIndex("path"));
                    @SuppressLint("Range") String icon = cursor.getString(cursor.getColumnIndex("icon"));
                    @SuppressLint("Range") String issave = cursor.getString(cursor.getColumnIndex("issave"));
                    @SuppressLint("Range") String lasturl = cursor.getString(cursor.getColumnIndex("lasturl"));
                    ChannelBean bean = new ChannelBean(chid, ename, name, path, icon, issave, lasturl);
                    chList.add(bean);
                }
                cursor.close();
            }
        db.close();
        return chList;
    }

    /**
     * 搜索
     *
     * @param name
     * @return
     */
    public List<ChannelBean> getSearch(String name){
        String workSql = getWorkSql();
        List<ChannelBean> chList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Matches name or ename by substring; % or _ typed in the search text act as LIKE
        // wildcards because the text is not escaped.
        String like = "%" + name + "%";
        Cursor cursor = db.rawQuery("SELECT * FROM channel_list_table WHERE (name like ? or ename like ?) and "+workSql, new String[]{like, like});
        while (cursor.moveToNext()) {
            @SuppressLint("Range") int chid = cursor.getInt(cursor.getColumnIndex("chid"));
            @SuppressLint("Range") String ename = cursor.getString(cursor.getColumnIndex("ename"));
            @SuppressLint("Range") String name1 = cursor.getString(cursor.getColumnIndex("name"));
            @SuppressLint("Range") String path = cursor.getString(cursor.getColumnIndex("path"));
            @SuppressLint("Range") String icon = cursor.getString(cursor.getColumnIndex("icon"));
            @SuppressLint("Range") String issave = cursor.getString(cursor.getColumnIndex("issave"));
            @SuppressLint("Range") String lasturl = cursor.getString(cursor.getColumnIndex("lasturl"));
            ChannelBean bean = new ChannelBean(chid, ename, name1, path, icon, issave, lasturl);
            chList.add(bean);
        }
        cursor.close();
        db.close();
        return chList;
    }

    /**
     * 通过chid查找Channel
     *
     * @param chid
     * @return
     */
    public ChannelBean getChannelByChId(int chid) {
        // Reads only the first matching row (the loop breaks after one) and stores it in the
        // shared channelBean field.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM channel_list_table WHERE chid=?", new String[]{chid+""});
        while (cursor.moveToNext()) {
            @SuppressLint("Range") int chid1 = cursor.getInt(cursor.getColumnIndex("chid"));
            @SuppressLint("Range") String ename = cursor.getString(cursor.getColumnIndex("ename"));
            @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex("name"));
            @SuppressLint("Range") String path = cursor.getString(cursor.getColumnIndex("path"));
            @SuppressLint("Range") String icon = cursor.getString(cursor.getColumnIndex("icon"));
            @SuppressLint("Range") String issave = cursor.getString(cursor.getColumnIndex("issave"));
            @SuppressLint("Range") String lasturl = cursor.getString(cursor.getColumnIndex("lasturl"));
            channelBean = new ChannelBean(chid1, ename, name, path, icon, issave, lasturl);
            break;
        }
        cursor.close();
        return channelBean;
    }

    /**
     * 获取融合源(直播)-限额数量
     *
     * @return
     */
    public synchronized List<SourceBean> getSourceBeanList(String ename) {
        // Two passes: first up to 10 rows for the user's ISP or 'cdn' with score at least 7, best
        // first; then up to 40 rows of any ISP by score, added only if the url is new. So at most
        // 50 sources are returned, the preferred ones first.
        sourceBeanList.clear();
        String workSql = getWorkSql();
        SQLiteDatabase db = getReadableDatabase();
        // The ISP is read from the start bean and bound as a parameter; the work clause is added
        // as text.
        Cursor cursor = db.rawQuery("SELECT * FROM source_list_table WHERE ename=? and " + workSql + " and (isp=? or isp='cdn') and score>=7 order by score desc limit 10", new String[]{ename, Utils.getStartBean(context).sourceBean.isp});
        SourceBean bean;
        // Tracks urls already added so the second pass does not repeat a source from the first.
        // Example: 3 urls from pass one that also appear among the 40 of pass two give 40 entries
        // in total.
        List<String> urlList = new ArrayList<>();
        while (cursor.moveToNext()) {
            @SuppressLint("Range") String isp = cursor.getString(cursor.getColumnIndex("isp"));
            @SuppressLint("Range") String bt = cursor.getString(cursor.getColumnIndex("bt"));
            @SuppressLint("Range") String psize = cursor.getString(cursor.getColumnIndex("psize"));
            @SuppressLint("Range") String vfmt = cursor.getString(cursor.getColumnIndex("vfmt"));
            @SuppressLint("Range") String url = cursor.getString(cursor.getColumnIndex("url"));
            @SuppressLint("Range") String work = cursor.getString(cursor.getColumnIndex("work"));
            bean = new SourceBean(ename, isp, bt, psize, vfmt, url, work);
            urlList.add(url);
            sourceBeanList.add(bean);
        }
        Cursor cursor1 = db.rawQuery("SELECT * FROM source_list_table WHERE ename=? and " + workSql + " order by score desc limit 40", new String[]{ename});
        while (cursor1.moveToNext()) {
            @SuppressLint("Range") String isp = cursor1.getString(cursor.getColumnIndex("isp"));
            @SuppressLint("Range") String bt = cursor1.getString(cursor.getColumnIndex("bt"));
            @SuppressLint("Range") String psize = cursor1.getString(cursor.getColumnIndex("psize"));
            @SuppressLint("Range") String vfmt = cursor1.getString(cursor.getColumnIndex("vfmt"));
            @SuppressLint("Range") String url = cursor1.getString(cursor.getColumnIndex("url"));
            @SuppressLint("Range") String work = cursor1.getString(cursor.getColumnIndex("work"));
            bean = new SourceBean(ename, isp, bt, psize, vfmt, url, work);
            if (!urlList.contains(url)) {
                sourceBeanList.add(bean);
                urlList.add(url);
            }
        }
        cursor.close();
        cursor1.close();
        // The returned list is the shared field; synchronized only keeps two calls from filling it
        // at the same time, and the next call clears it.
        return sourceBeanList;
    }

    /**
     * 回看
     */
    public synchronized List<ReplayBean> getReplayBeanList(String ename) {
        // Same two-pass ranking as getSourceBeanList, for replay rows, with duplicates removed by
        // src instead of url.
        replayBeanList.clear();
        String workSql = getWorkSql();
        List<String> srcList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Up to 10 top replay rows for the user's ISP or 'cdn' with score at least 7.
        Cursor cursor = db.rawQuery("SELECT * FROM replay_list_table WHERE ename=? and " + workSql + " and (isp=? or isp='cdn') and score>=7  order by score desc limit 10", new String[]{ename, Utils.getStartBean(context).sourceBean.isp});
        ReplayBean bean;
        while (cursor.moveToNext()) {
            @SuppressLint("Range") String src = cursor.getString(cursor.getColumnIndex("src"));
            @SuppressLint("Range") String isp = cursor.getString(cursor.getColumnIndex("isp"));
            @SuppressLint("Range") String bt = cursor.getString(cursor.getColumnIndex("bt"));
            @SuppressLint("Range") String psize = cursor.getString(cursor.getColumnIndex("psize"));
            @SuppressLint("Range") String vfmt = cursor.getString(cursor.getColumnIndex("vfmt"));
            @SuppressLint("Range") String timeshift = cursor.getString(cursor.getColumnIndex("timeshift"));
            @SuppressLint("Range") String work = cursor.getString(cursor.getColumnIndex("work"));
            bean = new ReplayBean(ename, src, isp, bt, psize, vfmt, timeshift, work);
            srcList.add(src);
            replayBeanList.add(bean);
        }
        // Up to 40 rows of any ISP by score; rows whose src was already added are skipped.
        Cursor cursor1 = db.rawQuery("SELECT * FROM replay_list_table WHERE ename=? and " + workSql + " order by score desc limit 40", new String[]{ename});
        while (cursor1.moveToNext()) {
            @SuppressLint("Range") String src = cursor1.getString(cursor.getColumnIndex("src"));
            @SuppressLint("Range") String isp = cursor1.getString(cursor.getColumnIndex("isp"));
            @SuppressLint("Range") String bt = cursor1.getString(cursor.getColumnIndex("bt"));
            @SuppressLint("Range") String psize = cursor1.getString(cursor.getColumnIndex("psize"));
            @SuppressLint("Range") String vfmt = cursor1.getString(cursor.getColumnIndex("vfmt"));
            @SuppressLint("Range") String timeshift = cursor1.getString(cursor.getColumnIndex("timeshift"));
            @SuppressLint("Range") String work = cursor1.getString(cursor.getColumnIndex("work"));
            if (!srcList.contains(src)) {
                bean = new ReplayBean(ename, src, isp, bt, psize, vfmt, timeshift, work);
                replayBeanList.add(bean);
                srcList.add(src);
            }
        }
        cursor.close();
        cursor1.close();
        return replayBeanList;
    }

    @SuppressLint("Range")
    public String getNameByChid(int chid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM channel_list_table WHERE chid=?", new String[]{chid + ""});
        // If several rows share the chid, the last one read wins; with no match, the name from an
        // earlier call is returned.
        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return name;
    }

    @SuppressLint("Range")
    public String getProvByChid(int chid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT prov FROM channel_list_table WHERE chid=?", new String[]{chid + ""});
        // Same rule as getNameByChid: last matching row wins, and with no match the earlier prov
        // is returned.
        while (cursor.moveToNext()) {
            prov = cursor.getString(cursor.getColumnIndex("prov"));
        }
        cursor.close();
        db.close();
        return prov;
    }

    @SuppressLint("Range")
    public String getEnameByChid(int chid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ename FROM channel_list_table WHERE chid=?", new String[]{chid + ""});
        // Last matching row wins; with no match the ename from a previous call is returned.
        while (cursor.moveToNext()) {
            ename = cursor.getString(cursor.getColumnIndex("ename"));
        }
        cursor.close();
        db.close();
        return ename;
    }

    @SuppressLint("Range")
    public String getPathByChid(int chid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT path FROM channel_list_table WHERE chid=?", new String[]{chid + ""});
        // Last matching row wins; with no match the previous path is returned.
        while (cursor.moveToNext()) {
            path = cursor.getString(cursor.getColumnIndex("path"));
        }
        cursor.close();
        db.close();
        return path;
    }

    @SuppressLint("Range")
    public int getChidByEname(String ename) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT chid FROM channel_list_table WHERE ename=?", new String[]{ename});
        // With several rows for one ename the last chid read is returned; with none, the earlier
        // value or 0.
        while (cursor.moveToNext()) {
            chidByEname = cursor.getInt(cursor.getColumnIndex("chid"));
        }
        cursor.close();
        db.close();
        return chidByEname;
    }

    @SuppressLint("Range")
    public int getChidByName(String name) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT chid FROM channel_list_table WHERE name=?", new String[]{name});
        // Matches the full name exactly; with several matches the last chid read is returned.
        while (cursor.moveToNext()) {
            chidByName = cursor.getInt(cursor.getColumnIndex("chid"));
        }
        cursor.close();
        db.close();
        return chidByName;
    }

    /**
     * 判断ename是否在prov表中
     *
     * @param ename
     * @param prov
     * @return
     */
    public boolean isEnameInProv(String ename, String prov) {
        // Reuses getChByProv1, so the same work filter and the "收藏" and "高清" cases decide
        // membership.
        List<ChannelBean> provChList = getChByProv1(prov);
        for (int i = 0; i < provChList.size(); i++) {
            if (provChList.get(i).ename.equals(ename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询ename是否在channel_list_table中
     *
     * @param ename
     * @return
     */
    public boolean isEnameInList(String ename) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT chid FROM channel_list_table WHERE ename=?", new String[]{ename});
        cursor.moveToFirst();
        // True only for exactly one row: an ename stored twice gives false just like a missing
        // one.
        int entryCount = cursor.getCount();
        cursor.close();
        return entryCount == 1;
    }

    /**
     * 查询ename是否被存储
     *
     * @param ename
     * @return
     */
    public boolean isEnameInSave(String ename) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ename FROM channel_list_table WHERE ename=? and issave='1'", new String[]{ename});
        cursor.moveToFirst();
        // True only when exactly one row with this ename has issave='1'.
        int entryCount = cursor.getCount();
        cursor.close();
        return entryCount == 1;
    }

    /**
     * 查询chId是否被存储
     *
     * @param chid
     * @return
     */
    public boolean isChidInSave(String chid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT chid FROM channel_list_table WHERE chid=? and issave='1'", new String[]{chid});
        cursor.moveToFirst();
        // Same exactly-one rule as isEnameInSave, keyed by chid.
        int entryCount = cursor.getCount();
        cursor.close();
        return entryCount == 1;
    }

    /**
     * 存储/删除
     *
     * @param ename
     * @param act
     */
    public void editSaveCh(String ename, String act) {
        SQLiteDatabase db = getReadableDatabase();
        // Sets issave on every row with this ename: an act ending in "add" gives "1", any other
        // value gives "0" (for example "del").
        db.execSQL("update channel_list_table set issave=? where ename=?", new String[]{act.endsWith("add") ? "1" : "0", ename});
        db.close();
    }

    /**
     * 播放前存储lasturl
     *
     * @param lasturl
     * @param ename
     */
    public void insertLasturl(String lasturl, String ename) {
        SQLiteDatabase db = getReadableDatabase();
        // Writes the url into every row with this ename before playback; the value is later read
        // back as lasturl in ChannelBean.
        db.execSQL("update channel_list_table set lasturl=? where ename=?", new String[]{lasturl, ename});
        db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs one step per version from oldVersion up to newVersion minus one. Example: upgrading
        // from 5 to 7 runs case 5 and then case 6; version 1 has no step of its own.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 2:
                    // Adds deflist_table for installs that predate it.
                    db.execSQL(DEF_CHANNEL);//新增def数据表
                    break;
                case 3:
                case 4:
                    // Cases 3 and 4 both drop tvlist_table with all its rows and recreate it with
                    // the current columns.
                    db.execSQL("DROP table tvlist_table");
                    db.execSQL(CREATE_TBL);
                    break;
                case 5:
                    db.execSQL("DROP table tvlist_table");
                    db.execSQL(CREATE_TBL);
                    // Drops the saved-channel table and its rows, recreates it, and adds
                    // lasturl_table.
                    db.execSQL("DROP table savech_table");
                    db.execSQL(SAVE_CHANNEL);
                    db.execSQL(LAST_URL);
                    break;
                case 6:
                    // Adds the channel, source and replay tables read by most of the query methods
                    // above.
                    db.execSQL(CHANNEL_LIST);
                    db.execSQL(SOURCE_LIST);
                    db.execSQL(REPLAY_LIST);
                    break;
                default:
                    break;
            }
        }
    }
}
