/*
 * Mutable holder for one refill entry; RefillAdapter shows name and desc and uses img both as the
 * download URL and as the image cache key.
 */
package jp.co.velbemex.android.elenotehd.calendar.container;

/**
 * リフィル（追加アプリ）一覧の1件：名前、画像URL、説明、パッケージ名
 */
public class RefillData {
	private String name;
	private String img;
	private String desc;
	private String packageName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A null img means no image is loaded for the row.
	 */
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
