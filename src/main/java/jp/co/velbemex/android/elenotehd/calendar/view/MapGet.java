package jp.co.velbemex.android.elenotehd.calendar.view;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

/**
 * 地図
 * 
 *
 */
public class MapGet {

    /** コンテキスト */
    private final Context mContext;

    /** 住所情報 */
    private Address address;

    /**
     * 地図
     * @param context
     */
    public MapGet(Context context) {
        // Context the Geocoder uses.
        mContext = context;
    }

    /**
     * 住所取得
     * @param addr 住所
     * @return 住所情報
     */
    public final Address getXYFromAdress(final String addr) {
        // Returns the first match for addr. If the lookup fails or finds nothing, it returns
        // null.
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        address = null;
        try {
            List<Address> addrs = geocoder.getFromLocationName(addr, 1);
            if (!addrs.isEmpty()) {
                address = addrs.get(0);
            }
        } catch (Exception e) {
            // ignore
        }
        return address;
    }

}
