// Stand-in for the app's own ad banner (its ad server is not rebuilt): it fetches and shows no ads.
package jp.co.velbemex.android.elenotehd.calendar.view;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 自社広告バナーの代替
 * 広告一覧は取得しないため、adsListはnullのまま。
 */
public class AdView extends FrameLayout {
    /** 取得済みの広告一覧 */
    public static List<AdData> adsList;
    /** 表示中の広告の位置 */
    public static int adIndex;
    /** 広告一覧を取得済みならtrue */
    public static boolean getFlg;

    /**
     * 広告一件
     */
    public static class AdData {
        private String link;

        public String getLink() {
            // Nothing in AdData assigns link, so this returns null.
            return link;
        }
    }

    /**
     * With only this constructor the view cannot be inflated from XML, which calls the (Context,
     * AttributeSet) constructor.
     */
    public AdView(Context context) {
        super(context);
    }

    /**
     * 広告一覧を取り直す（代替なので何も取得しない）
     */
    public void reloadAdView() {
    }
}
