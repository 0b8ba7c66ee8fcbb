/*
 * Holds only the id; BulletinCacheManager builds one for each read id it matches.
 */
package com.quadavio.bulletin.bean;

/**
 * @Description: 本地缓存的一条已读公告
 */
public class Bulletin {

    // 公告id
    public String cid;

    public Bulletin(String cid) {
        this.cid = cid;
    }
}
