/*
 * Records read bulletin ids for each type in SharedPreferences, as one string set under read_
 * followed by the type number. init must run after BulletinSdk.application is set. Until init
 * runs, saves are dropped and lookups report nothing read. The methods are synchronized on the
 * singleton, so the read-modify-write of a set is not interleaved within the process.
 */
package com.quadavio.bulletin.repo;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.bulletin.bean.Bulletin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 已读公告的本地缓存: 每个类型一组已读的公告id, 保存在设备上
 */
public class BulletinCacheManager {

    private static final String CACHE_NAME = "quadavio_bulletin_read";
    private static final String KEY_PREFIX = "read_";

    private SharedPreferences cache;

    private static class SingletonHolder {
        private static final BulletinCacheManager INSTANCE = new BulletinCacheManager();
    }

    public static BulletinCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void init() {
        cache = BulletinSdk.application.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void saveReadBulletin(int type, String cid) {
        if (cache == null) {
            return;
        }
        // The stored set is copied before adding, because a set returned by getStringSet must not
        // be modified in place.
        Set<String> readCids = new HashSet<>(cache.getStringSet(KEY_PREFIX + type, new HashSet<>()));
        readCids.add(cid);
        cache.edit().putStringSet(KEY_PREFIX + type, readCids).apply();
    }

    /**
     * Returns the bulletins among cidList that were read, in cidList's order; none before init.
     */
    public synchronized List<Bulletin> getAllReadBulletin(int type, List<String> cidList) {
        List<Bulletin> readList = new ArrayList<>();
        if (cache == null) {
            return readList;
        }
        Set<String> readCids = cache.getStringSet(KEY_PREFIX + type, new HashSet<>());
        for (String cid : cidList) {
            if (readCids.contains(cid)) {
                readList.add(new Bulletin(cid));
            }
        }
        return readList;
    }
}
