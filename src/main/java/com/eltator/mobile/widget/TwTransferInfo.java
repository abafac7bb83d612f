/*
 * A string-keyed map for passing data between screens, with a map-level copy.
 */
package com.eltator.mobile.widget;

import java.util.HashMap;

/**
 * 页面之间传递的键值数据。
 */
public class TwTransferInfo implements Cloneable {
    /**
     * Values are stored as Object, so readers must cast; TwControlAllPay casts "extension" to
     * String.
     */
    private HashMap<String, Object> mElements = new HashMap<String, Object>();

    public Object getValueByKey(String key) {
        return mElements.get(key);
    }

    public void addElement(String key, Object value) {
        mElements.put(key, value);
    }

    /** 复制出的数据与原数据互不影响 */
    @SuppressWarnings("unchecked")
    @Override
    public TwTransferInfo clone() throws CloneNotSupportedException {
        TwTransferInfo info = (TwTransferInfo) super.clone();
        // super.clone shares the map, so the map is cloned as well. The values themselves are
        // still shared by both copies.
        info.mElements = (HashMap<String, Object>) mElements.clone();
        return info;
    }

    @Override
    public String toString() {
        return "TwTransferInfo" + mElements;
    }
}
