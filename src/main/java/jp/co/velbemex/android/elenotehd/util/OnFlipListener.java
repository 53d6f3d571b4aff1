package jp.co.velbemex.android.elenotehd.util;

/**
 * フリップイベントリスナー
 */
public interface OnFlipListener {
    /**
     * 左のアイコンへのフリップを行ったときに呼ばれる。
     * @return trueを返した場合は動作を行わない。初期値は、動作を行うように falseを設定。
     */
    public boolean onUpFlip();
    /**
     * 右のアイコンへのフリップを行ったときに呼ばれる。
     * @return trueを返した場合は動作を行わない。初期値は、動作を行うように falseを設定。
     */
    public boolean onDownFlip();

    /**
     * 次へのフリップを行ったときに呼ばれる。
     * @return trueを返した場合は動作を行わない。初期値は、動作を行うように falseを設定。
     */
    public boolean onNextFlip();
    /**
     * 前へのフリップを行ったときに呼ばれる。
     * @return trueを返した場合は動作を行わない。初期値は、動作を行うように falseを設定。
     */
    public boolean onPreviewFlip();
}
