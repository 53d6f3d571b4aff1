/*
 * Callbacks that report a delete result or an OK value per index.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

public interface Setting_calendarGroup_Interface
{
  void setDeleteResult(int index, boolean result);

  void setOkResult(int index, String value, int extra);
}
