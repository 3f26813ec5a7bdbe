package com.unicom.xiaowo;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.unicom.xiaowo.inner.tools.storage.WoFlowDbHelper;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;
import com.unicom.xiaowo.inner.tools.storage.product.ProductInfo;
import com.unicom.xiaowo.inner.tools.storage.product.ProductInfoStore;
import com.unicom.xiaowo.inner.tools.storage.user.UserInfoStore;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Test
    public void woFlowDbHoldsEveryTableAndStoresReadBackPerType() {
        Context context = RuntimeEnvironment.getApplication();
        AuthTypesTest.resetControls();
        SQLiteDatabase db = WoFlowDbHelper.getInstance(context).getWritableDatabase();
        assertEquals(1, db.getVersion());
        assertTrue(db.getPath().endsWith("/WoFlow.db"));
        Set<String> tables = new HashSet<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertTrue(tables.toString(), tables.containsAll(asList("CommonData", "OpenVpnAppInfo", "SocksVpnWhitelistFlag",
                "SocksVpnWhitelist", "OpenVpnWhitelistFlag", "OpenVpnWhitelist", "VpnConnectStatus", "VpnStatus",
                "ProxyStatus", "QosDataInfo")));

        // One store per type.
        ConfigStore store = ConfigStore.getInstance();
        store.putValues(0, asList("cpid", "phoneNumNotEncry", "can_order_info"), asList("c0", "18600000000", "[1]"));
        store.setH5UrlList(1, "[\"u\"]");
        store.setRequestIndex(1, 7);
        store.setIdKey(1, "id1");
        assertEquals("c0", store.getCpid(0));
        assertEquals("", store.getCpid(1));
        assertEquals("18600000000", store.getPhoneNumber(0));
        assertEquals("[1]", store.getCanOrderInfo(0));
        assertEquals("[\"u\"]", store.getH5UrlList(1));
        assertEquals("", store.getH5UrlList(0));
        assertEquals(7, store.getRequestIndex(1));
        assertEquals(0, store.getRequestIndex(0));
        assertEquals("id1", store.getIdKey(1));

        // The QoS record and the licence share the IMSI's row; saving one keeps the other.
        ProductInfo info = new ProductInfo();
        info.setImsi("460090000000001");
        info.setCpid("cp");
        info.setEncryptKey("key");
        UserInfoStore.getInstance().saveUserData("460090000000001", "lic");
        ProductInfoStore.getInstance().put(info);
        info.setPseudoCode("pn");
        ProductInfoStore.getInstance().put(info);
        ProductInfo back = ProductInfoStore.getInstance().findByImsi("460090000000001");
        assertEquals("cp", back.getCpId());
        assertEquals("key", back.getCipherKey());
        assertEquals("pn", back.getPseudoCode());
        assertEquals("lic", UserInfoStore.getInstance().getUserInfo("460090000000001").getKey());
        assertNull(ProductInfoStore.getInstance().findByImsi("460090000000002"));
        assertNull(UserInfoStore.getInstance().getUserInfo("460090000000002"));
    }
}
