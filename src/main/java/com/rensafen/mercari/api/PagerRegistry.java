/*
 * Stores, for each endpoint id and extra value, the min and max pager ids and the hasNext flag,
 * and copies a stored id into request params as min_pager_id or max_pager_id. All state sits in
 * one singleton map, and each access synchronizes on that map. putPagerInfo must run for a key
 * before addMinPagerParam or addMaxPagerParam can add anything for it.
 */
package com.rensafen.mercari.api;

import android.util.SparseArray;

import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.HashMap;

import org.json.JSONObject;

public class PagerRegistry {
    /**
     * Outer key is the api id and inner key is the extra string, which may be null because HashMap
     * accepts a null key.
     */
    private SparseArray<HashMap<String, PagerInfo>> pagerMap = new SparseArray<HashMap<String, PagerInfo>>();
    
    public static PagerRegistry instance;
    public static PagerRegistry getInstance() {
        if (instance == null) {
            instance = new PagerRegistry();
        }
        return instance;
    }
    
    public static class PagerInfo {
        public String minId;
        public String maxId;
        public boolean hasNext;
        
        private PagerInfo() {
            // prevent direct instantiation from outside.
        }
        
        @Override
        public String toString() {
            return "min: " + minId + ", max:" + maxId + ", hasNext:" + hasNext;
        }
    }
    
    /**
     * Lets outside code obtain an empty PagerInfo even though its constructor is private.
     */
    public static PagerInfo newPagerInfo() {
        return new PagerInfo();
    }
    
    public static class RequestKey {
        public int apiId;
        public String extra;
        
        @Override
        public int hashCode() {
            // apiId 258 with extra "x" hashes the string "258x", and a null extra appends "null".
            // Keys such as 25 with "8x" collide, but equals still tells them apart.
            return (String.valueOf(this.apiId) + this.extra).hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || o instanceof RequestKey == false) {
                return false;
            }
            RequestKey other = (RequestKey) o;
            if (this.apiId == other.apiId && Strings.equalsNullSafe(this.extra, other.extra)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "api: " + apiId + ", extra:" + extra;
        }
    }
    
    private PagerRegistry() {
        // Hide constructor to prevent direct instantiation from outside.
    }
    
    public PagerInfo getPagerInfo(RequestKey req) {
        if (req == null) {
            return null;
        }
        synchronized (this.pagerMap) {
            HashMap<String, PagerInfo> map = this.pagerMap.get(req.apiId);
            if (map != null) {
                return map.get(req.extra);
            }
            return null;
        }
    }
    
    /**
     * With no stored info, params come back unchanged, even when null. Otherwise a null params
     * becomes a new JSONObject, and only the requested bound is added, and only if it is non-null.
     */
    private JSONObject applyPagerParams(RequestKey req, JSONObject params, boolean minPager) {
        PagerInfo info = getPagerInfo(req);
        if (info == null) {
            return params;
        }
        if (params == null) {
            params = new JSONObject();
        }
        if (minPager) {
            if (info.minId != null) {
                JsonUtils.putOpt(params, "min_pager_id", info.minId);
            }
        } else {
            if (info.maxId != null) {
                JsonUtils.putOpt(params, "max_pager_id", info.maxId);
            }
        }
        return params;
    }

    public JSONObject addMinPagerParam(RequestKey req, JSONObject params) {
        if (req == null) {
            return params;
        }
        return applyPagerParams(req, params, true);
    }
    
    public JSONObject addMaxPagerParam(RequestKey req, JSONObject params) {
        if (req == null) {
            return params;
        }
        return applyPagerParams(req, params, false);
    }
    
    /**
     * Drops the entries for every extra under the id at once. Returns true even when nothing was
     * stored.
     */
    public boolean removePager(int api_type) {
        synchronized (this.pagerMap) {
            this.pagerMap.remove(api_type);
            return true;
        }
    }
    
    /**
     * True once any extra is stored for the id, because an inner map is only ever created
     * alongside a put.
     */
    public boolean hasPager(int apiId) {
        synchronized (this.pagerMap) {
            return this.pagerMap.indexOfKey(apiId) >= 0;
        }
    }
    
    /**
     * The new PagerInfo replaces any earlier one for the same key rather than merging with it.
     */
    public boolean putPagerInfo(RequestKey req, String minId, String maxId, boolean hasNext) {
        if (req == null) {
            return false;
        }
        PagerInfo info = new PagerInfo();
        info.minId = minId;
        info.maxId = maxId;
        info.hasNext = hasNext;
        synchronized (this.pagerMap) {
            HashMap<String, PagerInfo> map = this.pagerMap.get(req.apiId);
            if (map == null) {
                map = new HashMap<String, PagerInfo>();
                this.pagerMap.put(req.apiId, map);
            }
            map.put(req.extra, info);
            return true;
        }
    }
}
