/*
 * Keeps the ProductInfo of each IMSI in WoFlow.db table QosDataInfo.
 */
package com.unicom.xiaowo.inner.tools.storage.product;

import android.content.ContentValues;
import android.database.Cursor;

import com.unicom.xiaowo.inner.tools.cache.DebugModeSetter;
import com.unicom.xiaowo.inner.tools.storage.qos.QosTable;

/**
 * A singleton that reads and writes the five product columns of an IMSI's QosDataInfo row through
 * the database DebugModeSetter returns. The licence column of the same row is left to
 * UserInfoStore, because put never names it.
 */
public class ProductInfoStore {
    private static final ProductInfoStore instance = new ProductInfoStore();

    public static ProductInfoStore getInstance() {
        return instance;
    }

    /**
     * Returns null when nothing is stored for the IMSI.
     */
    public ProductInfo findByImsi(String imsi) {
        // The columns are listed in this order so that indexes 0 to 4 of getString below match
        // cpid, appid, encrypt_key, cpu_type and pseudo_code.
        Cursor cursor = DebugModeSetter.getDatabase().query(QosTable.NAME,
                new String[]{"cpid", "appid", "encrypt_key", "cpu_type", "pseudo_code"},
                "imsi = ?", new String[]{imsi}, null, null, null);
        try {
            // imsi is the table's primary key, so at most one row can match; with no row the
            // result is null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ProductInfo bean = new ProductInfo();
            bean.setImsi(imsi);
            bean.setCpid(cursor.getString(0));
            bean.setAppId(cursor.getString(1));
            bean.setEncryptKey(cursor.getString(2));
            bean.setCpuType(cursor.getString(3));
            bean.setPseudoCode(cursor.getString(4));
            return bean;
        } finally {
            // The cursor is closed on every path, the null return included.
            cursor.close();
        }
    }

    /**
     * Goes through QosTable.save. An existing row is updated and keeps its licence, since licence
     * is not among these values; a new row gets the imsi added and a null licence.
     */
    public void put(ProductInfo bean) {
        ContentValues row = new ContentValues();
        row.put("cpid", bean.getCpId());
        row.put("appid", bean.getAppId());
        row.put("encrypt_key", bean.getCipherKey());
        row.put("cpu_type", bean.getCpuType());
        row.put("pseudo_code", bean.getPseudoCode());
        QosTable.save(DebugModeSetter.getDatabase(), bean.getImsi(), row);
    }
}
